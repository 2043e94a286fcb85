/*
 * Stand-in for the GPKI vendor SDK class com.gpki.gpkiapi_jni, written from its caller in
 * src/main/java (PKIUtilDream): only the constants, fields and methods used there. Not vendor
 * code: the work is done with BouncyCastle through GpkiSupport. Every method returns 0 on success
 * and an error code otherwise, with sReturnString / sDetailErrorString telling what went wrong;
 * results are left in the public fields.
 */
package com.gpki;

import java.util.Collections;

import com.gpki.GpkiSupport.Failure;

public class gpkiapi_jni {

	/** Storage medium: a file path. */
	public static final int MEDIA_TYPE_FILE_PATH = 1;
	/** Stored object kind (the file's content decides; accepted as is). */
	public static final int DATA_TYPE_OTHER = 0;
	/** Option: RSA-OAEP (PKCS#1 v2.0) key transport for CMS_MakeEnvelopedData. */
	public static final int API_OPT_RSA_ENC_V20 = 1;
	public static final int SYM_ALG_SEED_CBC = GpkiSupport.ALG_SEED_CBC;

	public byte[] baReturnArray;
	public byte[] baSignerCert;
	public byte[] baData;
	public String sReturnString;
	public String sDetailErrorString;

	private boolean rsaOaep = false;

	/** Starts a session: options back to their defaults. The folder is not used. */
	public int API_Init(String workDir) {
		begin();
		rsaOaep = false;
		return 0;
	}

	/** Ends the session. Arrays already handed out stay as they are; the fields only drop them. */
	public int API_Finish() {
		begin();
		rsaOaep = false;
		return 0;
	}

	public int API_SetOption(int option) {
		begin();
		if (option != API_OPT_RSA_ENC_V20) {
			return fail("API_SetOption", new Failure(GpkiSupport.ERR_UNSUPPORTED, "unknown option " + option));
		}
		rsaOaep = true;
		return 0;
	}

	/** baReturnArray = the DER certificate in the file. */
	public int STORAGE_ReadCert(int mediaType, String path, int dataType) {
		begin();
		try {
			checkMedia(mediaType);
			baReturnArray = GpkiSupport.encoded(GpkiSupport.toCertificate(GpkiSupport.readFile(path)));
			return 0;
		} catch (Failure f) {
			return fail("STORAGE_ReadCert", f);
		}
	}

	/** baReturnArray = the key in the file, opened with the PIN (plain PKCS#8 DER). */
	public int STORAGE_ReadPriKey(int mediaType, String path, String pin, int dataType) {
		begin();
		try {
			checkMedia(mediaType);
			baReturnArray = GpkiSupport.decryptPrivateKey(GpkiSupport.readFile(path), pin);
			return 0;
		} catch (Failure f) {
			return fail("STORAGE_ReadPriKey", f);
		}
	}

	/** baReturnArray = CMS SignedData over message. The callers pass "" as signTime: signed now. */
	public int CMS_MakeSignedData(byte[] cert, byte[] priKey, byte[] message, String signTime) {
		begin();
		try {
			if (signTime != null && signTime.length() > 0) {
				throw new Failure(GpkiSupport.ERR_UNSUPPORTED, "only \"\" (the current time) is supported as signing time");
			}
			baReturnArray = GpkiSupport.sign(message, GpkiSupport.toPrivateKey(priKey), GpkiSupport.toCertificate(cert), null);
			return 0;
		} catch (Failure f) {
			return fail("CMS_MakeSignedData", f);
		}
	}

	/** Verifies the signed data; baData = its content, baSignerCert = the signer's DER certificate. */
	public int CMS_ProcessSignedData(byte[] signedData) {
		begin();
		try {
			GpkiSupport.verifySigned(signedData);
			baData = GpkiSupport.signedContent(signedData);
			baSignerCert = GpkiSupport.encoded(GpkiSupport.signerCertificate(signedData));
			return 0;
		} catch (Failure f) {
			return fail("CMS_ProcessSignedData", f);
		}
	}

	/** baReturnArray = CMS EnvelopedData of message for cert (RSA-OAEP if API_OPT_RSA_ENC_V20 is set). */
	public int CMS_MakeEnvelopedData(byte[] cert, byte[] message, int symAlg) {
		begin();
		try {
			if (symAlg != SYM_ALG_SEED_CBC) {
				throw new Failure(GpkiSupport.ERR_UNSUPPORTED, "unsupported symmetric algorithm " + symAlg);
			}
			baReturnArray = GpkiSupport.envelope(message, GpkiSupport.toCertificate(cert), rsaOaep);
			return 0;
		} catch (Failure f) {
			return fail("CMS_MakeEnvelopedData", f);
		}
	}

	/** baReturnArray = the content of the enveloped data, opened for cert with its key. */
	public int CMS_ProcessEnvelopedData(byte[] cert, byte[] priKey, byte[] envelopedData) {
		begin();
		try {
			baReturnArray = GpkiSupport.openEnvelope(envelopedData, GpkiSupport.toPrivateKey(priKey), GpkiSupport.toCertificate(cert));
			return 0;
		} catch (Failure f) {
			return fail("CMS_ProcessEnvelopedData", f);
		}
	}

	/**
	 * Checks cert against the root CA named in confFile: the chain and the dates. ownCert is the
	 * caller's own certificate, which a validation server would ask for; the check here is local.
	 */
	public int CERT_VerifyByIVS(String confFile, byte[] cert, byte[] ownCert) {
		begin();
		try {
			GpkiSupport.checkCertificate(confFile, GpkiSupport.toCertificate(cert), Collections.emptyList());
			return 0;
		} catch (Failure f) {
			return fail("CERT_VerifyByIVS", f);
		}
	}

	/** sReturnString = the Base64 text of data (no line breaks). */
	public int BASE64_Encode(byte[] data) {
		begin();
		try {
			sReturnString = GpkiSupport.base64Encode(data);
			return 0;
		} catch (Failure f) {
			return fail("BASE64_Encode", f);
		}
	}

	/** baReturnArray = the bytes of the Base64 text. */
	public int BASE64_Decode(String text) {
		begin();
		try {
			baReturnArray = GpkiSupport.base64Decode(text);
			return 0;
		} catch (Failure f) {
			return fail("BASE64_Decode", f);
		}
	}

	private void checkMedia(int mediaType) throws Failure {
		if (mediaType != MEDIA_TYPE_FILE_PATH) {
			throw new Failure(GpkiSupport.ERR_UNSUPPORTED, "unsupported media type " + mediaType);
		}
	}

	private void begin() {
		baReturnArray = null;
		baSignerCert = null;
		baData = null;
		sReturnString = null;
		sDetailErrorString = null;
	}

	private int fail(String function, Failure f) {
		sReturnString = function + " failed";
		sDetailErrorString = f.getMessage();
		return f.getCode();
	}
}
