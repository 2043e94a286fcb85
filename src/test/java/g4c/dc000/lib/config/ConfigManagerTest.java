/*
 * Reads handlers through ConfigManager by name and by alias, along with their typed getters. It
 * also checks that PropertiesHandler prints, saves to a file under the working directory and reads
 * the saved values on the next load.
 */
package g4c.dc000.lib.config;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.Test;

public class ConfigManagerTest {

	@Test
	public void readsNamedAndAliasedHandlers() {
		ConfigManager cm = ConfigManager.getInstance();
		assertEquals("sqlmap/SqlMapConfig.xml", cm.getConfigHandler("sqlmap").getConfig("default"));
		assertNull(cm.getConfigHandler("no-such-name"));

		ConfigHandler def = cm.getConfigHandler("default");
		// The entry is added to the shared default handler only around the lookup below, and it is
		// removed in finally.
		def.setConfig("sample", "sample");
		try {
			ConfigHandler c = cm.getConfigHandler("sample", "test");
			assertEquals(42, c.getInt("count"));
			// Missing keys read as 0 and false rather than failing.
			assertEquals(0, c.getInt("missing"));
			assertFalse(c.getBoolean("missing"));
			assertTrue(c.getBoolean("flag"));
			assertFalse(c.getBoolean("off"));
		} finally {
			def.deleteConfig("sample");
		}
	}

	@Test
	public void savesAndPrints() throws Exception {
		PropertiesHandler c = new PropertiesHandler("/config/sample/sample.test.properties");
		c.setConfig("added", "a=b c");
		c.deleteConfig("count");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		c.printAllConfig();
		System.setOut(out);
		// Keys print in upper case, followed by " ==> " and the value.
		assertTrue(printed.toString().contains("<ADDED> ==> a=b c"));

		// save() writes to the resource's path under the working directory
		File dir = new File("config/sample"), file = new File(dir, "sample.test.properties");
		dir.mkdirs();
		Properties saved = new Properties();
		try {
			c.save();
			// Reading back through Properties.load checks that a value holding = and a space
			// survives the file format.
			saved.load(new StringReader(Files.readString(file.toPath())));
		} finally {
			file.delete();
			dir.delete();
		}
		assertEquals("a=b c", saved.getProperty("added"));
		assertEquals("yes", saved.getProperty("flag"));
		assertNull(saved.getProperty("count"));
	}

	@Test
	public void nextLoadReadsSavedSettings() throws Exception {
		String name = "/config/socket/socket.default.properties";
		// Dropping the leading slash gives the same path relative to the working directory. The
		// shipped bytes of that file are written back in finally.
		Path file = Path.of(name.substring(1));
		byte[] shipped = Files.readAllBytes(file);
		try {
			PropertiesHandler c = new PropertiesHandler(name);
			c.setConfig("saved.key", "saved");
			c.save();
			assertEquals("saved", new PropertiesHandler(name).getConfig("saved.key"));
		} finally {
			Files.write(file, shipped);
		}
	}
}
