/*
 * Checked counterpart of ChainedError, with public constructors: the cause is stored privately,
 * getMessage and getLocalizedMessage pass the plain Throwable text to ChainedThrowableSupport, and
 * each printStackTrace overload prints this trace and then the cause trace.
 */
package g4c.dc000.lib.error;

public class ChainedException extends Exception implements ChainedThrowable {

  /**
   * Holds the cause for getCause; it stays null with the message-only constructor.
   */
  private Throwable fCause;

  // constructor

  public ChainedException(String msg) {

    super(msg);
    fCause = null;

  }

  // constructor

  public ChainedException(String msg, Throwable cause) {

    super(msg);
    fCause = cause;

  }

  // constructor

  public ChainedException(Throwable cause) {

    // The super message comes from makeMessage applied to the cause.
    super(ChainedThrowableSupport.makeMessage(cause));
    fCause = cause;

  }

  // delegators

  public String getMessage() {

    return ChainedThrowableSupport.getMessage(this, super.getMessage());

  }

  public String getLocalizedMessage() {

    return ChainedThrowableSupport.getLocalizedMessage(this, super.getLocalizedMessage());

  }

  public Throwable getCause() {

    return fCause;

  }

  // overriden methods

  public void printStackTrace() {

    super.printStackTrace();
    // Runs after super so that the cause's trace is printed below this one.
    ChainedThrowableSupport.printCauseTrace(this);

  }

  public void printStackTrace(java.io.PrintStream s) {

    super.printStackTrace(s);
    ChainedThrowableSupport.printCauseTrace(this, s);

  }

  public void printStackTrace(java.io.PrintWriter s) {

    super.printStackTrace(s);
    ChainedThrowableSupport.printCauseTrace(this, s);

  }

}
