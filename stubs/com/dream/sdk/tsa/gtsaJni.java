/*
 * Stand-in for the vendor's TSA client class com.dream.sdk.tsa.gtsaJni (time-stamp SDK),
 * written from its callers PKIUtil, PKIUtilDream and PKIUtilPenta: only the members they use.
 * It speaks RFC 3161 through BouncyCastle: SHA-256 time-stamp requests, HTTP transport
 * (POST application/timestamp-query to http://host:port/), token signature and chain checks.
 * Methods answer "true" on success and an error text otherwise; none throws.
 */
package com.dream.sdk.tsa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Store;

public class gtsaJni {

	private static final BouncyCastleProvider BC = new BouncyCastleProvider();
	private static final SecureRandom RANDOM = new SecureRandom();

	private byte[] requestMessage;
	private byte[] responseMessage;
	private byte[] token;
	private TimeStampToken tokenInfo;

	public gtsaJni() {
	}

	/**
	 * Builds an RFC 3161 request for the SHA-256 digest of message (random nonce, certReq=true)
	 * after opening the caller's certificate and PIN-encrypted key. exts, when given, is a DER
	 * Extensions added to the request; policy, when not empty, is the requested policy OID.
	 * option is not used by this stand-in (the callers pass 0).
	 */
	public String makeTsaMsgReadFile(byte[] message, String certFile, String keyFile, String pin, byte[] exts, String policy, int option) {
		requestMessage = null;
		try {
			openCertAndKey(certFile, keyFile, pin);
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(message);
			TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
			gen.setCertReq(true);
			if (policy != null && policy.length() > 0) {
				gen.setReqPolicy(new ASN1ObjectIdentifier(policy));
			}
			if (exts != null) {
				Extensions extensions = Extensions.getInstance(exts);
				ASN1ObjectIdentifier[] oids = extensions.getExtensionOIDs();
				for (int i = 0; i < oids.length; i++) {
					Extension ext = extensions.getExtension(oids[i]);
					gen.addExtension(oids[i], ext.isCritical(), ext.getParsedValue());
				}
			}
			BigInteger nonce = new BigInteger(64, RANDOM);
			TimeStampRequest req = gen.generate(NISTObjectIdentifiers.id_sha256, digest, nonce);
			requestMessage = req.getEncoded();
			return "true";
		} catch (Exception e) {
			return error("makeTsaMsgReadFile", e);
		}
	}

	public byte[] getRequestMessage() {
		return requestMessage;
	}

	/**
	 * Sends the request to the TSA at server:port over HTTP (RFC 3161 section 3.4) and keeps
	 * the DER TimeStampResp that comes back.
	 */
	public String queryTsaMsg(String server, int port, byte[] request) {
		responseMessage = null;
		try {
			URL url = new URL("http", server, port, "/");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/timestamp-query");
			con.setFixedLengthStreamingMode(request.length);
			OutputStream out = con.getOutputStream();
			out.write(request);
			out.close();
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				return "false: TSA answered HTTP " + code;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			con.disconnect();
			byte[] resp = buf.toByteArray();
			new TimeStampResponse(resp);
			responseMessage = resp;
			return "true";
		} catch (Exception e) {
			return error("queryTsaMsg", e);
		}
	}

	public byte[] getResponseMessage() {
		return responseMessage;
	}

	/**
	 * Checks the response against the request (status granted, message imprint, nonce), the
	 * token's signature with the TSA certificate it carries, and that certificate's chain to the
	 * root CA named by rootCert in confFile. The caller's certificate and key must open too.
	 */
	public String verifyTsaMsgReadFile(String certFile, String keyFile, String pin, String confFile, byte[] response, byte[] request) {
		token = null;
		try {
			openCertAndKey(certFile, keyFile, pin);
			if (response == null || request == null) {
				return "false: no response or request";
			}
			TimeStampRequest req = new TimeStampRequest(request);
			TimeStampResponse resp = new TimeStampResponse(response);
			int status = resp.getStatus();
			if ((status != 0 && status != 1) || resp.getTimeStampToken() == null) {
				return "false: TSA did not grant the request (status " + status + ", " + resp.getStatusString() + ")";
			}
			resp.validate(req);
			TimeStampToken tst = resp.getTimeStampToken();
			Store<X509CertificateHolder> store = tst.getCertificates();
			Collection<X509CertificateHolder> matches = store.getMatches(tst.getSID());
			if (matches.isEmpty()) {
				return "false: the token carries no TSA certificate";
			}
			X509CertificateHolder tsaCert = matches.iterator().next();
			tst.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(tsaCert));
			String chain = checkChain(tsaCert, store.getMatches(null), confFile);
			if (chain != null) {
				return chain;
			}
			token = tst.getEncoded();
			return "true";
		} catch (Exception e) {
			return error("verifyTsaMsgReadFile", e);
		}
	}

	public byte[] getToken() {
		return token;
	}

	/**
	 * Parses a DER TimeStampToken so that its fields can be read.
	 */
	public String getTokenInfo(byte[] token) {
		tokenInfo = null;
		try {
			tokenInfo = new TimeStampToken(new CMSSignedData(token));
			return "true";
		} catch (Exception e) {
			return error("getTokenInfo", e);
		}
	}

	/**
	 * genTime of the token read by getTokenInfo, as yyyyMMddHHmmss in the default time zone.
	 */
	public String getGenTime() {
		if (tokenInfo == null) {
			return null;
		}
		return new SimpleDateFormat("yyyyMMddHHmmss").format(tokenInfo.getTimeStampInfo().getGenTime());
	}

	private static void openCertAndKey(String certFile, String keyFile, String pin) throws Exception {
		new X509CertificateHolder(Files.readAllBytes(new File(certFile).toPath()));
		PKCS8EncryptedPrivateKeyInfo enc = new PKCS8EncryptedPrivateKeyInfo(Files.readAllBytes(new File(keyFile).toPath()));
		enc.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(pin.toCharArray()));
	}

	/**
	 * Chain of cert to the root CA of confFile through the other certificates given, with the
	 * validity dates of each at the current time. Answers null when it holds, else an error text.
	 */
	private static String checkChain(X509CertificateHolder cert, Collection<X509CertificateHolder> others, String confFile) throws Exception {
		File conf = new File(confFile);
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(conf);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		String rootPath = props.getProperty("rootCert");
		if (rootPath == null) {
			return "false: no rootCert in " + confFile;
		}
		File rootFile = new File(rootPath.trim());
		if (!rootFile.isAbsolute()) {
			rootFile = new File(conf.getAbsoluteFile().getParentFile(), rootPath.trim());
		}
		X509CertificateHolder root = new X509CertificateHolder(Files.readAllBytes(rootFile.toPath()));
		Date now = new Date();
		if (!root.isValidOn(now)) {
			return "false: root CA certificate is not valid now";
		}
		X509CertificateHolder cur = cert;
		for (int depth = 0; depth <= others.size(); depth++) {
			if (!cur.isValidOn(now)) {
				return "false: certificate " + cur.getSubject() + " is not valid now";
			}
			if (cur.getIssuer().equals(root.getSubject()) && signedBy(cur, root)) {
				return null;
			}
			X509CertificateHolder next = null;
			for (X509CertificateHolder c : others) {
				if (!c.equals(cur) && c.getSubject().equals(cur.getIssuer()) && signedBy(cur, c)) {
					next = c;
					break;
				}
			}
			if (next == null) {
				return "false: certificate " + cur.getSubject() + " does not chain to the root CA";
			}
			cur = next;
		}
		return "false: certificate chain too long";
	}

	private static boolean signedBy(X509CertificateHolder cert, X509CertificateHolder issuer) {
		try {
			return cert.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(issuer));
		} catch (Exception e) {
			return false;
		}
	}

	private static String error(String where, Exception e) {
		return "false: " + where + ": " + e;
	}
}
