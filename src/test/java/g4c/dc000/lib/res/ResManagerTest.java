/*
 * Checks that ResManager reads the resource bundle of a class's package, fills {0}-style
 * placeholders from its arguments, and keeps the locale each caller asks for.
 */
package g4c.dc000.lib.res;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;

public class ResManagerTest {

	@Test
	public void readsAndFormatsTheBundleOfAClass() {
		// the bundle of this class's package: g4c/dc000/lib/res.properties
		ResManager res = ResManager.getResManager(ResManagerTest.class);
		// With no arguments the placeholder stays as written.
		assertEquals("안녕하세요, {0}님", res.format("hello"));
		assertEquals("안녕하세요, 홍길동님", res.format("hello", "홍길동"));
		// Arguments of different types, here an int and a String, fill the placeholders in order.
		assertEquals("1 and 2", res.format("pair", 1, "2"));
		// A missing key comes back as the key itself.
		assertEquals("no.such.key", res.getString("no.such.key"));
	}

	@Test
	public void keepsEachCallersLocale() {
		// Two managers for the same class with different locales: each answers in its own locale,
		// so one caller's locale does not change the other's.
		ResManager ja = ResManager.getResManager(ResManagerTest.class, Locale.JAPANESE);
		ResManager root = ResManager.getResManager(ResManagerTest.class, Locale.ROOT);
		assertEquals("こんにちは、홍길동さん", ja.format("hello", "홍길동"));
		assertEquals("안녕하세요, 홍길동님", root.format("hello", "홍길동"));
	}
}
