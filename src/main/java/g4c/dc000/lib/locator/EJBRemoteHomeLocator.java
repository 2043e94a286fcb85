package g4c.dc000.lib.locator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Eager singleton for remote EJB homes, built when the class loads over the default
 * InitialContext.
 */
public class EJBRemoteHomeLocator {

  private InitialContext ic;
  private Map cache;
  private static EJBRemoteHomeLocator me;

  static {

    try {

      me = new EJBRemoteHomeLocator();

    } catch (ServiceLocatorException se) {

      // On failure the traces are printed and getInstance returns null.
      se.printStackTrace();

    }

  }

  private EJBRemoteHomeLocator() throws ServiceLocatorException {

    try {

      this.ic = new InitialContext();
      cache = Collections.synchronizedMap(new HashMap());

    } catch (NamingException ne) {

      throw new ServiceLocatorException(ne);

    }

  }

  public static EJBRemoteHomeLocator getInstance() {

    return me;

  }

  /**
   * Called by the verifier after a failed check.
   */
  public void cleanCache() {

    cache.clear();

  }

}
