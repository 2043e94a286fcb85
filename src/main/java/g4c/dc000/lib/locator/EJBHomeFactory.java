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
 * Caches remote EJB homes keyed by home interface class, or by class and JNDI name when one is
 * given, so repeat lookups skip JNDI.
 */
public class EJBHomeFactory {

  private Map ejbHomes;
  private static EJBHomeFactory aFactorySingleton;
  Context ctx;

  private EJBHomeFactory() throws NamingException {

    try {

      ContextPropertiesFactory factory = new ContextPropertiesFactory();
      Properties prop = factory.getInitialContextProperties();

      ctx = new InitialContext(prop);

      // Synchronized because callers on any thread share this cache.
      ejbHomes = Collections.synchronizedMap(new HashMap());

    } catch (Exception e) {

      e.printStackTrace();
      throw e;

    }

  }

  public static synchronized EJBHomeFactory getFactory() throws HomeFactoryException {

    try {

      if (aFactorySingleton == null)
        aFactorySingleton = new EJBHomeFactory();

    } catch (NamingException e) {

      throw new HomeFactoryException(e);

    }

    return aFactorySingleton;

  }

  public EJBHome lookUpHome(Class homeClass) throws HomeFactoryException {

    EJBHome anEJBHome = (EJBHome) ejbHomes.get(homeClass);

    try {

      // On a miss, the home is looked up under the interface's fully qualified name. narrow is
      // used for remote references instead of a plain cast.
      if (anEJBHome == null) {

        // obtain a remote reference to the home

        anEJBHome = (EJBHome) PortableRemoteObject.narrow(ctx.lookup(homeClass.getName()), homeClass);

        ejbHomes.put(homeClass, anEJBHome);

      }

      return anEJBHome;

    } catch (ClassCastException e) {

      // narrow throws ClassCastException when the bound object is not a homeClass.
      throw new HomeFactoryException(e);

    } catch (NamingException e) {

      throw new HomeFactoryException(e);

    }

  }

  public EJBHome lookUpHome(Class homeClass, String jndiName) throws HomeFactoryException {

    // Keyed by class and jndiName, so two beans that share a home class each get their own home.
    EJBHome anEJBHome = (EJBHome) ejbHomes.get(Arrays.asList(homeClass, jndiName));

    try {

      if (anEJBHome == null) {

        System.out.println("finding HOME for first time");
        // obtain a remote reference to the home

        anEJBHome = (EJBHome) PortableRemoteObject.narrow(ctx.lookup(jndiName), homeClass);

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
