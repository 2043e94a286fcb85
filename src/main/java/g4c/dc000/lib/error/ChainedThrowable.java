/*
 * Lists only methods Throwable already declares, so each chained class meets it through its
 * overrides.
 */
package g4c.dc000.lib.error;

public interface ChainedThrowable {

  public String getMessage();

  public String getLocalizedMessage();

  public Throwable getCause();

  public void printStackTrace();

  public void printStackTrace(java.io.PrintStream s);

  public void printStackTrace(java.io.PrintWriter s);

}
