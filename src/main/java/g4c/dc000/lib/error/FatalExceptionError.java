/*
 * Wraps any Exception as an Error through ChainedError's cause-only constructor.
 */
package g4c.dc000.lib.error;

public class FatalExceptionError extends ChainedError {

  public FatalExceptionError(Exception except) {

    super(except);

  }

}
