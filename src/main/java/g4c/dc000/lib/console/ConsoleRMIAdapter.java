/*
 * Implements the adapter contract over Java RMI by resolving a remote
 * AdministratableNetworkAdaptor stub once, at construction, and passing every call and its
 * exceptions straight through.
 */
package g4c.dc000.lib.console;

import java.rmi.Naming;

public class ConsoleRMIAdapter implements ConsoleNetworkAdapter
{
    AdministratableNetworkAdaptor adaptor;

    public ConsoleRMIAdapter(String lookupName) throws Exception
    {
        adaptor = (AdministratableNetworkAdaptor) Naming
                .lookup(new StringBuffer("rmi://localhost/").append(lookupName)
                        .toString());
    }

    public ThreadInfo[] retrieveThreadList() throws Exception
    {
        return adaptor.retrieveThreadList();
    }

    public ThreadInfo getThreadInfo(String threadId) throws Exception
    {
        return adaptor.getThreadInfo(threadId);
    }

    public void killThread(String threadId) throws Exception
    {
        adaptor.killThread(threadId);
    }

    public void stopServer() throws Exception
    {
        adaptor.stopServer();
    }

}
