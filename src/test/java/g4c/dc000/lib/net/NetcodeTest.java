/*
 * Exercises Netcode's formats 0 to 3 on known values and on a sample holding every byte value,
 * both in memory and through files. The netcode helper builds an instance whose listener appends
 * each event's percentDone to a shared list, and assertProgress checks and clears that list after
 * every run. Work is started either with setAction and an action constant or with the direct
 * methods such as encodeToString, and the tests use both. The file tests also cover splitting
 * output by MaxFileSize and refusing to replace an existing file unless Overwrite is on.
 */
package g4c.dc000.lib.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetcodeTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Every byte value, text with line breaks and blanks at line ends, and enough for many lines. */
	private static byte[] sample()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 256; i++)
			out.write(i);
		// Mixes CRLF, bare LF, bare CR, trailing blanks, a tab and an é that takes two UTF-8
		// bytes; the sample is 256 bytes plus 20 copies of this text.
		byte[] text = "Line one \r\nline=two\t\r\nlone\nbreaks\r end \u00e9".getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < 20; i++)
			out.write(text, 0, text.length);
		return out.toByteArray();
	}

	private static Netcode netcode(int format, List<Integer> progress) throws Exception
	{
		Netcode netcode = new Netcode();
		netcode.setFormat(format);
		netcode.setFileName("sample.bin");
		// Only the percentage is kept, so each run leaves its whole progress sequence in the
		// caller's list.
		netcode.addNetcodeEventListener(e -> progress.add(e.percentDone));
		return netcode;
	}

	private static void assertProgress(List<Integer> progress)
	{
		assertFalse(progress.isEmpty());
		assertEquals(100, progress.get(progress.size() - 1).intValue());
		// Progress must rise strictly, so a repeated value such as 50 followed by 50 fails the
		// check.
		for (int i = 1; i < progress.size(); i++)
			assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
		// Clearing the list lets one list serve the encoder and then the decoder.
		progress.clear();
	}

	private static String encode(int format, String fileName, String data) throws Exception
	{
		Netcode netcode = new Netcode();
		netcode.setFormat(format);
		netcode.setMode("0644");
		netcode.setFileName(fileName);
		netcode.setDecodedData(data.getBytes(StandardCharsets.US_ASCII));
		netcode.setAction(Netcode.netcodeEncodeToString);
		return new String(netcode.getEncodedData(), StandardCharsets.US_ASCII);
	}

	@Test
	public void encodesKnownValues() throws Exception
	{
		// "Cat" is three bytes, so the length character is 32+3, which is '#'; the bytes 43 61 74
		// split into the 6-bit values 16, 54, 5 and 52, which plus 32 give 0V%T. The backquote
		// line ends the data, and the begin line keeps only cat.txt from the path.
		assertEquals("begin 0644 cat.txt\n#0V%T\n`\nend\n", encode(Netcode.fmtUUEncode, "/some/dir/cat.txt", "Cat"));
		// Thirteen input bytes are four full groups of three and one byte left over, so the last
		// group is padded with two '='.
		assertEquals("dXOdmcazLCVlf29zKA==", encode(Netcode.fmtBASE64, "", "user:password"));
		// '=' becomes =3D and the tab before the line break becomes =09, because quoted-printable
		// cannot leave whitespace at a line end; the CRLF itself stays.
		assertEquals("a=3Db=09\r\nc", encode(Netcode.fmtQP, "", "a=b\t\r\nc"));
		// The space becomes '+', '&', '=' and '~' are percent-escaped, and '*', '.', '-' and '_'
		// stay as they are.
		assertEquals("a+b%26c%3D%7E*.-_", encode(Netcode.fmtURL, "", "a b&c=~*.-_"));
	}

	@Test
	public void everyFormatRoundTripsThroughStrings() throws Exception
	{
		byte[] data = sample();
		List<Integer> progress = new ArrayList<Integer>();
		for (int format = 0; format < 4; format++)
		{
			Netcode encoder = netcode(format, progress);
			encoder.setDecodedData(data);
			encoder.encodeToString();
			assertProgress(progress);
			byte[] encoded = encoder.getEncodedData();
			// Each encoded byte must be between 1 and 126, which excludes NUL, DEL and every byte
			// with the high bit set, since those are negative as a Java byte.
			for (int i = 0; i < encoded.length; i++)
				assertTrue("format " + format, encoded[i] > 0 && encoded[i] < 127);

			Netcode decoder = netcode(format, progress);
			decoder.setFileName("");
			decoder.setEncodedData(encoded);
			decoder.decodeToString();
			assertProgress(progress);
			assertArrayEquals("format " + format, data, decoder.getDecodedData());
			// A finished decode leaves the action idle again.
			assertEquals(Netcode.netcodeIdle, decoder.getAction());
		}
		// UUEncode with IntelliCode: the begin line gives the file name and the mode back.
		Netcode uu = new Netcode();
		uu.setEncodedData("begin 600 notes.txt\n#0V%T\n`\nend\n".getBytes(StandardCharsets.US_ASCII));
		// No setFormat call is made here, so the decoder runs with its default format.
		uu.setAction(Netcode.netcodeDecodeToString);
		assertEquals("Cat", new String(uu.getDecodedData(), StandardCharsets.US_ASCII));
		assertEquals("notes.txt", uu.getFileName());
		// The mode comes back as the text of the begin line, "600".
		assertEquals("600", uu.getMode());
	}

	@Test
	public void everyFormatRoundTripsThroughFiles() throws Exception
	{
		byte[] data = sample();
		List<Integer> progress = new ArrayList<Integer>();
		for (int format = 0; format < 4; format++)
		{
			File encodedFile = new File(tmp.getRoot(), "encoded" + format);
			Netcode encoder = netcode(format, progress);
			encoder.setDecodedData(data);
			// For file output, the file name is the path of the file that gets written.
			encoder.setFileName(encodedFile.getPath());
			encoder.setAction(Netcode.netcodeEncodeToFile);
			assertProgress(progress);
			// Without MaxFileSize the whole output goes into a single file.
			assertEquals(1, encoder.getFileCnt());

			File decodedFile = new File(tmp.getRoot(), "decoded" + format);
			Netcode decoder = netcode(format, progress);
			decoder.setEncodedData(Files.readAllBytes(encodedFile.toPath()));
			decoder.setFileName(decodedFile.getPath());
			decoder.setAction(Netcode.netcodeDecodeToFile);
			assertProgress(progress);
			assertArrayEquals("format " + format, data, Files.readAllBytes(decodedFile.toPath()));
		}
		// With MaxFileSize the output is split into numbered parts that join into the whole.
		byte[] whole = Files.readAllBytes(new File(tmp.getRoot(), "encoded1").toPath());
		Netcode split = netcode(Netcode.fmtBASE64, progress);
		split.setDecodedData(data);
		split.setMaxFileSize(500);
		split.setFileName(new File(tmp.getRoot(), "part").getPath());
		split.encodeToFile();
		// The part count is the unsplit size rounded up to whole 500-byte parts, so for example
		// 1234 bytes gives (1234+499)/500 = 3 parts.
		assertEquals((whole.length + 499) / 500, split.getFileCnt());
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (int k = 1; k <= split.getFileCnt(); k++)
		{
			// Parts are read in order as part.001, part.002 and so on.
			byte[] part = Files.readAllBytes(new File(tmp.getRoot(), "part.00" + k).toPath());
			assertTrue(part.length <= 500);
			joined.write(part);
		}
		// The parts joined in order must equal encoded1, which the loop wrote with format 1.
		assertArrayEquals(whole, joined.toByteArray());
	}

	@Test
	public void existingFileIsReplacedOnlyWithOverwrite() throws Exception
	{
		File target = tmp.newFile("existing.txt");
		Files.write(target.toPath(), "keep".getBytes(StandardCharsets.US_ASCII));
		Netcode netcode = new Netcode();
		netcode.setFormat(Netcode.fmtBASE64);
		netcode.setEncodedData("bmV3".getBytes(StandardCharsets.US_ASCII));
		netcode.setFileName(target.getPath());
		try
		{
			netcode.decodeToFile();
			fail("an existing file must not be replaced without Overwrite");
		} catch (NetException e)
		{
			// Any non-zero error code is accepted here.
			assertTrue(e.getCode() != 0);
		}
		assertEquals("keep", new String(Files.readAllBytes(target.toPath()), StandardCharsets.US_ASCII));
		// The refused decode still leaves the action idle, so the same instance can be used again
		// below.
		assertEquals(Netcode.netcodeIdle, netcode.getAction());

		netcode.setOverwrite(true);
		netcode.decodeToFile();
		assertEquals("new", new String(Files.readAllBytes(target.toPath()), StandardCharsets.US_ASCII));
	}
}
