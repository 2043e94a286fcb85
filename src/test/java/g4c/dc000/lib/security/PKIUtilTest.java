/*
 * Exercises PKIUtil for each implementation the parameterized base class selects: signing and
 * verifying, enveloping, Base64, directory certificate lookups, certificate validity and
 * time-stamp tokens. The base class runs every test once per program value and rewrites the
 * security setting PKIUtil.program before each test. The PKIUtil built in open therefore sees that
 * choice. Certificates, keys and PINs come from the public security settings and the demo-pki
 * folder.
 */
package g4c.dc000.lib.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.Before;
import org.junit.Test;

import com.gpki.GpkiSupport;
import com.lg.g4c.jnt.lib.util.GccLdapBase;

import standin.Demo;

/** PKIUtil through each implementation that PKIUtil.program can name. */
public class PKIUtilTest extends Demo.EachProgram {

	private PKIUtil pki;

	/**
	 * Receives one of the program names from the base class's parameter list.
	 */
	public PKIUtilTest(String program) {
		super(program);
	}

	@Before
	public void open() throws Exception {
		pki = new PKIUtil("public");
	}

	/**
	 * Reads the whole file whose path the named security setting holds, such as certForEnvFile.
	 */
	private byte[] file(String setting) throws Exception {
		return Files.readAllBytes(new File(security.getConfig(setting)).toPath());
	}

	@Test
	public void signedDataGivesItsMessageBackAndATamperedOneIsRefused() throws Exception {
		byte[] message = "전자서명 원문 message".getBytes("UTF-8");
		byte[] signed = pki.sign(message);
		assertArrayEquals(message, pki.verifySignNgetMessage(signed));
		signed[signed.length - 1] ^= 1; // the last byte of the signature value
		// The implementations report a broken signature differently: one answers null, the other
		// throws PKIException. Each branch also checks the program, so a null from the throwing
		// one, or an exception from the other, fails the test.
		try {
			assertNull(pki.verifySignNgetMessage(signed));
			assertEquals("PKIUtilPenta", program);
		} catch (PKIException expected) {
			assertEquals("PKIUtilDream", program);
		}
	}

	@Test
	public void envelopedForTheOwnCertificateOpensWithItsKey() throws Exception {
		byte[] message = "봉투 message".getBytes("UTF-8");
		// Encrypts for the certificate named by certForEnvFile and decrypts with PKIUtil's own
		// key, so the round trip needs that certificate to match the configured key.
		assertArrayEquals(message, pki.decrypt(pki.encrypt(message, file("certForEnvFile"))));
	}

	@Test
	public void base64RoundTrip() throws Exception {
		// Covers every byte value, including the negative ones from 128 up.
		byte[] data = new byte[256];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		// The leading space and trailing newline check that decoding tolerates whitespace around
		// the text.
		assertArrayEquals(data, pki.BASE64_Decode(" " + pki.BASE64_Encode(data) + "\n"));
	}

	@Test
	public void certificatesComeFromTheDirectoryAndAnUnknownCodeFails() throws Exception {
		// The g4cdn code from the default settings names the server certificate file
		// demo-pki/SVR<code>.cer that the directory is expected to return.
		String g4cdn = ConfigManager.getInstance().getConfigHandler("default").getConfig("g4cdn");
		byte[] g4c = Files.readAllBytes(new File("demo-pki/SVR" + g4cdn + ".cer").toPath());
		ConfigHandler ldap = ConfigManager.getInstance().getConfigHandler("public", "LDAP");
		// With no argument the lookup returns the enveloping certificate. With a code it must give
		// the same bytes as the three-argument form called with SVR plus that code and the base DN
		// and attribute from the LDAP settings.
		assertArrayEquals(file("certForEnvFile"), pki.getCertFromLDAP());
		assertArrayEquals(g4c, pki.getCertFromLDAP(g4cdn));
		assertArrayEquals(g4c, pki.getCertFromLDAP("SVR" + g4cdn, ldap.getConfig("ftp.ldap.server.basedn"),
				ldap.getConfig("ftp.ldap.server.attribute")));
		// Returning without throwing reaches fail, whose AssertionError is not an Exception and so
		// is not caught; the unknown code must throw.
		try {
			pki.getCertFromLDAP("0000000");
			fail("a certificate for an unknown code");
		} catch (Exception expected) {
		}
		new GccLdapBase() { // the server lookup answers null, as the other lookups do, for a DN it cannot parse
			{
				assertNull(getServerEntry(null, "no dn"));
			}
		};
	}

	@Test
	public void onlyACertificateOfTheTrustedRootInItsDatesIsValid() throws Exception {
		byte[] own = file("certForSignFile");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair other = generator.generateKeyPair();
		// The root CA key is decrypted with the signing PIN so it can issue a certificate under
		// the trusted root's own subject name.
		PrivateKey rootKey = GpkiSupport.toPrivateKey(GpkiSupport.decryptPrivateKey(
				Files.readAllBytes(new File("demo-pki/gpkiRootCA.key").toPath()), security.getConfig("pinForSign")));
		X500Name root = new X509CertificateHolder(file("rootCAFile")).getSubject();
		long now = System.currentTimeMillis(), day = 86400000L;
		// Issued by an unrelated self-made CA but currently in its dates, so only the issuer makes
		// it invalid.
		byte[] foreign = certificate(new X500Name("CN=Other CA"), other.getPrivate(), other, now - day, now + day);
		// Issued by the real root key but valid only from three days ago to one day ago, so only
		// the dates make it invalid.
		byte[] expired = certificate(root, rootKey, other, now - 3 * day, now - day);

		assertTrue(pki.checkCertificationValidity(own));
		assertFalse(pki.checkCertificationValidity(foreign));
		assertFalse(pki.checkCertificationValidity(expired));
		// The at-once check answers 0 for a valid certificate; the test pins no particular
		// non-zero code for the failures.
		assertEquals(0, pki.checkCertificationAtOnceValidity(own));
		assertNotEquals(0, pki.checkCertificationAtOnceValidity(foreign));
		assertNotEquals(0, pki.checkCertificationAtOnceValidity(expired));
	}

	/**
	 * Builds a DER X.509 v3 certificate for CN=SVR0000000 signed SHA256withRSA by issuerKey; the
	 * serial number reuses the start time in milliseconds.
	 */
	private static byte[] certificate(X500Name issuer, PrivateKey issuerKey, KeyPair subject, long from, long to)
			throws Exception {
		return new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(from), new Date(from), new Date(to),
				new X500Name("CN=SVR0000000"), subject.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)).getEncoded();
	}

	@Test
	public void aTimeStampTokenIsMadeSavedAndReadBack() throws Exception {
		byte[] message = "시점확인 message".getBytes("UTF-8");
		byte[] token = pki.createTSAToken(message);
		// Parses the returned DER token directly, so the checks below do not depend on PKIUtil's
		// own parsing.
		TimeStampToken tst = new TimeStampToken(new CMSSignedData(token));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(message),
				tst.getTimeStampInfo().getMessageImprintDigest());
		// Integer division then multiplication drops the milliseconds, e.g. 1700000000123 becomes
		// 1700000000000, since the readers are expected to give whole seconds.
		long seconds = tst.getTimeStampInfo().getGenTime().getTime() / 1000 * 1000;
		// The static reader of each class must agree, whichever program is selected.
		assertEquals(seconds, PKIUtil.getDataFromTSAToken(token).getTime());
		assertEquals(seconds, PKIUtilDream.getDataFromTSAToken(token).getTime());
		assertEquals(seconds, PKIUtilPenta.getDataFromTSAToken(token).getTime());
		// Bytes that are not a token give null rather than an exception.
		assertNull(PKIUtil.getDataFromTSAToken(message));

		// The program name in the id keeps the two runs' files apart; the file is expected under
		// the TSATEST0 subdirectory of TOKEN_REPOSITORY_DIR with the id as its name.
		String id = "TSATEST0" + program;
		File dir = new File(security.getConfig("TOKEN_REPOSITORY_DIR"), "TSATEST0");
		try {
			assertTrue(pki.saveTokenToFile(id, token));
			assertArrayEquals(token, Files.readAllBytes(new File(dir, id).toPath()));
		} finally {
			// File.delete removes only empty directories, so the repository directory stays if it
			// holds other files.
			new File(dir, id).delete();
			dir.delete();
			dir.getParentFile().delete();
		}
	}
}
