/*
 * Runs ServerConsole commands against an AdminHost reached over RMI under the name console-test,
 * and reads what the console prints. The listing, kill and shutdown commands are checked in that
 * order, because shutdown ends the host. A child JVM checks what happens at end of input, and a
 * last shutdown after close checks that the failure is reported.
 */
package g4c.dc000.lib.admin.client;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import g4c.dc000.lib.console.Console;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.NotBoundException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Test;

import standin.AdminHost;

public class ServerConsoleTest
{
	/**
	 * System.out is global to the JVM, so it is swapped for a buffer only while the command runs.
	 * It is put back in finally even when the command throws.
	 */
	private static String run(ServerConsole console, String... command)
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(buffer, true));
		try {
			console.executeCommand(command);
		}
		finally {
			System.setOut(stdout);
		}
		return buffer.toString();
	}

	@Test
	public void commandsReachTheServerOverRmi() throws Exception
	{
		AdminHost host = new AdminHost("console-test", 1);
		ServerConsole console = new ServerConsole();
		try {
			String worker = host.getWorkers().get(0);
			console.console = new Console("console-test");

			String list = run(console, "all");
			// (?m) lets ^ match at the start of every line, so at least one listed line must begin
			// with the worker's name.
			assertTrue(list, Pattern.compile("(?m)^" + worker + " .* worker-1 ").matcher(list).find());

			String kill = run(console, "kill", worker);
			assertTrue(kill, kill.contains("thrad " + worker + " is killed"));
			assertNull(host.getThreadInfo(worker));
			// the server's error (no such thread) reaches the console
			kill = run(console, "kill", worker);
			assertTrue(kill, kill.contains("killing thread FAILED"));

			// input that ends without "quit": the console closes as "quit" does
			Process piped = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), ServerConsole.class.getName(), "console-test").start();
			try {
				// Closing the child's stdin gives its console end of input at once.
				piped.getOutputStream().close();
				assertTrue(piped.waitFor(20, TimeUnit.SECONDS));
				String out = new String(piped.getInputStream().readAllBytes());
				assertTrue(out, out.contains("Closing Admin console..."));
			}
			finally {
				piped.destroyForcibly();
			}

			run(console, "shutdown");
			assertTrue(host.awaitStop(2000L));

			try {
				new Console("nothing-bound");
				fail("a name with nothing bound must fail to connect");
			}
			catch (NotBoundException e) {
			}
		}
		finally {
			host.close();
		}
		// the server is gone: the failure is reported, not success
		String stop = run(console, "shutdown");
		assertTrue(stop, stop.contains("stopping server FAILED") && !stop.contains("server stopped."));
	}
}
