package standin;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import java.io.File;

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
}
