/*
 * Holds one shared locator, built in a static initializer, that looks up local EJB homes by JNDI
 * name through a default InitialContext. getLocalHome does a fresh lookup on every call and wraps
 * any failure in ServiceLocatorException after printing its trace. setVerifier starts a background
 * verifier, which calls cleanCache when its check fails.
 */
package g4c.dc000.lib.locator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBLocalHome;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EJBLocalHomeLocator {

  private InitialContext ic;
  private Map cache;
  private static EJBLocalHomeLocator me;
  private static EJBLocalHomeLocatorVerifier serviceLocatorVerifier;

  static {

    // If construction fails, both traces are printed and me stays null, so getInstance then
    // returns null.
    try {

      me = new EJBLocalHomeLocator();

    } catch (ServiceLocatorException se) {

      se.printStackTrace();
      se.getException().printStackTrace();

    }

  }

  private EJBLocalHomeLocator() throws ServiceLocatorException {

    try {

      this.ic = new InitialContext();
      cache = Collections.synchronizedMap(new HashMap());

      return;

    } catch (NamingException ne) {

      throw new ServiceLocatorException(ne);

    } catch (Exception e) {

      throw new ServiceLocatorException(e);

    }

  }

  public static EJBLocalHomeLocator getInstance() {

    return me;

  }

  public static void setVerifier(int verificationFrequencyMinutes, ServiceVerifiable appSpecificObj) {

    // Only the first call creates a verifier; later calls are ignored, whatever period or object
    // they pass.
    if (serviceLocatorVerifier == null)
      serviceLocatorVerifier = new EJBLocalHomeLocatorVerifier(verificationFrequencyMinutes, appSpecificObj);

  }

  public EJBLocalHome getLocalHome(String jndiHomeName) throws ServiceLocatorException {

    EJBLocalHome home = null;

    try {

      // A bound object that is not an EJBLocalHome throws ClassCastException here, which the
      // Exception branch wraps.
      home = (EJBLocalHome) ic.lookup(jndiHomeName);

      return home;

    } catch (NamingException ne) {
      ne.printStackTrace();
      throw new ServiceLocatorException(ne);

    } catch (Exception e) {
      e.printStackTrace();
      throw new ServiceLocatorException(e);

    }

  }

  public void cleanCache() {

    cache.clear();

  }

}
