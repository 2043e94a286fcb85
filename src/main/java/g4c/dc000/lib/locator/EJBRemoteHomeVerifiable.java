/*
 * The check passes whenever EJBRemoteHomeLocator.getInstance returns without throwing; followError
 * ignores the failure.
 */
package g4c.dc000.lib.locator;

public class EJBRemoteHomeVerifiable implements ServiceVerifiable {

  public void checkServices() throws Exception {

    EJBRemoteHomeLocator.getInstance();

  }

  public void followError(Exception exc) {

  }

}
