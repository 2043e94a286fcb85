/*
 * Stand-in for the GPKI vendor SDK: the work shared by the gpkiapi_jni stand-in and the
 * com.gpki.sdk.* (Gpki*) stand-ins, written from the callers in src/main/java (PKIUtilDream,
 * PKIUtilPenta, CommonUtility); the ISSAC (com.penta.sdk.*) and TSA stand-ins use it too. Not
 * vendor code: everything is done with BouncyCastle.
 * Certificates are DER X.509, keys PIN-encrypted PKCS#8, signed data CMS SignedData (SHA-256 with
 * RSA), enveloped data CMS EnvelopedData (RSA key transport, SEED-CBC), both made in DER; a
 * configuration file is a properties file whose "rootCert" names the trusted root CA certificate.
 */
package com.gpki;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAESOAEPparams;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.KeyTransRecipientInformation;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

public final class GpkiSupport {

	/** Symmetric algorithm number of SEED-CBC (PKIUtilPenta passes 2 as "GpkiAPI_SEED"). */
	public static final int ALG_SEED_CBC = 2;

	/** Error codes of the stand-ins (0 is success). */
	public static final int ERR_ARGUMENT = 1000;
	public static final int ERR_UNSUPPORTED = 1001;
	public static final int ERR_FILE = 1002;
	public static final int ERR_CERTIFICATE = 1003;
	public static final int ERR_PRIVATE_KEY = 1004;
	public static final int ERR_KEY_PAIR = 1005;
	public static final int ERR_SIGN = 1100;
	public static final int ERR_SIGNED_DATA = 1101;
	public static final int ERR_SIGNATURE = 1102;
	public static final int ERR_ENVELOPE = 1200;
	public static final int ERR_ENVELOPED_DATA = 1201;
	public static final int ERR_NOT_RECIPIENT = 1202;
	public static final int ERR_DECRYPT = 1203;
	public static final int ERR_CONF = 1300;
	public static final int ERR_CERT_CHAIN = 1301;
	public static final int ERR_CERT_EXPIRED = 1302;
	public static final int ERR_CERT_NOT_YET_VALID = 1303;
	public static final int ERR_BASE64 = 1400;
	public static final int ERR_NOT_LOADED = 1500;

	private static final Provider BC = new BouncyCastleProvider();

	/** A failed operation: its error code and what went wrong. */
	public static class Failure extends Exception {
		private final int code;

		public Failure(int code, String message) {
			super(message);
			this.code = code;
		}

		public Failure(int code, String message, Throwable cause) {
			super(message + ": " + cause, cause);
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	private GpkiSupport() {
	}

	public static void need(Object value, String what) throws Failure {
		if (value == null) {
			throw new Failure(ERR_ARGUMENT, what + " is null");
		}
	}

	public static byte[] readFile(String path) throws Failure {
		need(path, "file name");
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			throw new Failure(ERR_FILE, "cannot read " + path, e);
		}
	}

	public static X509Certificate toCertificate(byte[] der) throws Failure {
		need(der, "certificate");
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));
		} catch (GeneralSecurityException e) {
			throw new Failure(ERR_CERTIFICATE, "not an X.509 certificate", e);
		}
	}

	public static byte[] encoded(X509Certificate cert) throws Failure {
		try {
			return cert.getEncoded();
		} catch (GeneralSecurityException e) {
			throw new Failure(ERR_CERTIFICATE, "cannot encode certificate", e);
		}
	}

	/** Opens a PIN-encrypted PKCS#8 key and returns the plain PKCS#8 DER. */
	public static byte[] decryptPrivateKey(byte[] encrypted, String pin) throws Failure {
		need(encrypted, "private key");
		need(pin, "PIN");
		try {
			PKCS8EncryptedPrivateKeyInfo info = new PKCS8EncryptedPrivateKeyInfo(encrypted);
			PrivateKeyInfo plain = info.decryptPrivateKeyInfo(
					new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(pin.toCharArray()));
			return plain.getEncoded();
		} catch (Exception e) {
			throw new Failure(ERR_PRIVATE_KEY, "cannot open the private key (wrong PIN or not an encrypted PKCS#8 key)", e);
		}
	}

	public static PrivateKey toPrivateKey(byte[] pkcs8) throws Failure {
		need(pkcs8, "private key");
		try {
			return new JcaPEMKeyConverter().setProvider(BC).getPrivateKey(PrivateKeyInfo.getInstance(pkcs8));
		} catch (Exception e) {
			throw new Failure(ERR_PRIVATE_KEY, "not a PKCS#8 private key", e);
		}
	}

	/** Whether the key is the private half of the certificate's RSA public key. */
	public static boolean keyMatches(PrivateKey key, X509Certificate cert) {
		if (!(key instanceof RSAPrivateKey) || !(cert.getPublicKey() instanceof RSAPublicKey)) {
			return false;
		}
		RSAPublicKey pub = (RSAPublicKey) cert.getPublicKey();
		if (!pub.getModulus().equals(((RSAPrivateKey) key).getModulus())) {
			return false;
		}
		return !(key instanceof RSAPrivateCrtKey) || pub.getPublicExponent().equals(((RSAPrivateCrtKey) key).getPublicExponent());
	}

	/** CMS SignedData over message with the content and the signer certificate included. */
	public static byte[] sign(byte[] message, PrivateKey key, X509Certificate cert, Date signingTime) throws Failure {
		need(message, "message");
		need(key, "private key");
		need(cert, "certificate");
		try {
			ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(key);
			JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(BC).build());
			if (signingTime != null) {
				Hashtable<ASN1ObjectIdentifier, Attribute> attrs = new Hashtable<ASN1ObjectIdentifier, Attribute>();
				attrs.put(CMSAttributes.signingTime, new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime))));
				builder.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(attrs)));
			}
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(builder.build(signer, cert));
			gen.addCertificate(new JcaX509CertificateHolder(cert));
			return gen.generate(new CMSProcessableByteArray(message), true).toASN1Structure().getEncoded(ASN1Encoding.DER);
		} catch (Exception e) {
			throw new Failure(ERR_SIGN, "cannot make the signed data", e);
		}
	}

	private static CMSSignedData parseSigned(byte[] signedData) throws Failure {
		need(signedData, "signed data");
		try {
			return new CMSSignedData(signedData);
		} catch (Exception e) {
			throw new Failure(ERR_SIGNED_DATA, "not a CMS SignedData", e);
		}
	}

	private static X509CertificateHolder certOf(CMSSignedData sd, SignerInformation signer) throws Failure {
		@SuppressWarnings("unchecked")
		Collection<X509CertificateHolder> found = sd.getCertificates().getMatches(signer.getSID());
		if (found.isEmpty()) {
			throw new Failure(ERR_SIGNED_DATA, "the signer certificate is not in the signed data");
		}
		return found.iterator().next();
	}

	private static SignerInformation firstSigner(CMSSignedData sd) throws Failure {
		Collection<SignerInformation> signers = sd.getSignerInfos().getSigners();
		if (signers.isEmpty()) {
			throw new Failure(ERR_SIGNED_DATA, "the signed data has no signer");
		}
		return signers.iterator().next();
	}

	/** Checks the signature of every signer with its included certificate. */
	public static void verifySigned(byte[] signedData) throws Failure {
		CMSSignedData sd = parseSigned(signedData);
		firstSigner(sd);
		for (SignerInformation signer : sd.getSignerInfos().getSigners()) {
			X509CertificateHolder cert = certOf(sd, signer);
			boolean ok;
			try {
				ok = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert));
			} catch (Exception e) {
				throw new Failure(ERR_SIGNATURE, "the signature does not verify", e);
			}
			if (!ok) {
				throw new Failure(ERR_SIGNATURE, "the signature does not verify");
			}
		}
	}

	/** The encapsulated content of the signed data (not verified). */
	public static byte[] signedContent(byte[] signedData) throws Failure {
		CMSSignedData sd = parseSigned(signedData);
		CMSTypedData content = sd.getSignedContent();
		if (content == null) {
			throw new Failure(ERR_SIGNED_DATA, "the signed data carries no content");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			content.write(out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new Failure(ERR_SIGNED_DATA, "cannot read the signed content", e);
		}
	}

	/** The certificate of the (first) signer, taken from the signed data. */
	public static X509Certificate signerCertificate(byte[] signedData) throws Failure {
		CMSSignedData sd = parseSigned(signedData);
		X509CertificateHolder holder = certOf(sd, firstSigner(sd));
		try {
			return new JcaX509CertificateConverter().getCertificate(holder);
		} catch (Exception e) {
			throw new Failure(ERR_CERTIFICATE, "bad signer certificate", e);
		}
	}

	/** CMS EnvelopedData for cert: SEED-CBC content, RSA PKCS#1 v1.5 or RSA-OAEP (SHA-256) key transport. */
	public static byte[] envelope(byte[] message, X509Certificate cert, boolean oaep) throws Failure {
		need(message, "message");
		need(cert, "certificate");
		try {
			CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
			if (oaep) {
				AlgorithmIdentifier sha256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
				AlgorithmIdentifier oaepId = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSAES_OAEP,
						new RSAESOAEPparams(sha256, new AlgorithmIdentifier(PKCSObjectIdentifiers.id_mgf1, sha256),
								RSAESOAEPparams.DEFAULT_P_SOURCE_ALGORITHM));
				gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert, oaepId).setProvider(BC));
			} else {
				gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert).setProvider(BC));
			}
			CMSEnvelopedData env = gen.generate(new CMSProcessableByteArray(message),
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.SEED_CBC).setProvider(BC).build());
			return env.toASN1Structure().getEncoded(ASN1Encoding.DER);
		} catch (Exception e) {
			throw new Failure(ERR_ENVELOPE, "cannot make the enveloped data", e);
		}
	}

	/**
	 * Opens the enveloped data with key: for the recipient named by cert, or, with no cert, for
	 * the first key transport recipient the key opens.
	 */
	public static byte[] openEnvelope(byte[] envelopedData, PrivateKey key, X509Certificate cert) throws Failure {
		need(envelopedData, "enveloped data");
		need(key, "private key");
		CMSEnvelopedData env;
		try {
			env = new CMSEnvelopedData(envelopedData);
		} catch (Exception e) {
			throw new Failure(ERR_ENVELOPED_DATA, "not a CMS EnvelopedData", e);
		}
		Collection<RecipientInformation> recipients;
		try {
			recipients = cert != null ? env.getRecipientInfos().getRecipients(new JceKeyTransRecipientId(cert))
					: env.getRecipientInfos().getRecipients();
		} catch (IllegalArgumentException e) {
			throw new Failure(ERR_CERTIFICATE, "bad recipient certificate", e);
		}
		Exception last = null;
		for (RecipientInformation recipient : recipients) {
			if (!(recipient instanceof KeyTransRecipientInformation)) {
				continue;
			}
			try {
				return recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(BC));
			} catch (CMSException | RuntimeException e) {
				last = e;
			}
		}
		if (last == null) {
			throw new Failure(ERR_NOT_RECIPIENT, "the enveloped data is not addressed to this certificate or key");
		}
		throw new Failure(ERR_DECRYPT, "cannot open the enveloped data", last);
	}

	/** The trusted root CA certificate named by the configuration file's rootCert. */
	public static X509Certificate trustedRoot(String confFile) throws Failure {
		need(confFile, "configuration file name");
		File conf = new File(confFile);
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(conf)) {
			props.load(in);
		} catch (IOException e) {
			throw new Failure(ERR_CONF, "cannot read the configuration file " + confFile, e);
		}
		String rootName = props.getProperty("rootCert");
		if (rootName == null || rootName.trim().length() == 0) {
			throw new Failure(ERR_CONF, "no rootCert in " + confFile);
		}
		File root = new File(rootName.trim());
		if (!root.isAbsolute()) {
			root = new File(conf.getAbsoluteFile().getParentFile(), rootName.trim());
		}
		return toCertificate(readFile(root.getPath()));
	}

	/**
	 * Checks that cert chains to the root of the configuration file, directly or through the
	 * given certificates, and that every certificate on the way is valid now.
	 */
	public static void checkCertificate(String confFile, X509Certificate cert, List<X509Certificate> given) throws Failure {
		need(cert, "certificate");
		X509Certificate root = trustedRoot(confFile);
		Date now = new Date();
		List<X509Certificate> pool = new ArrayList<X509Certificate>(given);
		X509Certificate current = cert;
		while (true) {
			checkDates(current, now);
			if (issuedBy(current, root)) {
				checkDates(root, now);
				return;
			}
			X509Certificate next = null;
			for (X509Certificate candidate : pool) {
				if (candidate != null && issuedBy(current, candidate)) {
					next = candidate;
					break;
				}
			}
			if (next == null) {
				throw new Failure(ERR_CERT_CHAIN, "no chain from " + current.getSubjectX500Principal()
						+ " to the trusted root " + root.getSubjectX500Principal());
			}
			pool.remove(next);
			current = next;
		}
	}

	public static boolean issuedBy(X509Certificate cert, X509Certificate issuer) {
		if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
			return false;
		}
		try {
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	private static void checkDates(X509Certificate cert, Date now) throws Failure {
		try {
			cert.checkValidity(now);
		} catch (CertificateExpiredException e) {
			throw new Failure(ERR_CERT_EXPIRED, "certificate " + cert.getSubjectX500Principal() + " expired on " + cert.getNotAfter());
		} catch (CertificateNotYetValidException e) {
			throw new Failure(ERR_CERT_NOT_YET_VALID, "certificate " + cert.getSubjectX500Principal() + " is not valid before " + cert.getNotBefore());
		}
	}

	public static String base64Encode(byte[] data) throws Failure {
		need(data, "data");
		return Base64.getEncoder().encodeToString(data);
	}

	/** Decodes Base64 text; line breaks and other white space are ignored. */
	public static byte[] base64Decode(String text) throws Failure {
		need(text, "Base64 text");
		try {
			return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new Failure(ERR_BASE64, "not Base64 text", e);
		}
	}
}
