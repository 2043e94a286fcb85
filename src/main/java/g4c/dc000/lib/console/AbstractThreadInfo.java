package g4c.dc000.lib.console;

/**
 * <p/>
 * The abstract super class encapsulate the thread and it's associated information.
 * </p>
 * <p/>
 */
public abstract class AbstractThreadInfo implements ThreadInfo {

	protected String threadId;

	protected long createTimeMillis;

	protected String status = "";

	/**
	 * @see ThreadInfo#getThreadId()
	 */
	public String getThreadId() {
		return threadId;
	}

	/**
	 * Set thread id.
	 *
	 * @param threadId Thread id.
	 */
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	/**
	 * @see ThreadInfo#getCreateTimeMillis()
	 */
	public long getCreateTimeMillis() {
		return createTimeMillis;
	}

	/**
	 * Set thread's create time.
	 *
	 * @param createTimeMillis Create time in milliseconds.
	 */
	public void setCreateTimeMillis(long createTimeMillis) {
		this.createTimeMillis = createTimeMillis;
	}

	/**
	 * @see ThreadInfo#getStatus()
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Set thread's internal status.
	 *
	 * @param status Status in plain text.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
}
