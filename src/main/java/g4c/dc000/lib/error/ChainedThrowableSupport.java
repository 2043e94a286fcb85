package g4c.dc000.lib.error;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * The shared logic of ChainedError, ChainedException and ChainedRuntimeException.
 */
public class ChainedThrowableSupport {

  private ChainedThrowableSupport() {
  }

  /**
   * The message of a throwable built from a cause alone: the cause's own description.
   */
  public static String makeMessage(Throwable cause) {
    return cause == null ? null : cause.toString();
  }

  /**
   * The throwable's message followed by its cause, unless the message already is the cause's
   * description. superMessage is the message the throwable was built with.
   */
  public static String getMessage(ChainedThrowable t, String superMessage) {
    Throwable cause = t.getCause();
    if (cause == null)
      return superMessage;
    String causeMessage = makeMessage(cause);
    if (superMessage == null || superMessage.equals(causeMessage))
      return causeMessage;
    return superMessage + "; nested exception is: " + causeMessage;
  }

  /** superMessage comes from Throwable.getLocalizedMessage, that is getMessage(): it holds the cause. */
  public static String getLocalizedMessage(ChainedThrowable t, String superMessage) {
    return superMessage;
  }

  /**
   * Called after the throwable's own printStackTrace. That trace already ends with the cause
   * ("Caused by: ..."), since getCause() returns the kept cause, so the cause is not printed
   * again; only the stream is flushed.
   */
  public static void printCauseTrace(ChainedThrowable t) {
    printCauseTrace(t, System.err);
  }

  public static void printCauseTrace(ChainedThrowable t, PrintStream s) {
    s.flush();
  }

  public static void printCauseTrace(ChainedThrowable t, PrintWriter s) {
    s.flush();
  }
}
