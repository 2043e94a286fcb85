/*
 * Checks that Lock blocks a second thread while it is held and lets that thread through after
 * unlock.
 */
package g4c.dc000.lib.concurrent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LockTest
{
	@Test
	public void secondThreadWaitsUntilUnlock() throws Exception
	{
		final Lock lock = new Lock();
		final boolean[] locked = new boolean[1];
		lock.lock();
		Thread second = new Thread() {
			public void run() {
				try {
					lock.lock();
					locked[0] = true;
					lock.unlock();
				}
				catch (InterruptedException e) {
				}
			}
		};
		second.start();
		second.join(200L);
		// join(200) returns when its timeout ends; a thread that is still alive, with locked still
		// false, is blocked in lock().
		assertTrue("lock() must wait while another thread holds the lock", second.isAlive());
		assertFalse(locked[0]);

		lock.unlock();
		second.join(2000L);
		assertTrue(locked[0]);
	}
}
