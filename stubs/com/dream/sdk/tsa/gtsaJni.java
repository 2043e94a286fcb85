/*
 * Stand-in for the vendor's TSA client class com.dream.sdk.tsa.gtsaJni (time-stamp SDK),
 * written from its callers PKIUtil, PKIUtilDream and PKIUtilPenta: only the members they use.
 * It speaks RFC 3161 through BouncyCastle: SHA-256 time-stamp requests, HTTP transport
 * (POST application/timestamp-query to http://host:port/), token signature and chain checks (the
 * chain check is the GPKI stand-in's, com.gpki.GpkiSupport).
 * Methods answer "true" on success and an error text otherwise; none throws.
 */
package com.dream.sdk.tsa;

import com.gpki.GpkiSupport;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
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
			byte[] resp = in.readAllBytes();
			in.close();
			con.disconnect();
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
			// the TSA certificate's chain to the root of confFile, through the token's certificates
			JcaX509CertificateConverter converter = new JcaX509CertificateConverter().setProvider(BC);
			List<X509Certificate> given = new ArrayList<X509Certificate>();
			for (X509CertificateHolder c : store.getMatches(null)) {
				given.add(converter.getCertificate(c));
			}
			GpkiSupport.checkCertificate(confFile, converter.getCertificate(tsaCert), given);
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
		GpkiSupport.toCertificate(GpkiSupport.readFile(certFile));
		GpkiSupport.decryptPrivateKey(GpkiSupport.readFile(keyFile), pin);
	}

	private static String error(String where, Exception e) {
		return "false: " + where + ": " + e;
	}
}
