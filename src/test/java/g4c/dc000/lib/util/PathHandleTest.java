/*
 * Tests PathHandle, which is expected to compare paths in canonical form, and ExtensionFilter,
 * used as a java.io.FileFilter on a temporary folder's listing.
 */
package g4c.dc000.lib.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PathHandleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pathHandleComparesCanonicalPaths() throws Exception {
		File dir = tmp.newFolder("d"), file = tmp.newFile("d/A.java");
		PathHandle d = PathHandle.createPathHandle(dir);
		assertTrue(d.isDirectory() && !d.isFile());
		assertTrue(d.parentOf(file));
		// A path that merely starts with the directory's text plus x must not count as inside it.
		assertFalse(d.parentOf(dir.getPath() + "x"));
		// Equality must hold once the .. step and the trailing slash are resolved.
		assertTrue(d.equals(dir.getPath() + "/../d/"));
		assertEquals(new File("x.txt").getCanonicalPath(), PathHandle.createPathString("x.txt"));

		PathHandle f = PathHandle.createPathHandle(file);
		assertTrue(f.isFile());
		assertEquals("java", f.getExtension());
		// Matches when any one extension in the array applies.
		assertTrue(f.hasExtension(new String[] { "txt", "java" }));
		assertTrue(f.endsWith("d/A.java"));
	}

	@Test
	public void extensionFilterAcceptsAndRejects() throws Exception {
		for (String name : new String[] { "A.java", "b.txt", "c.txt", "notjava", "e.xml" })
			tmp.newFile(name);
		tmp.newFolder("sub");
		ExtensionFilter filter = new ExtensionFilter();
		// Surrounding spaces and upper case must be ignored, since A.java is accepted below.
		filter.addExtension(" JAVA ");
		filter.addExtension("txt");
		filter.addExclusion("b.txt");
		// b.txt is dropped by name, and the directory sub passes while directories count as valid.
		assertEquals("[A.java, c.txt, sub]", names(filter));
		filter.setDescriptionTitle("Sources");
		assertEquals("Sources (*.java, *.txt)", filter.getDescription());
		filter.setDirectoryValid(false);
		filter.setExcludeOnly(true);
		filter.addExclusion("java");
		// As the expected list shows, the exclusion java drops notjava as well as A.java, and with
		// directories invalid sub is gone.
		assertEquals("[c.txt, e.xml]", names(filter));
	}

	private String names(ExtensionFilter filter) {
		// The cast picks the FileFilter overload of listFiles; sorting makes the result
		// independent of directory order.
		String[] names = Arrays.stream(tmp.getRoot().listFiles((java.io.FileFilter) filter)).map(File::getName).sorted().toArray(String[]::new);
		return Arrays.toString(names);
	}
}
