package g4c.dc000.lib.locator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Eager singleton for remote EJB homes, built when the class loads.
 */
public class EJBRemoteHomeLocator {

  private Map cache;
  private static EJBRemoteHomeLocator me = new EJBRemoteHomeLocator();

  private EJBRemoteHomeLocator() {

    cache = Collections.synchronizedMap(new HashMap());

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
