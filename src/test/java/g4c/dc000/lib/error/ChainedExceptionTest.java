/*
 * Checks that the chained exception types keep their cause, build their message from it, and print
 * the cause's trace once.
 */
package g4c.dc000.lib.error;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class ChainedExceptionTest {

	private static void causePrintedOnce(String trace) {
		String c = "Caused by: java.io.IOException: disk";
		// indexOf equal to lastIndexOf means the Caused by line occurs exactly once, so the cause
		// is not printed twice.
		assertTrue(trace.contains(c) && trace.indexOf(c) == trace.lastIndexOf(c));
	}

	@Test
	public void keepAndPrintTheirCause() throws Exception {
		IOException cause = new IOException("disk");
		ChainedException ex = new ChainedException("save failed", cause);
		assertSame(cause, ex.getCause());
		// The message joins the exception's own text, "; nested exception is: " and the cause's
		// toString.
		assertEquals("save failed; nested exception is: java.io.IOException: disk", ex.getMessage());
		assertEquals(ChainedException.class.getName() + ": " + ex.getMessage(), ex.toString());
		StringWriter w = new StringWriter();
		ex.printStackTrace(new PrintWriter(w));
		causePrintedOnce(w.toString());

		FatalExceptionError err = new FatalExceptionError(cause);
		// Without text of its own, the message is the cause's toString.
		assertEquals("java.io.IOException: disk", err.getMessage());
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		err.printStackTrace(new PrintStream(b, true));
		causePrintedOnce(b.toString());

		// ChainedRuntimeException is built through anonymous subclasses here.
		ChainedRuntimeException rt = new ChainedRuntimeException("plain") {
		};
		assertNull(rt.getCause());
		assertEquals("plain", rt.getLocalizedMessage());
		assertSame(cause, new ChainedRuntimeException(cause) {
		}.getCause());
	}
}
