/*
 * Poolable test task that sleeps a random 5 to 14 seconds and prints its index before and after.
 */
package g4c.dc000.lib.pool.test;

import g4c.dc000.lib.pool.Poolable;

import java.util.Random;

public class TestPoolObject implements Poolable {

	private static Random random = new Random();
	
	private Integer index = null;
	
	public TestPoolObject() {
	}
	
	public TestPoolObject(Integer i) {
		index = i;
	}

	
	public void execute() {
		
		System.out.println("Thread-" + index + ": started.");		
		
		int second = 0;
		try {			
			// nextDouble is in [0,1), so for example 0.95 gives 5 + 9 = 14 seconds.
			second = 5 + (int) (random.nextDouble() * 10);   // 5 ~ 14  						
			Thread.sleep(second*1000);   //sleep 
		} 
		catch (Exception e) {		
		}
		
		System.out.println("Thread-" + index + ": elapsed=" + second);		

	}

	public Integer getIndex() {
		return index;
	}

}
