/*
 * Relays thread listing, single-thread lookup, thread killing and server shutdown to a network
 * adapter built once in the constructor, always the RMI one.
 */
package g4c.dc000.lib.console;

/**
 * A <code>Console</code> is used to send administrative command to a given
 * service.
 */
public class Console
{
    private ConsoleNetworkAdapter adapter;

    public Console(String lookupName) throws Exception
    {
        // Any lookup failure escapes the constructor, so no Console exists without a connected
        // adapter.
        adapter = new ConsoleRMIAdapter(lookupName);
    }

    public ThreadInfo[] retrieveThreadList() throws Exception
    {
        return adapter.retrieveThreadList();
    }

    public ThreadInfo getThreadInfo(String threadId) throws Exception
    {
        return adapter.getThreadInfo(threadId);
    }

    public void killThread(String threadId) throws Exception
    {
        adapter.killThread(threadId);
    }

    public void stopServer() throws Exception
    {
        adapter.stopServer();
    }
}
