/*
 * Exposes an AdministratableServer to remote clients by forwarding each of the four remote calls
 * unchanged to the wrapped server.
 */
package g4c.dc000.lib.console;

import java.rmi.server.UnicastRemoteObject;

public class AdministratableRMIAdapterImpl extends UnicastRemoteObject implements AdministratableRMIAdapter {

	private AdministratableServer server;

	/**
	 * The implicit UnicastRemoteObject constructor exports this object when it is built and may
	 * throw RemoteException, so the constructor is declared to throw Exception.
	 */
	public AdministratableRMIAdapterImpl(AdministratableServer server) throws Exception {
		this.server = server;
	}

	/**
	 * @see AdministratableRMIAdapter#retrieveThreadList()
	 */
	public ThreadInfo[] retrieveThreadList() throws Exception {
		return this.server.retrieveThreadList();
	}

	/**
	 * @see AdministratableRMIAdapter#getThreadInfo(String)
	 */
	public ThreadInfo getThreadInfo(String threadId) throws Exception {
		return this.server.getThreadInfo(threadId);
	}

	/**
	 * @see AdministratableRMIAdapter#killThread(String)
	 */
	public void killThread(String threadId) throws Exception {
		this.server.killThread(threadId);
	}

	/**
	 * @see AdministratableRMIAdapter#stopServer()
	 */
	public void stopServer() throws Exception {
		this.server.stopServer();
	}
}
