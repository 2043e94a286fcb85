package standin;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Makes the demo PKI material and starts the directory, the G4C check service and the TSA
 * stand-ins, once per test JVM, as the README's commands do.
 */
public class Demo {

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (!started) {
			DemoPKI.main(new String[0]);
			DirectoryServer.start("public");
			G4CCheckService.start("public");
			ConfigHandler security = ConfigManager.getInstance().getConfigHandler("public", "security");
			File dir = new File(security.getConfig("confFileName")).getParentFile();
			TsaServer.start(Integer.parseInt(security.getConfig("TSA_SERVER_PORT")), new File(dir, "tsa.cer").getPath(),
					new File(dir, "tsa.key").getPath(), security.getConfig("pinForSign"));
			started = true;
		}
	}

	/**
	 * Runs its subclass's tests once for each implementation PKIUtil.program can name, setting it
	 * before each test and putting the setting back after; the stand-ins are started first.
	 */
	@RunWith(Parameterized.class)
	public abstract static class EachProgram {

		@Parameters(name = "{0}")
		public static Collection<Object[]> programs() {
			return Arrays.asList(new Object[][] { { "PKIUtilDream" }, { "PKIUtilPenta" } });
		}

		protected final String program;
		protected final ConfigHandler security = ConfigManager.getInstance().getConfigHandler("public", "security");
		private String saved;

		protected EachProgram(String program) {
			this.program = program;
		}

		@BeforeClass
		public static void startStandIns() throws Exception {
			start();
		}

		@Before
		public void choose() {
			saved = security.getConfig("PKIUtil.program");
			security.setConfig("PKIUtil.program", "g4c.dc000.lib.security." + program);
		}

		@After
		public void restore() {
			security.setConfig("PKIUtil.program", saved);
		}
	}
}
