/*
 * Tests CommonUtility's static helpers: its main demo, file hashing, Base64, date formatting,
 * long-to-byte conversion, and zip and CMS SignedData unpacking. Only mainPrintsItsZipRoundTrip
 * touches global state, swapping System.out and putting it back in finally.
 */
package g4c.dc000.lib.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.GregorianCalendar;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonUtilityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainPrintsItsZipRoundTrip() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush ensures everything main prints is in the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			CommonUtility.main(new String[0]);
		} finally {
			// Restored in finally so a failing main does not leave later tests printing into the
			// buffer.
			System.setOut(out);
		}
		assertEquals("Message sample", printed.toString().trim());
	}

	@Test
	public void hashesDatesLongsAndBase64() throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), "abc".getBytes());
		// Expected Base64 digest text for a file holding the three bytes abc.
		assertEquals("kAFQmDzST7DWlj99KOF/cg==", CommonUtility.getHashCode(f.getPath()));
		assertEquals("abc", new String(CommonUtility.BASE64Decoding(CommonUtility.BASE64Encoding("abc".getBytes()))));
		// GregorianCalendar months start at 0, so 0 is January; the expected text is
		// yyyyMMddHHmmss.
		assertEquals("20240105150409", CommonUtility.getDatetimeString(new GregorianCalendar(2024, 0, 5, 15, 4, 9).getTime()));
		// Big-endian order: the top byte 0x80 reads as -128 and the last 0xFF as -1, and the round
		// trip must keep the sign bit.
		byte[] bytes = CommonUtility.getBytesFromLong(0x80000000000000FFL);
		assertArrayEquals(new byte[] { -128, 0, 0, 0, 0, 0, 0, -1 }, bytes);
		assertEquals(0x80000000000000FFL, CommonUtility.getLongFromBytes(bytes));
	}

	@Test
	public void unzipsTheMessageOfSignedData() throws Exception {
		// A block of 22 zero bytes holds no entry, so getUnzipData throws with exactly this
		// message.
		assertEquals("ZIP Entry not found.", assertThrows(Exception.class, () -> CommonUtility.getUnzipData(new byte[22])).getMessage());
		// signed data as the caller stores it: CMS SignedData, zipped
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(
				new JcaContentSignerBuilder("SHA256withECDSA").build(KeyPairGenerator.getInstance("EC").generateKeyPair().getPrivate()), new byte[] { 9 }));
		byte[] signed = gen.generate(new CMSProcessableByteArray("민원 message".getBytes("UTF-8")), true).getEncoded();
		assertEquals("민원 message", new String(CommonUtility.getMessageFromSignedData(CommonUtility.getZipData(signed)), "UTF-8"));
	}
}
