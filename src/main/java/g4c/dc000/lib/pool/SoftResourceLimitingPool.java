package g4c.dc000.lib.pool;

import g4c.dc000.lib.concurrent.Lock;

import java.util.ArrayList;
import java.util.List;

/**
 * Pool that never waits: when no object is ready it grows by what the PoolController asks,
 * up to max objects, and fails when it cannot grow.
 * Subclasses may override get(); newPoolable(), removePoolable() and internalGrow() expect the
 * caller to hold m_oMutex and do not lock it themselves (Lock is not reentrant).
 */
public class SoftResourceLimitingPool
{
	protected final Lock m_oMutex = new Lock();
	protected final List m_oReady = new ArrayList();
	protected final List m_oActive = new ArrayList();
	protected PoolController m_oController;
	protected ObjectFactory m_oFactory;
	protected boolean m_oDisposed = false;
	protected boolean m_bInitialized = false;

	private final int m_iMin;
	private final int m_iMax;
	private int m_iCount = 0;

	/**
	 * @param factory makes the pooled objects
	 * @param controller tells by how many objects to grow
	 * @param min objects made by initialize()
	 * @param max objects the pool grows to at most
	 */
	public SoftResourceLimitingPool(ObjectFactory factory, PoolController controller, int min, int max)
	{
		m_oFactory = factory;
		m_oController = controller;
		m_iMin = min;
		m_iMax = max;
	}

	/**
	 * Makes the min objects.
	 */
	public void initialize() throws Exception
	{
		m_oMutex.lock();
		try {
			internalGrow(m_iMin - m_iCount);
			m_bInitialized = true;
		}
		finally {
			m_oMutex.unlock();
		}
	}

	/**
	 * Hands out a ready object; when none is ready the pool grows first.
	 */
	public Poolable get() throws Exception
	{
		if (!m_bInitialized)
			throw new IllegalStateException
				("You cannot get a Poolable before the pool is initialized");
		if (m_oDisposed)
			throw new IllegalStateException
				("You cannot get a Poolable after the pool is disposed");

		Poolable obj;
		m_oMutex.lock();
		try {
			if (m_oReady.size() == 0) {
				internalGrow(m_oController.grow());
			}
			if (m_oReady.size() == 0) {
				throw new Exception("Could not create enough Components to service your request.");
			}
			obj = (Poolable)m_oReady.remove(0);
			m_oActive.add(obj);
		}
		finally {
			m_oMutex.unlock();
		}
		return obj;
	}

	/**
	 * Takes back an object handed out by get().
	 */
	public void put(Poolable obj)
	{
		boolean interrupted = false;
		while (true) {
			try {
				m_oMutex.lock();
				break;
			}
			catch (InterruptedException e) {
				// the object must go back all the same; the interrupt is kept for the caller
				interrupted = true;
			}
		}
		try {
			if (m_oActive.remove(obj)) {
				m_oReady.add(obj);
			}
		}
		finally {
			m_oMutex.unlock();
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Makes one object through the factory and counts it. The caller holds m_oMutex.
	 */
	protected Poolable newPoolable() throws Exception
	{
		Poolable obj = (Poolable)m_oFactory.newInstance();
		m_iCount++;
		return obj;
	}

	/**
	 * Drops an object from the pool and decommissions it. The caller holds m_oMutex.
	 */
	protected void removePoolable(Poolable obj)
	{
		m_oReady.remove(obj);
		m_oActive.remove(obj);
		m_iCount--;
		try {
			m_oFactory.decommission(obj);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds up to amount new ready objects, never more than max in all. The caller holds m_oMutex.
	 */
	protected void internalGrow(int amount) throws Exception
	{
		for (int i = 0; i < amount && m_iCount < m_iMax; i++) {
			m_oReady.add(newPoolable());
		}
	}
}
