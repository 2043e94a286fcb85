/*
 * Starts 40 threads that share one static pool. Each thread borrows an object, runs it and returns
 * it in a finally block, so main must set up the pool before any thread starts.
 */
package g4c.dc000.lib.pool.test;

import g4c.dc000.lib.pool.HardResourceLimitingPool;

public class TestPool extends Thread  {
	
	private int client = 0;
	public static HardResourceLimitingPool pool;
	
	public TestPool(int n) {
		client = n;
	}
	
	public static void main(String[] args) {
				
		int max = 40;		
		System.out.println("Calling " + max + " threads");				
	
		try {
			pool = new HardResourceLimitingPool(new TestPoolFactory(), 20, 20, 15000L);
			pool.initialize();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
				
		Thread [] threads = new TestPool[max];
		for (int i = 0; i < max; i++) {
			threads[i]  = new TestPool(i);
			threads[i].start();
		}
	}	

	public void run() {
		TestPoolObject obj = null;
		try {
			obj = (TestPoolObject) pool.get();
			obj.execute();			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Null when get threw, so nothing unborrowed goes back.
			if (obj != null)				
				pool.put(obj);
			
		}
		
	}
	
}
