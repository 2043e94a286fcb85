// Shared code of the ISSAC SDK stand-ins (com.penta.sdk.*), written from their callers
// (G4CFTPCEncode, G4CFTPCDecode, SimpleVerifyCert); not a vendor class. Holds file reading and
// writing, certificate and PIN-encrypted key loading, the access the sg/pe/usr stand-ins need to
// the bs objects, and the chain check against the configuration file's root CA. The work is
// com.gpki.GpkiSupport's, its failures wrapped in IssacSDKException (gpki()).
package com.penta.sdk.bs;

import com.gpki.GpkiSupport;
import com.gpki.GpkiSupport.Failure;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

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

	/** A call into GpkiSupport, for gpki(). */
	public interface GpkiCall<T> {
		T run() throws Failure;
	}

	private IssacStandIn() {
	}

	/** Runs call; a GpkiSupport failure becomes an IssacSDKException with code. */
	public static <T> T gpki(int code, GpkiCall<T> call) {
		try {
			return call.run();
		} catch (Failure f) {
			IssacSDKException e = new IssacSDKException(code, f.getMessage());
			e.initCause(f);
			throw e;
		}
	}

	public static byte[] readFile(String path) {
		return gpki(ERR_FILE, () -> GpkiSupport.readFile(path));
	}

	public static void writeFile(String path, byte[] data) {
		try {
			Files.write(new File(path).toPath(), data);
		} catch (IOException e) {
			throw new IssacSDKException(ERR_FILE, "cannot write " + path, e);
		}
	}

	public static X509Certificate toCertificate(byte[] der) {
		return gpki(ERR_CERTIFICATE, () -> GpkiSupport.toCertificate(der));
	}

	public static PrivateKey toPrivateKey(byte[] der, String pin) {
		return gpki(ERR_PRIVATEKEY, () -> GpkiSupport.toPrivateKey(GpkiSupport.decryptPrivateKey(der, pin)));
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

	/** The trusted root CA certificate named by the configuration file's key rootCert. */
	public static X509Certificate trustedRoot(String configFile) {
		return gpki(ERR_CONFIG, () -> GpkiSupport.trustedRoot(configFile));
	}

	/**
	 * Checks that cert is issued (signed) by issuer and that both are within their dates now.
	 * Returns CERT_OK or the reason it fails.
	 */
	public static int checkChain(X509Certificate cert, X509Certificate issuer) {
		if (!GpkiSupport.issuedBy(cert, issuer)) {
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
