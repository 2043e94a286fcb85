package standin;

/**
 * Makes the demo PKI material and starts the directory and the G4C check service stand-ins, once
 * per test JVM, as the README's commands do.
 */
public class Demo {

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (!started) {
			DemoPKI.main(new String[0]);
			DirectoryServer.start("public");
			G4CCheckService.start("public");
			started = true;
		}
	}
}
