package g4c.dc000.lib.autentication;

import g4c.dc000.lib.activity.Initializable;
import g4c.dc000.lib.log.Logger;
import g4c.dc000.lib.pool.PoolController;
import g4c.dc000.lib.pool.Poolable;
import g4c.dc000.lib.pool.Resizable;
import g4c.dc000.lib.pool.SoftResourceLimitingPool;

public class AuthSocketPool
    extends SoftResourceLimitingPool
    implements Resizable, Initializable
{
    /******************* PUBLIC INSTANCE METHODS *******************/
    /**
     * Public constructor.
     * @param factory the AuthSocketFactory to use to create Components
     * @param controller the PoolController to use to resize the pool
     * @param min the minimum size, the pool will never shrink below this number
     *            of components
     * @param max the maximum size, the pool will not grow larger than this
     *            number of components
     */
    public AuthSocketPool( AuthSocketFactory factory, PoolController controller, int min, int max )
        throws Exception
    {
        super( factory, controller, min, max );

    } // constructor

		public boolean lifeCycleCheck(Poolable obj) {
		 	boolean check = true;				
			AuthSocket authSocket = (AuthSocket)obj;
			long timeNow = System.currentTimeMillis();
			long timeLastAccessed = authSocket.getLastAccessedTime();
			if (!authSocket.isValid()) {
				check = false;
			}
			else {
				int lifeTimeInterval = authSocket.getLifeTimeInterval();			
				if (lifeTimeInterval < 0) {
					return true;
				}
				int timeIdle = (int)((timeNow - authSocket.getLastAccessedTime())/1000L);
		  	if (timeIdle >= lifeTimeInterval) {
					check = false;
				}
		   }
			return(check);
	 }
	
	
    public Poolable get() throws Exception {
    	Poolable obj = null;

						
			if (!m_bInitialized)
				throw new IllegalStateException
					("You cannot get a Poolable before the pool is initialized");
			if (m_oDisposed)
				throw new IllegalStateException
					("You cannot get a Poolable after the pool is disposed");

			try {
				m_oMutex.lock(); // START LOCK ----------------------- //

				if (m_oReady.size() != 0) {
						int readySize = m_oReady.size();
						for (int i = 0; i < readySize; i++) {
						// always take the head, the list shrinks on each removal
						Poolable temp = (Poolable)m_oReady.remove(0);
						if (lifeCycleCheck(temp)) {
							obj = temp;
							break;
						}
							removePoolable(temp);
					} // for
				// Life cicle check failed, checking 'existance' of objects form Pool only if
					// the Pool is growable
				if ((obj==null) && m_oReady.size() == 0) {
					if (this instanceof Resizable) {
						internalGrow( m_oController.grow() );
						if (m_oReady.size() > 0) {
							obj = (Poolable)m_oReady.remove(0);
						} 
						else {
							throw new Exception ( "Could not create enough " +
								"Components to service your request." );
						}
					}
					else {	
						obj = newPoolable();
					}			 
				}
			}	
			else // The free List is empty
			if (this instanceof Resizable) {
				 internalGrow( m_oController.grow() );
				if (m_oReady.size() > 0) {
					obj = (Poolable)m_oReady.remove(0);
				} else {
						throw new Exception ( "Could not create enough " +
							"Components to service your request." );
				}
			} 
			else {
				obj = newPoolable();
			}
			m_oActive.add(obj);
			Logger.debug.println(this, "Retrieving a " + m_oFactory.getCreatedClass().getName() +
														" from the pool");
			
		} // try
		finally {
			m_oMutex.unlock(); // END LOCK ------------------------- //
		}
				return(obj);
   } // get

} // AuthSocketPool
