package g4c.db160.resident.socket.pool;

import g4c.db160.resident.socket.SocketListener;
import g4c.dc000.lib.log.Logger;
import g4c.dc000.lib.pool.ObjectFactory;

import java.io.IOException;

/**
 * Pool factory that creates, initializes and closes SocketListener objects for an object pool.
 */
public class SocketListenerFactory
	implements ObjectFactory
{
	private String manufacteredClass = "g4c.db160.resident.socket.SocketListener";


	/**
	 ***********************************************************************
	 * newInstance
	 * SocketListener를 초기화 하여 리턴함
	 * @return SocketListener
	 * @throws Exception if the class cannot be loaded, instantiated or initialized
	 **********************************************************************
	 */
	public Object newInstance()
		throws Exception
	{
		// Loads the class named in manufacteredClass; newInstance then needs a public no-argument
		// constructor.
		Class clazz = Class.forName(manufacteredClass);

		SocketListener obj = (SocketListener)clazz.newInstance();
		// initialize runs before the object is returned, so a listener whose setup throws never
		// reaches the pool.
		obj.initialize();

		Logger.info.println("[pool] initialized");
		return obj;
	}

	static Class cachedClass = null;

	/**
	 ****************************************************************************
	 * Get class of objects created by this factory.
	 * The class is loaded once and cached.
	 * @returns Class the object class
	 ****************************************************************************
	 */
	public Class getCreatedClass()
	{
		// The static cache has no lock; two threads may both load the class, which only repeats
		// the same lookup.
		Class c = cachedClass;
		if ( c == null )
		{
			try
			{
				c = Class.forName("g4c.db160.resident.socket.SocketListener");
			}
			catch (ClassNotFoundException e)
			{
				// Converted to an Error because this method declares no checked exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedClass = c;
		}
		return c;
	}


	/**
	 ***********************************************************************
	 * Called for each resource that is removed from the pool.
	 * SocketListener의 close호출
	 **********************************************************************
	 */
	public void decommission(Object object)
		throws IOException
	{
		((SocketListener)object).close();
		object = null;
	}
}
