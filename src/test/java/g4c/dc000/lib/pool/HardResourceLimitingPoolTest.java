/*
 * Checks the hard-limited pool with a counting factory. Built with 1, 2 and 200 ms, initialize
 * makes one object, a second get makes the second one, and a third get fails only after waiting
 * about 200 ms without making more. The second test shows that a put wakes a get waiting on an
 * empty pool, and that the waiter receives the very object that was put back. The soft pool test
 * uses ItemFactory as well.
 */
package g4c.dc000.lib.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class HardResourceLimitingPoolTest
{
	static class Item implements Poolable
	{
	}

	static class ItemFactory implements ObjectFactory
	{
		/**
		 * Counts the newInstance calls, which the assertions use as the number of objects the pool
		 * created.
		 */
		int made = 0;

		public synchronized Object newInstance()
		{
			made++;
			return new Item();
		}

		public Class getCreatedClass()
		{
			return Item.class;
		}

		public void decommission(Object object)
		{
		}
	}

	@Test
	public void handsOutUpToMaxThenTimesOut() throws Exception
	{
		ItemFactory factory = new ItemFactory();
		HardResourceLimitingPool pool = new HardResourceLimitingPool(factory, 1, 2, 200L);
		pool.initialize();
		assertEquals(1, factory.made);

		Poolable a = pool.get();
		Poolable b = pool.get();
		assertNotSame(a, b);
		assertEquals(2, factory.made);

		long start = System.currentTimeMillis();
		try {
			pool.get();
			fail("get() must fail when all max objects are out");
		}
		catch (Exception e) {
			long waited = System.currentTimeMillis() - start;
			// 190 rather than 200 leaves 10 ms of slack for timer granularity.
			assertTrue("waited only " + waited + " ms", waited >= 190L);
		}
		// The failed get did not make an object.
		assertEquals(2, factory.made);
	}

	@Test
	public void putWakesWaitingGet() throws Exception
	{
		final HardResourceLimitingPool pool = new HardResourceLimitingPool(new ItemFactory(), 1, 1, 5000L);
		pool.initialize();
		final Poolable held = pool.get();

		final Poolable[] got = new Poolable[1];
		Thread waiter = new Thread() {
			public void run() {
				try {
					got[0] = pool.get();
				}
				catch (Exception e) {
				}
			}
		};
		waiter.start();
		// Gives the waiter time to block inside get before the put.
		Thread.sleep(100L);
		assertTrue("get() must wait while the pool is exhausted", waiter.isAlive());

		pool.put(held);
		waiter.join(1000L);
		// The 5000 ms pool timeout is far above the 1 s join, so the waiter gets the object before
		// it gives up.
		assertSame(held, got[0]);
	}
}
