/*
 * Declares the four administrative operations Console delegates to, letting a transport other than
 * RMI be plugged in.
 */
package g4c.dc000.lib.console;

public interface ConsoleNetworkAdapter
{
    public ThreadInfo[] retrieveThreadList() throws Exception;

    public ThreadInfo getThreadInfo(String threadId) throws Exception;

    public void killThread(String threadId) throws Exception;

    public void stopServer() throws Exception;

}
