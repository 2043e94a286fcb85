package g4c.dc000.lib.locator;

import g4c.ejb.ContextPropertiesFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * <p>A class that provides methods for getting EJBHome instances.</p>
 * 
 * <p>OfficeEJBHomeFactory is an EJBHome object factory. It provides unified
 * lookup and home caching mechanism of EJBHome objects. With this Factory
 * Class, an application is shielded from managing Home objects and provided
 * with simple look up function.</p>
 * 
 * <p>OfficeEJBHomeFactory is a singleton class. Users of this class are
 * supposed to get an Factory object by calling getFactory().</p>
 *
 */
public class OfficeEJBHomeFactory {
	// maps home interfaces to home objects
	private Map ejbHomes;
	//singleton
	private static OfficeEJBHomeFactory aFactorySingleton;
	
	//InitialContext
	Context ctx; 

	/**
	 * Creates an instance of <code>OfficeEJBHomeFactory</code> class. Creating
	 * of EJB Homes will be done in lazy manner.
	 * @exception	NamingException	if initial context cannot be created
	 */
	private OfficeEJBHomeFactory() throws NamingException {
		try {
			ContextPropertiesFactory factory = new ContextPropertiesFactory();
		    Properties prop = factory.getOfficeInitialContextProperties();
		    // The context uses the office-specific properties. A NamingException is printed and
		    // rethrown so getFactory can wrap it.
		    ctx = new InitialContext(prop);
			// Synchronized so concurrent lookUpHome calls can read and fill the cache without
			// corrupting the map.
			ejbHomes = Collections.synchronizedMap(new HashMap());
		} catch (NamingException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * factory method. 
	 */
	public static synchronized OfficeEJBHomeFactory getFactory() throws HomeFactoryException {
		try {
			// The instance is created on first use. If construction throws, the field stays null
			// and the next call tries again.
			if (aFactorySingleton == null)
				aFactorySingleton = new OfficeEJBHomeFactory();

		} catch (NamingException e) {
			throw new HomeFactoryException(e);
		}
		return aFactorySingleton;
	}
	/**
	 * Look up the EJBHome using its class. The JNDI name of EJBHome is
	 * actually taken to be the class name of the Home object. If Home is
	 * already in the map, then lookup short circuits and just returns the
	 * mapping. Otherwise, the lookup procedure takes place and if succeeds, 
	 * the Home is returned. If Home is not found an exception is thrown.
	 * @param  homeClass Class	EJBHome to look up
	 * @return EJBHome	Home object associated to pass-in class
	 * @exception HomeFactoryException	if EJBHome is not found in map and
	 * fails to find the Home, current just wrap the NamingException
	 */
	public EJBHome lookUpHome(Class homeClass) throws HomeFactoryException {
		
		// Here the cache is keyed by home class, so the first successful lookup for a class
		// decides what later calls get.
		EJBHome anEJBHome = (EJBHome) ejbHomes.get(homeClass);
		try {
			if (anEJBHome == null) {
				// The JNDI name is the fully qualified class name, e.g. a.b.FooHome. narrow throws
				// ClassCastException if the bound object does not fit homeClass.
				anEJBHome = (EJBHome) PortableRemoteObject.narrow(
										ctx.lookup(homeClass.getName()),
										homeClass);
								

				// Only successful lookups are cached. Failures are wrapped and rethrown, so the
				// next call asks JNDI again.
				ejbHomes.put(homeClass, anEJBHome);
			}
			return anEJBHome;
		} catch (ClassCastException e) {
			throw new HomeFactoryException(e);
		} catch (NamingException e) {
			throw new HomeFactoryException(e);
		}
    }
	/**
	 * Look up the EJBHome using the given JNDI name. If Home is already in
	 * the map, then lookup short circuits and just returns the mapping.
	 * Otherwise, the lookup procedure takes place and if succeeds, the Home
	 * is returned. If Home is not found in JNDI tree. an exception is thrown.
	 * @param  homeClass Class	EJBHome to look up
	 * @param  jndiName	String	JNDIName that is associated to the class passed in
	 * @return EJBHome	Home object associated to pass-in class
	 * @exception HomeFactoryException	if EJBHome is not found in map and fails
	 */
	public EJBHome lookUpHome(Class homeClass, String jndiName) throws HomeFactoryException{
		// This shares the cache with lookUpHome(Class) but is keyed by class and jndiName, so two
		// beans that share a home class each get their own home.
		EJBHome anEJBHome = (EJBHome) ejbHomes.get(Arrays.asList(homeClass, jndiName));
		
		try {
			if (anEJBHome == null) {
				System.out.println("finding HOME for first time");
				anEJBHome = (EJBHome) PortableRemoteObject.narrow(
										ctx.lookup(jndiName),
										homeClass);
								

				ejbHomes.put(Arrays.asList(homeClass, jndiName), anEJBHome);
			}
			return anEJBHome;
		} catch (ClassCastException e) {
			throw new HomeFactoryException(e);
		} catch (NamingException e) {
			throw new HomeFactoryException(e);
		}
		
	}
}
