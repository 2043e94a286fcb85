/*
 * Stand-in for the GPKI vendor SDK class com.gpki.sdk.sg.GpkiSG, written from its callers in
 * src/main/java (PKIUtilPenta, CommonUtility): makes and reads CMS SignedData (SHA-256 with RSA,
 * content and signer certificate included) through GpkiSupport.
 */
package com.gpki.sdk.sg;

import java.util.Date;

import com.gpki.GpkiSupport;
import com.gpki.GpkiSupport.Failure;
import com.gpki.sdk.bs.GpkiCERTIFICATE;
import com.gpki.sdk.bs.GpkiPRIVATEKEY;
import com.gpki.sdk.bs.GpkiSDKException;

public class GpkiSG {

	private byte[] signature = null;

	/** Signs message with key and cert; signingTime goes into the signing-time attribute. */
	public void MakeSignature(byte[] message, GpkiPRIVATEKEY key, GpkiCERTIFICATE cert, Date signingTime) {
		try {
			signature = GpkiSupport.sign(message, key.getPrivateKey(), cert.getX509Certificate(), signingTime);
		} catch (Failure f) {
			throw new GpkiSDKException(f.getCode(), f.getMessage());
		}
	}

	public byte[] getSignature() {
		if (signature == null) {
			throw new GpkiSDKException(GpkiSupport.ERR_NOT_LOADED, "no signed data");
		}
		return signature;
	}

	public void setSignature(byte[] signedData) {
		signature = signedData;
	}

	/** 0 when the signature verifies, 1 when it does not (or the data is not signed data). */
	public int VerifySignature() {
		try {
			GpkiSupport.verifySigned(signature);
			return 0;
		} catch (Failure f) {
			return 1;
		}
	}

	/** Loads the signer's certificate from the signed data into cert. */
	public void GetSignerCertificate(GpkiCERTIFICATE cert) {
		try {
			cert.Read_Memory(GpkiSupport.encoded(GpkiSupport.signerCertificate(signature)));
		} catch (Failure f) {
			throw new GpkiSDKException(f.getCode(), f.getMessage());
		}
	}

	/** The signed content (whether or not VerifySignature was called). */
	public byte[] GetOriginalMessage() {
		try {
			return GpkiSupport.signedContent(signature);
		} catch (Failure f) {
			throw new GpkiSDKException(f.getCode(), f.getMessage());
		}
	}
}
