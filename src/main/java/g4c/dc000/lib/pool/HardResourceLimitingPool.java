package g4c.dc000.lib.pool;

import java.util.ArrayList;
import java.util.List;

/**
 * Pool that never holds more than max objects.
 * When all of them are out, get() waits for a put() until the timeout.
 */
public class HardResourceLimitingPool
{
	private final ObjectFactory m_oFactory;
	private final int m_iMin;
	private final int m_iMax;
	private final long m_lTimeout;
	private final List m_oReady = new ArrayList();
	private final List m_oActive = new ArrayList();

	/**
	 * @param factory makes the pooled objects
	 * @param min objects made by initialize()
	 * @param max objects the pool ever holds
	 * @param timeout milliseconds get() waits when all max objects are out
	 */
	public HardResourceLimitingPool(ObjectFactory factory, int min, int max, long timeout)
	{
		m_oFactory = factory;
		m_iMin = min;
		m_iMax = max;
		m_lTimeout = timeout;
	}

	/**
	 * Makes the min objects.
	 */
	public synchronized void initialize() throws Exception
	{
		while (m_oReady.size() + m_oActive.size() < m_iMin) {
			m_oReady.add(newPoolable());
		}
	}

	/**
	 * Hands out a ready object, or a new one while fewer than max exist.
	 * Otherwise waits for a put(); throws when the timeout passes first.
	 */
	public synchronized Poolable get() throws Exception
	{
		long deadline = System.currentTimeMillis() + m_lTimeout;
		while (m_oReady.size() == 0 && m_oActive.size() >= m_iMax) {
			long wait = deadline - System.currentTimeMillis();
			if (wait <= 0) {
				throw new Exception("No " + m_oFactory.getCreatedClass().getName()
					+ " free in the pool after " + m_lTimeout + " ms");
			}
			wait(wait);
		}
		Poolable obj;
		if (m_oReady.size() > 0) {
			obj = (Poolable)m_oReady.remove(0);
		}
		else {
			obj = newPoolable();
		}
		m_oActive.add(obj);
		return obj;
	}

	/**
	 * Takes back an object handed out by get() and wakes the waiting get() calls.
	 */
	public synchronized void put(Poolable obj)
	{
		// only objects that are out go back, so a second put cannot hand one object out twice
		if (m_oActive.remove(obj)) {
			m_oReady.add(obj);
			notifyAll();
		}
	}

	private Poolable newPoolable() throws Exception
	{
		return (Poolable)m_oFactory.newInstance();
	}
}
