/*
 * Checks the soft-limited pool with a controller that always asks for 2 and a limit of 3. The
 * first get uses the object made by initialize, the second finds the pool empty and grows through
 * a single grow call to 3 objects, and the third takes the spare. A fourth get fails at once,
 * without waiting and without making more objects.
 */
package g4c.dc000.lib.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SoftResourceLimitingPoolTest
{
	@Test
	public void growsThroughControllerWhenEmpty() throws Exception
	{
		HardResourceLimitingPoolTest.ItemFactory factory = new HardResourceLimitingPoolTest.ItemFactory();
		// An array, so the anonymous controller can count its calls.
		final int[] asked = new int[1];
		PoolController controller = new PoolController() {
			public int grow() {
				asked[0]++;
				return 2;
			}
		};
		// With 1 and 3, initialize makes one object and the pool grows to three at most, as the
		// counts below show.
		SoftResourceLimitingPool pool = new SoftResourceLimitingPool(factory, controller, 1, 3);
		pool.initialize();
		assertEquals(1, factory.made);

		assertNotNull(pool.get());
		assertEquals(0, asked[0]);

		// empty: grows by the controller's 2
		assertNotNull(pool.get());
		assertEquals(1, asked[0]);
		assertEquals(3, factory.made);
		assertNotNull(pool.get());
		assertEquals(1, asked[0]);

		// at max: fails at once instead of waiting
		try {
			pool.get();
			fail("get() must fail when the pool cannot grow");
		}
		catch (Exception e) {
		}
		// The failed get made nothing.
		assertEquals(3, factory.made);
	}
}
