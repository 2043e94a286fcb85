/*
 * The check passes whenever EJBLocalHomeLocator.getInstance returns normally; followError ignores
 * the failure.
 */
package g4c.dc000.lib.locator;

public class EJBLocalHomeVerifiable implements ServiceVerifiable {

  public void checkServices() throws Exception {

    EJBLocalHomeLocator.getInstance();

  }

  public void followError(Exception exc) {

  }

}
