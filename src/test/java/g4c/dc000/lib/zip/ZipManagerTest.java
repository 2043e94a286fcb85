/*
 * Tests ZipManager zipping a folder and unzipping either to memory or to disk, and AccessLoad
 * writing a manifest file. folder() builds a fixed tree of two files and an empty subfolder.
 * unzipped() gathers entry contents as strings in a sorted set, so entry order does not matter.
 */
package g4c.dc000.lib.zip;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File folder() throws Exception {
		File dir = tmp.newFolder("src");
		Files.write(new File(dir, "a.txt").toPath(), "alpha".getBytes());
		Files.write(new File(dir, "b.dat").toPath(), "bravo!".getBytes());
		// The empty subfolder adds no content to the unzipped results below.
		new File(dir, "sub").mkdir();
		return dir;
	}

	private static String unzipped(File zip) throws Exception {
		TreeSet<String> set = new TreeSet<String>();
		// unZipEntry on raw bytes returns each entry's content as a byte array.
		for (Object o : new ZipManager().unZipEntry(Files.readAllBytes(zip.toPath())))
			set.add(new String((byte[]) o));
		return set.toString();
	}

	@Test
	public void zipsAFolderAndUnzips() throws Exception {
		File dir = folder(), all = tmp.newFile("all.zip"), one = tmp.newFile("one.zip"), out = tmp.newFolder("out");
		ZipManager zm = new ZipManager();
		zm.allZip(dir.getPath(), new String[0], all.getPath());
		// The name array selects files: empty gives every file, b.dat only that one, as the
		// results below show.
		zm.allZip(dir.getPath(), new String[] { "b.dat" }, one.getPath());
		// Works only where /proc/self/fd exists: no descriptor of this process may still point
		// into the source folder, so allZip must have closed every input.
		for (File fd : new File("/proc/self/fd").listFiles()) // no zipped file left open
			assertFalse(fd.getCanonicalPath().startsWith(dir.getCanonicalPath()));
		assertEquals("[alpha, bravo!]", unzipped(all));
		assertEquals("[bravo!]", unzipped(one));
		zm.unZipEntry(out.getPath() + "/", all.getPath());
		assertEquals("alpha", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
	}

	@Test
	public void unzipsFolderEntriesAndFilesInSubfolders() throws Exception {
		File zip = tmp.newFile("tree.zip"), out = tmp.newFolder("tree");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			// The folder d/e has no entry of its own, so extraction must create it for c.txt.
			zos.putNextEntry(new ZipEntry("d/"));
			zos.putNextEntry(new ZipEntry("d/e/c.txt"));
			zos.write("charlie".getBytes());
		}
		new ZipManager().unZipEntry(out.getPath() + "/", zip.getPath());
		assertEquals("charlie", new String(Files.readAllBytes(new File(out, "d/e/c.txt").toPath())));
	}

	@Test
	public void accessLoadWritesAndAppendsItsManifest() throws Exception {
		File dir = folder(), manifest = new File(tmp.getRoot(), "head.txt");
		AccessLoad load = new AccessLoad();
		load.headFile(dir, manifest.getPath(), new String[] { "a.txt" });
		load.headFile(dir, manifest.getPath(), new String[0]); // starts the manifest anew
		// headFileRead appends one line holding the given name, size and extension.
		load.headFileRead(manifest.getPath(), "c.log", "7", ".log");
		List<String> lines = Files.readAllLines(manifest.toPath());
		// The count line, two file lines and the appended line make four.
		assertEquals(4, lines.size());
		assertEquals("2", lines.get(0).trim());
		// Each file line holds name, byte length and extension, padded with spaces; 5 and 6 are
		// the lengths of alpha and bravo!.
		assertEquals("[a.txt 5 .txt, b.dat 6 .dat]", new TreeSet<String>(List.of(lines.get(1).replaceAll(" +", " "), lines.get(2).replaceAll(" +", " "))).toString());
		// c.log is followed by 36 spaces and 7 by 13, giving columns of 41 and 14 characters.
		assertEquals("c.log" + " ".repeat(36) + "7" + " ".repeat(13) + ".log", lines.get(3));
	}
}
