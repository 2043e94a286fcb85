package g4c.dc000.lib.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.gpki.GpkiSupport;
import com.penta.sdk.bs.IssacCERTIFICATE;
import com.penta.sdk.bs.IssacPRIVATEKEY;
import com.penta.sdk.sg.IssacSG;

import standin.Demo;

/** File and message protection: the mains on the README's files, the calls on a copy of the demo material (standin.Demo). */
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

	/**
	 * The mains on the files and folders the README makes for them (nothing printed means every
	 * step passed), then getOriginalFile on what G4CFTPCDecode left.
	 */
	@Test
	public void theMainsRunOnTheReadmeFiles() throws Exception {
		String down = "/home/g4cdev/g4cdc01/down/", class1 = "/home/gpki/certificate/class1/", out = dir("out");
		String[] names = {"README.md", "pom.xml"};
		List<File> made = new ArrayList<File>();
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			for (String folder : new String[] {down + "src", down + "enc", class1}) {
				for (File f = new File(folder); !f.exists(); f = f.getParentFile()) {
					made.add(f);
				}
				new File(folder).mkdirs();
			}
			String[][] copies = {{"ORG_sig.cer", "NTAX_sig.cer"}, {"ORG_env.cer", "NTAX_env.cer"}, {"ORG_env.cer", "G4C_env.cer"},
					{"ORG_env.cer", class1 + "ORG_env.cer"}, {"ORG_sig.cer", class1 + "ORG_sig.cer"},
					{"gpkiRootCA.cer", class1 + "gpkiRootCA.cer"}, {"ORG_sig.key", "NTAX_sig.key", "KEY_PASSWORD"},
					{"ORG_env.key", "NTAX_env.key", "KEY_PASSWORD"}, {"ORG_sig.key", class1 + "ORG_sig.key", "YOUR_PIN"}};
			for (String[] copy : copies) {
				File to = new File(copy[1].startsWith("/") ? copy[1] : "demo-pki/" + copy[1]);
				byte[] data = Files.readAllBytes(Paths.get("demo-pki/" + copy[0]));
				if (copy.length > 2) { // openssl pkcs8 -topk8 -v2 aes-256-cbc, as the README
					data = encrypted(GpkiSupport.toPrivateKey(GpkiSupport.decryptPrivateKey(data, PIN)), copy[2]);
				}
				made.add(to);
				Files.write(to.toPath(), data);
			}
			for (String name : names) {
				made.add(new File(down + "src/" + name));
				made.add(new File(down + "enc/" + name));
				Files.copy(Paths.get(name), Paths.get(down + "src/" + name));
			}
			ConfigManager.getInstance().getConfigHandler("socket"); // prints the settings' file the first time
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			G4CFTPCEncode.main(new String[0]);
			G4CFTPCDecode.main(new String[0]);
			SimpleVerifyCert.main(new String[0]);
			System.setOut(stdout);
			assertEquals("", printed.toString("UTF-8"));

			G4CFTPCDecode decode = new G4CFTPCDecode();
			decode.initCertificate("NTAX_env.cer", "NTAX_env.key", "KEY_PASSWORD", out, down + "enc/", down + "enc/");
			for (String name : names) {
				decode.signName = name;
				decode.getOriginalFile("NTAX_sig.cer", "NTAX_sig.key", "KEY_PASSWORD");
				assertArrayEquals(Files.readAllBytes(Paths.get(name)), Files.readAllBytes(Paths.get(out + name)));
			}
		} finally {
			System.setOut(stdout);
			for (File file : made) {
				delete(file);
			}
		}
	}

	/** makeSignMessage + encodeMessage, then decodeMessage + verityCert + getOriginalMessage, twice on one decoder. */
	@Test
	public void signedAndEnvelopedMessageRoundTrips() throws Exception {
		byte[] message = "주민 message".getBytes("UTF-8");
		G4CFTPCEncode encode = encoder();
		encode.initCertificate("ORG_sig.cer", "ORG_env.cer", "ORG_sig.key", PIN, "", "", "");
		byte[] cipher = encode.encodeMessage(encode.makeSignMessage(message));
		G4CFTPCDecode decode = decoder();
		decode.initCertificate("ORG_env.cer", "ORG_env.key", PIN, "", "", "");
		for (int i = 0; i < 2; i++) {
			byte[] signed = decode.decodeMessage(cipher);
			assertEquals(0, decode.verityCert(signed));
			assertArrayEquals(message, decode.getOriginalMessage(signed));
		}
	}

	/** initCertificateLDAP takes the key-exchange certificate the directory holds; -1 when it holds none. */
	@Test
	public void initCertificateLDAPReadsTheDirectory() throws Exception {
		String code = SECURITY.getConfig("G4C_Cert");
		G4CFTPCEncode encode = encoder();
		assertEquals(0, encode.initCertificateLDAP("ORG_sig.cer", code, "ORG_sig.key", PIN, "", "", ""));
		assertArrayEquals(Files.readAllBytes(Paths.get(SECURITY.getConfig("certForEnvFile"))),
				Files.readAllBytes(Paths.get(pki + code + "_env.cer")));
		assertEquals(-1, encode.initCertificateLDAP("ORG_sig.cer", "0000000", "ORG_sig.key", PIN, "", "", ""));
	}

	/** SimpleVerifyCert: 0 under the trusted root, non-zero for a certificate of another CA, -1 for a wrong PIN. */
	@Test
	public void simpleVerifyCertificateAnswersByIssuer() throws Exception {
		SimpleVerifyCert svc = new SimpleVerifyCert();
		svc.config_file = pki + "trust.conf";
		String root = pki + "gpkiRootCA.cer", own = pki + "ORG_sig.cer", key = pki + "ORG_sig.key";
		assertEquals(0, svc.simpleVerifyCertificate(pki + "ORG_env.cer", root, own, key, PIN));
		assertNotEquals(0, svc.simpleVerifyCertificate(otherCA(), root, own, key, PIN));
		assertEquals(-1, svc.simpleVerifyCertificate(pki + "ORG_env.cer", root, own, key, PIN + "x"));
	}

	/**
	 * A failed step stops the steps that rest on it: nothing is taken out of a file whose signer is not
	 * under the trusted root, nothing is enveloped for a file that could not be signed (not even what an
	 * earlier run left in the sign folder), and a message that cannot be signed gets no signature.
	 */
	@Test
	public void aFailedStepStopsWhatRestsOnIt() throws Exception {
		byte[] message = "주민 message".getBytes("UTF-8");
		String src = dir("src"), sign = dir("signed"), enc = dir("enc");
		IssacCERTIFICATE other = new IssacCERTIFICATE();
		other.Read_File(otherCA());
		IssacPRIVATEKEY otherKey = new IssacPRIVATEKEY();
		otherKey.Read_File(work + "/other.key", PIN);
		new IssacSG().MakeSignature_File(sign + "other.txt", "pom.xml", otherKey, other, new Date());
		G4CFTPCDecode decode = decoder();
		decode.initCertificate("ORG_env.cer", "ORG_env.key", PIN, src, sign, enc);
		decode.signName = "other.txt";
		decode.getOriginalFile("ORG_sig.cer", "ORG_sig.key", PIN);
		assertFalse(new File(src + "other.txt").exists());

		G4CFTPCEncode encode = encoder();
		encode.initCertificate("ORG_sig.cer", "ORG_env.cer", "ORG_sig.key", PIN, src, sign, enc);
		assertNotNull(encode.makeSignMessage(message));
		Files.write(Paths.get(sign + "gone.txt"), message);
		encode.encodeFiles(new String[] {"gone.txt"}, "ORG_sig.cer", "ORG_sig.key", PIN); // frees the keys at its end
		assertFalse(new File(enc + "gone.txt").exists());
		assertNull(encode.makeSignMessage(message));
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
		Files.write(Paths.get(work + "/other.key"), encrypted(keys.getPrivate(), PIN));
		Files.write(Paths.get(path), new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 60000),
				new Date(now + 3600000), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded());
		return path;
	}

	/** The key PIN-encrypted as `openssl pkcs8 -topk8 -v2 aes-256-cbc` writes it. */
	private static byte[] encrypted(PrivateKey key, String pin) throws Exception {
		return new JcaPKCS8EncryptedPrivateKeyInfoBuilder(key).build(new JceOpenSSLPKCS8EncryptorBuilder(
				NISTObjectIdentifiers.id_aes256_CBC).setPassword(pin.toCharArray()).build()).getEncoded();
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
