package g4c.dc000.lib.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Demo;

/** File and message protection (jobs 5, 6, 7, 11) over a copy of the demo material (standin.Demo) in a test folder. */
public class G4CFTPCTest {

	private static final ConfigHandler SECURITY = ConfigManager.getInstance().getConfigHandler("public", "security");
	private static final String PIN = SECURITY.getConfig("pinForSign");
	private static File work;
	private static String pki;

	@BeforeClass
	public static void copyDemoMaterial() throws Exception {
		work = Files.createTempDirectory("ftpc").toFile();
		Demo.start();
		pki = dir("pki");
		for (File file : new File("demo-pki").listFiles()) {
			if (file.isFile()) {
				Files.copy(file.toPath(), Paths.get(pki + file.getName()));
			}
		}
	}

	@AfterClass
	public static void removeWork() {
		delete(work);
	}

	/** Jobs 5 and 6: the mains' paths (sign and envelope a folder, open it in place), then getOriginalFile. */
	@Test
	public void encodeFilesThenDecodeFilesGiveBackEveryFile() throws Exception {
		String src = dir("src"), enc = dir("enc"), out = dir("out");
		String[] names = {"a.txt", "b.bin"};
		byte[][] data = {"가나다 text".getBytes("UTF-8"), {0, 1, 2, (byte) 255}};
		for (int i = 0; i < names.length; i++) {
			Files.write(Paths.get(src + names[i]), data[i]);
		}
		G4CFTPCEncode encode = encoder();
		assertEquals(0, encode.initCertificate("ORG_sig.cer", "ORG_env.cer", "ORG_sig.key", PIN, src, enc, enc));
		encode.encodeFiles("ORG_sig.cer", "ORG_sig.key", PIN);
		byte[] sealed = Files.readAllBytes(Paths.get(enc + names[0]));

		G4CFTPCDecode decode = decoder();
		assertEquals(0, decode.initCertificate("ORG_env.cer", "ORG_env.key", PIN, out, enc, enc));
		decode.decodeFiles();
		assertFalse(Arrays.equals(sealed, Files.readAllBytes(Paths.get(enc + names[0]))));
		for (int i = 0; i < names.length; i++) {
			decode.signName = names[i];
			decode.getOriginalFile("ORG_sig.cer", "ORG_sig.key", PIN);
			assertArrayEquals(data[i], Files.readAllBytes(Paths.get(out + names[i])));
		}
	}

	/** Job 11: makeSignMessage + encodeMessage, then decodeMessage + getOriginalMessage. */
	@Test
	public void signedAndEnvelopedMessageRoundTrips() throws Exception {
		byte[] message = "주민 message".getBytes("UTF-8");
		G4CFTPCEncode encode = encoder();
		encode.initCertificate("ORG_sig.cer", "ORG_env.cer", "ORG_sig.key", PIN, "", "", "");
		byte[] cipher = encode.encodeMessage(encode.makeSignMessage(message));
		G4CFTPCDecode decode = decoder();
		decode.initCertificate("ORG_env.cer", "ORG_env.key", PIN, "", "", "");
		assertArrayEquals(message, decode.getOriginalMessage(decode.decodeMessage(cipher)));
	}

	/** Job 11: initCertificateLDAP takes the key-exchange certificate the directory holds; -1 when it holds none. */
	@Test
	public void initCertificateLDAPReadsTheDirectory() throws Exception {
		String code = SECURITY.getConfig("G4C_Cert");
		G4CFTPCEncode encode = encoder();
		assertEquals(0, encode.initCertificateLDAP("ORG_sig.cer", code, "ORG_sig.key", PIN, "", "", ""));
		assertArrayEquals(Files.readAllBytes(Paths.get(SECURITY.getConfig("certForEnvFile"))),
				Files.readAllBytes(Paths.get(pki + code + "_env.cer")));
		assertEquals(-1, encode.initCertificateLDAP("ORG_sig.cer", "0000000", "ORG_sig.key", PIN, "", "", ""));
	}

	/** Job 7: 0 under the trusted root, non-zero for a certificate of another CA, -1 for a wrong PIN. */
	@Test
	public void simpleVerifyCertificateAnswersByIssuer() throws Exception {
		SimpleVerifyCert svc = new SimpleVerifyCert();
		svc.config_file = pki + "trust.conf";
		String root = pki + "gpkiRootCA.cer", own = pki + "ORG_sig.cer", key = pki + "ORG_sig.key";
		assertEquals(0, svc.simpleVerifyCertificate(pki + "ORG_env.cer", root, own, key, PIN));
		assertNotEquals(0, svc.simpleVerifyCertificate(otherCA(), root, own, key, PIN));
		assertEquals(-1, svc.simpleVerifyCertificate(pki + "ORG_env.cer", root, own, key, PIN + "x"));
	}

	private static G4CFTPCEncode encoder() {
		G4CFTPCEncode encode = new G4CFTPCEncode();
		encode.cer_Dir = encode.temp_cer_Dir = pki;
		return encode;
	}

	private static G4CFTPCDecode decoder() {
		G4CFTPCDecode decode = new G4CFTPCDecode();
		decode.cer_Dir = pki;
		return decode;
	}

	/** A self-signed certificate of a CA other than the demo root. */
	private static String otherCA() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Other CA,C=KR");
		long now = System.currentTimeMillis();
		String path = work + "/other.cer";
		Files.write(Paths.get(path), new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 60000),
				new Date(now + 3600000), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded());
		return path;
	}

	private static String dir(String name) {
		new File(work, name).mkdir();
		return work + "/" + name + "/";
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
