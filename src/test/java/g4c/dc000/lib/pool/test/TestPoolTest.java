/*
 * Runs TestPool.main with standard output and error captured, waits for its threads, and passes
 * only when nothing went to standard error and exactly 40 elapsed marks were printed.
 */
package g4c.dc000.lib.pool.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestPoolTest
{
	/** The program itself: 40 threads, 20 objects, each held 5-14 s, 15 s timeout (runs 20-30 s). */
	@Test
	public void everyThreadGetsItsObjectWithinTheTimeout() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		PrintStream stderr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			TestPool.main(new String[0]);
			// main returns while its threads still run, so they are found among all live threads
			// by type and each is joined for up to 45 s.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof TestPool)
					thread.join(45000L);
			}
		}
		finally {
			System.setOut(stdout);
			System.setErr(stderr);
		}
		// Output from any thread is caught, since System.out and System.err are not restored until
		// every join has ended.
		assertEquals("", err.toString());
		// A limit of -1 keeps trailing empty pieces, so the number of pieces minus one counts
		// every mark, including one at the very end.
		assertEquals(40, out.toString().split("elapsed=", -1).length - 1);
	}
}
