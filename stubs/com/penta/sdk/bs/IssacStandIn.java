// Shared code of the ISSAC SDK stand-ins (com.penta.sdk.*), written from their callers
// (G4CFTPCEncode, G4CFTPCDecode, SimpleVerifyCert); not a vendor class. Holds the BouncyCastle
// provider, file reading and writing, certificate and PIN-encrypted key loading, the access the
// sg/pe/usr stand-ins need to the bs objects, and the chain check against the configuration
// file's root CA.
package com.penta.sdk.bs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

public final class IssacStandIn {

	/** Error codes carried by IssacSDKException. */
	public static final int ERR_FILE = 1001;          // file cannot be read or written
	public static final int ERR_CERTIFICATE = 1002;   // not a certificate
	public static final int ERR_PRIVATEKEY = 1003;    // not a key, or wrong PIN
	public static final int ERR_EMPTY = 1004;         // object holds nothing (never read, or deleted)
	public static final int ERR_CONFIG = 1005;        // configuration file unusable
	public static final int ERR_SIGN = 1006;          // signature cannot be made
	public static final int ERR_SIGNED_DATA = 1007;   // signed data malformed or signature invalid
	public static final int ERR_ENVELOPE = 1008;      // envelope cannot be made or opened
	public static final int ERR_CIPHER = 1009;        // unsupported cipher
	public static final int ERR_NO_SIGNATURE = 1010;  // no signature set on the handle

	/** Results of a certificate check (0 = valid). */
	public static final int CERT_OK = 0;
	public static final int CERT_NOT_ISSUED = 2001;   // not signed by the trusted certificate
	public static final int CERT_OUT_OF_DATE = 2002;  // certificate or trusted one out of its dates
	public static final int CERT_NOT_TRUSTED = 2003;  // trusted certificate is not the configured root

	public static final Provider BC = new BouncyCastleProvider();

	private IssacStandIn() {
	}

	public static byte[] readFile(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			throw new IssacSDKException(ERR_FILE, "cannot read " + path, e);
		}
	}

	public static void writeFile(String path, byte[] data) {
		try {
			Files.write(new File(path).toPath(), data);
		} catch (IOException e) {
			throw new IssacSDKException(ERR_FILE, "cannot write " + path, e);
		}
	}

	public static X509Certificate toCertificate(byte[] der) {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			throw new IssacSDKException(ERR_CERTIFICATE, "not an X.509 certificate", e);
		}
	}

	public static PrivateKey toPrivateKey(byte[] der, String pin) {
		try {
			PKCS8EncryptedPrivateKeyInfo info = new PKCS8EncryptedPrivateKeyInfo(der);
			return new JcaPEMKeyConverter().setProvider(BC).getPrivateKey(info.decryptPrivateKeyInfo(
					new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(pin.toCharArray())));
		} catch (Exception e) {
			throw new IssacSDKException(ERR_PRIVATEKEY, "cannot read the private key (wrong PIN?)", e);
		}
	}

	public static X509Certificate certificateOf(IssacCERTIFICATE certificate) {
		if (certificate.cert == null) {
			throw new IssacSDKException(ERR_EMPTY, "the certificate object holds no certificate");
		}
		return certificate.cert;
	}

	public static void setCertificate(IssacCERTIFICATE certificate, X509Certificate cert) {
		certificate.cert = cert;
	}

	public static PrivateKey privateKeyOf(IssacPRIVATEKEY privateKey) {
		if (privateKey.key == null) {
			throw new IssacSDKException(ERR_EMPTY, "the private key object holds no key");
		}
		return privateKey.key;
	}

	/**
	 * The trusted root CA certificate named by the configuration file's key rootCert; a relative
	 * path is resolved against the configuration file's folder.
	 */
	public static X509Certificate trustedRoot(String configFile) {
		File conf = new File(configFile).getAbsoluteFile();
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(conf)) {
			props.load(in);
		} catch (IOException e) {
			throw new IssacSDKException(ERR_CONFIG, "cannot read the configuration file " + configFile, e);
		}
		String root = props.getProperty("rootCert");
		if (root == null || root.trim().length() == 0) {
			throw new IssacSDKException(ERR_CONFIG, "no rootCert in the configuration file " + configFile);
		}
		File rootFile = new File(root.trim());
		if (!rootFile.isAbsolute()) {
			rootFile = new File(conf.getParentFile(), root.trim());
		}
		return toCertificate(readFile(rootFile.getPath()));
	}

	/**
	 * Checks that cert is issued (signed) by issuer and that both are within their dates now.
	 * Returns CERT_OK or the reason it fails.
	 */
	public static int checkChain(X509Certificate cert, X509Certificate issuer) {
		if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
			return CERT_NOT_ISSUED;
		}
		try {
			cert.verify(issuer.getPublicKey());
		} catch (Exception e) {
			return CERT_NOT_ISSUED;
		}
		try {
			cert.checkValidity();
			issuer.checkValidity();
		} catch (CertificateExpiredException | CertificateNotYetValidException e) {
			return CERT_OUT_OF_DATE;
		}
		return CERT_OK;
	}
}
