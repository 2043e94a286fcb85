package g4c.dc000.lib.concurrent;

/**
 * ロックマネージャ
 * ロック・アンロックを実装する。
 */
public class Lock {
	private boolean m_bIsLocked = false;

	/**
	 * ロック取得
	 * @throws InterruptedException
	 */
	public final void lock() throws InterruptedException {
		/**
		 * ロックされている場合
		 * 待ち状態にする
		 * 待ち状態の後はロックされた状態にする
		 */
		synchronized (this) {
			while (m_bIsLocked) {
				wait();
			}
			m_bIsLocked = true;
		}
	}

	/**
	 * アンロック
	 */
	public final void unlock() {
		synchronized (this) {
			// ロックを解除、待ち状態を解除
			m_bIsLocked = false;
			notify();
		}
	}

}
