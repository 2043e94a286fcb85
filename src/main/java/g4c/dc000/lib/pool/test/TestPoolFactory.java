/*
 * Object factory that builds TestPoolObject instances by reflection and reports their class,
 * caching that class in a static field on first lookup.
 */
package g4c.dc000.lib.pool.test;

import g4c.dc000.lib.pool.ObjectFactory;

public class TestPoolFactory implements ObjectFactory {
	
	String manufacteredClass = "g4c.dc000.lib.pool.test.TestPoolObject";	
	static Class createdClass;
	
	public Object newInstance() throws Exception {
		Class clazz = Class.forName(manufacteredClass);
		Object obj = clazz.newInstance();
		return obj;		
	}
	
	public Class getCreatedClass() {
		Class c = createdClass;
		if(c == null) {
			try {
				c = Class.forName("g4c.dc000.lib.pool.test.TestPoolObject");
			} catch (ClassNotFoundException e) {
				// Turns the checked lookup failure into an unchecked error so the method need not
				// declare an exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
			createdClass = c;
		}

		return c;	
	}
	

	public void decommission(Object object) throws Exception {
		object = null;
	}


}
