/*
 * Stand-in: the demo PKI material that the real GPKI certificate authority would issue. Not part
 * of the project's code. It makes, at the paths the (alias, "security") settings name:
 *   gpkiRootCA.cer/.key  the root CA (key under pinForSign), and trust.conf (rootCert=gpkiRootCA.cer)
 *   ORG_sig.cer/.key     this agency's signing certificate, CN=SVR<G4C_Cert> (pinForSign)
 *   ORG_env.cer/.key     this agency's key-exchange certificate, CN=SVR<G4C_Cert> (pinForEnv)
 *   SVR<g4cdn>.cer/.key  the G4C server's certificate (pinForSign)
 *   tsa.cer/.key         the time-stamp authority's certificate (pinForSign)
 * Certificates are DER X.509, keys DER PKCS#8 encrypted with the PIN (PBES2, AES-256-CBC).
 * Usage: java standin.DemoPKI [alias]   (alias defaults to "public")
 */
package standin;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;

public class DemoPKI {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private static long serial = System.currentTimeMillis();

	public static void main(String[] args) throws Exception {
		String alias = args.length > 0 ? args[0] : "public";
		ConfigHandler security = ConfigManager.getInstance().getConfigHandler(alias, "security");
		String g4cdn = ConfigManager.getInstance().getConfigHandler("default").getConfig("g4cdn");
		String pinForSign = security.getConfig("pinForSign");
		String pinForEnv = security.getConfig("pinForEnv");
		String agency = "SVR" + security.getConfig("G4C_Cert");
		File conf = new File(security.getConfig("confFileName"));
		File dir = conf.getAbsoluteFile().getParentFile();
		dir.mkdirs();

		Security.addProvider(new BouncyCastleProvider());
		KeyPair root = newKeyPair();
		X500Name rootName = new X500Name("CN=GPKIRootCA-Demo,OU=GPKI,O=Government of Korea,C=KR");
		X509CertificateHolder rootCert = issue(rootName, root.getPublic(), rootName, root.getPrivate(), true, null, 3650);
		write(new File(dir, "gpkiRootCA.cer"), rootCert.getEncoded());
		write(new File(dir, "gpkiRootCA.key"), encrypt(root.getPrivate(), pinForSign));
		write(conf, ("rootCert=gpkiRootCA.cer\n").getBytes("UTF-8"));

		make(dir, "ORG_sig", "CN=" + agency + ",OU=sign,OU=GPKI,O=Government of Korea,C=KR", rootName, root, pinForSign, null);
		make(dir, "ORG_env", "CN=" + agency + ",OU=env,OU=GPKI,O=Government of Korea,C=KR", rootName, root, pinForEnv, null);
		make(dir, "SVR" + g4cdn, "CN=SVR" + g4cdn + ",OU=GPKI,O=Government of Korea,C=KR", rootName, root, pinForSign, null);
		make(dir, "tsa", "CN=TSA-Demo,OU=GPKI,O=Government of Korea,C=KR", rootName, root, pinForSign,
				new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		System.out.println("Demo PKI material written to " + dir);
	}

	private static void make(File dir, String name, String subject, X500Name issuer, KeyPair issuerKeys, String pin,
			ExtendedKeyUsage usage) throws Exception {
		KeyPair keys = newKeyPair();
		X509CertificateHolder cert = issue(new X500Name(subject), keys.getPublic(), issuer, issuerKeys.getPrivate(), false, usage, 730);
		write(new File(dir, name + ".cer"), cert.getEncoded());
		write(new File(dir, name + ".key"), encrypt(keys.getPrivate(), pin));
	}

	private static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048, new SecureRandom());
		return generator.generateKeyPair();
	}

	private static X509CertificateHolder issue(X500Name subject, PublicKey key, X500Name issuer, PrivateKey issuerKey,
			boolean ca, ExtendedKeyUsage usage, int days) throws Exception {
		Date from = new Date(System.currentTimeMillis() - DAY);
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(serial++), from,
				new Date(from.getTime() + days * DAY), subject, key);
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		builder.addExtension(Extension.keyUsage, true, ca ? new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign)
				: new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation | (usage == null ? KeyUsage.keyEncipherment : 0)));
		if (usage != null) {
			builder.addExtension(Extension.extendedKeyUsage, true, usage);
		}
		return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey));
	}

	private static byte[] encrypt(PrivateKey key, String pin) throws Exception {
		return new JcaPKCS8EncryptedPrivateKeyInfoBuilder(key)
				.build(new JceOpenSSLPKCS8EncryptorBuilder(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_aes256_CBC)
						.setProvider("BC").setPassword(pin.toCharArray()).build())
				.getEncoded();
	}

	private static void write(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
