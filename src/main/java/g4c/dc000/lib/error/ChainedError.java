/*
 * Wraps another throwable as an unchecked Error: the cause lives in its own field, message text is
 * built through ChainedThrowableSupport, and each printStackTrace overload prints this trace first
 * and then hands the same stream to printCauseTrace.
 */
package g4c.dc000.lib.error;

public class ChainedError extends Error implements ChainedThrowable {

  /**
   * Set once by a constructor and returned by getCause; it is null when only a message was given.
   */
  private Throwable fCause;

  // Constructors

  protected ChainedError(String msg) {
    super(msg);
    fCause = null;
  }

  // Constructor

  protected ChainedError(String msg, Throwable cause) {
    super(msg);
    fCause = cause;
  }

  // Constructor

  protected ChainedError(Throwable cause) {
    // The message is derived from the cause, so this form needs no text of its own.
    super(ChainedThrowableSupport.makeMessage(cause));
    fCause = cause;
  }

  // Delegators

  public String getMessage() {
    return ChainedThrowableSupport.getMessage(this, super.getMessage());
  }

  public String getLocalizedMessage() {
    return ChainedThrowableSupport.getLocalizedMessage(this, super.getLocalizedMessage());
  }

  public Throwable getCause() {
    return fCause;
  }

  // Overriden methods

  public void printStackTrace() {
    super.printStackTrace();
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
