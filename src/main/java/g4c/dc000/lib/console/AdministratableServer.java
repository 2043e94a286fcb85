package g4c.dc000.lib.console;

public interface AdministratableServer {

	/**
	 * Retrieve a list of thread information from the administrated server.
	 *
	 * @return Thread list.
	 */
	public ThreadInfo[] retrieveThreadList();

	/**
	 * Get information of the pointed thread.
	 *
	 * @param threadId Thread id.
	 * @return Thread information.
	 */
	public ThreadInfo getThreadInfo(String threadId);

	/**
	 * Kill a specific thread in administrated server.
	 *
	 * @param threadId Thread id.
	 */
	public void killThread(String threadId);

	/**
	 * Send a stop signal to administrated server.
	 */
	public void stopServer();
}
