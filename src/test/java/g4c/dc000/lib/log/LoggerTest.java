/*
 * Checks that the logger's level streams write time-stamped, letter-prefixed lines into a daily
 * file, and that its standard-output fallback keeps working across day changes. The first test
 * tags each line with a unique id, writes one line per stream and one exception, then reads
 * today's file and matches each line by pattern. The second redirects System.out, points the
 * directory setting at a missing folder and forces LoggerWriter's private static today field by
 * reflection, then restores all three in finally.
 */
package g4c.dc000.lib.log;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.junit.Test;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

public class LoggerTest {

	@Test
	public void writesEnabledLevelsToTheDailyFile() throws Exception {
		// The nanoTime tag keeps this run's lines apart from anything else written to the same
		// day's file.
		String id = "log-" + System.nanoTime();
		// LoggerWriter's line state is shared: end a line another test may have left open
		Logger.sys.println();
		Logger.sys.println(id + " S");
		Logger.err.println(id + " E");
		Logger.warn.println(id + " W");
		Logger.info.println(id + " I");
		Logger.debug.println(id + " D");
		Logger.dbwrap.println(id + " Q");
		// Logged through err, the exception gives an E line with its toString, followed by its
		// stack trace.
		Logger.err.println(new IOException(id + " trace"));

		// the file the shipped settings name: com.lib.logger.dir=logs, dbwrap.trace=false
		String day = new SimpleDateFormat("yyMMdd").format(new Date());
		String text = new String(Files.readAllBytes(Paths.get("logs", day + ".gais.log")));
		// A matching line is the level letter, then the time as HH:mm:ss, a blank and the tagged
		// text, as in W12:34:56 followed by the id and W.
		for (String level : new String[] { "S", "E", "W", "I", "D" })
			assertTrue(level, Pattern.compile("(?m)^" + level + "\\d\\d:\\d\\d:\\d\\d " + id + " " + level + "$").matcher(text).find());
		assertFalse(text.contains(id + " Q"));
		// The first stack frame after the message must be in this test class, where the exception
		// was created.
		assertTrue(Pattern.compile("(?m)^E\\d\\d:\\d\\d:\\d\\d java.io.IOException: " + id + " trace\\s+at g4c.dc000.lib.log.LoggerTest\\.").matcher(text).find());
	}

	@Test
	public void standardOutputFallbackOutlivesADayChange() throws Exception {
		ConfigHandler conf = ConfigManager.getInstance().getConfigHandler("default");
		String dir = conf.getConfig("com.lib.logger.dir");
		// The test sets this private static field by reflection to simulate a new day.
		Field today = LoggerWriter.class.getDeclaredField("today");
		today.setAccessible(true);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Ends any open line while System.out is still the real one.
		Logger.sys.println();
		System.setOut(new PrintStream(printed, true));
		conf.setConfig("com.lib.logger.dir", "no/such/dir");
		try {
			// a day change while the log folder is unusable, then another
			today.set(null, "000101");
			Logger.sys.println("fallback first");
			today.set(null, "000102");
			Logger.sys.println("fallback second");
		} finally {
			conf.setConfig("com.lib.logger.dir", dir);
			// Cleared together with the directory and System.out so that later tests do not
			// inherit the forced day.
			today.set(null, null);
			System.setOut(out);
		}
		// Only the line written after the second forced day is checked, since that line shows the
		// fallback survived both changes.
		assertTrue(printed.toString().contains("fallback second"));
	}
}
