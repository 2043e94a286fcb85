/*
 * Unchecked variant of the chained family, so callers need not declare it; construction is limited
 * to subclasses and the package, the cause is kept in a private field, and message and trace
 * output are delegated to ChainedThrowableSupport after the inherited behaviour runs.
 */
package g4c.dc000.lib.error;

public class ChainedRuntimeException extends RuntimeException implements ChainedThrowable {

  /**
   * Only a constructor sets it; getCause returns it unchanged, and it is null when only a message
   * was given.
   */
  private Throwable fCause;

  // Constructor

  protected ChainedRuntimeException(String msg) {

    super(msg);
    fCause = null;

  }

  // Constructor

  protected ChainedRuntimeException(String msg, Throwable cause) {

    super(msg);
    fCause = cause;

  }

  // Constructor

  protected ChainedRuntimeException(Throwable cause) {

    // With no message of its own, the text comes from makeMessage on the cause.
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
