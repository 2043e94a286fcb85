package g4c.dc000.lib.console;

import java.rmi.Remote;

public interface AdministratableNetworkAdaptor extends Remote {

	/**
	 * Retrieve a list of thread information from the administrated server.
	 *
	 * @return Thread list.
	 * @throws Exception If I/O error.
	 */
	public ThreadInfo[] retrieveThreadList() throws Exception;

	/**
	 * Get information of the pointed thread.
	 *
	 * @param threadId Thread id.
	 * @return Thread information.
	 * @throws Exception If I/O error.
	 */
	public ThreadInfo getThreadInfo(String threadId) throws Exception;

	/**
	 * Kill a specific thread in administrated server.
	 *
	 * @param threadId Thread id.
	 * @throws Exception If I/O error.
	 */
	public void killThread(String threadId) throws Exception;

	/**
	 * Send a stop signal to administrated server.
	 *
	 * @throws Exception If I/O error.
	 */
	public void stopServer() throws Exception;
}
