/*
 * Stand-in for the GPKI vendor SDK class com.gpki.sdk.pe.GpkiPE, written from its caller in
 * src/main/java (PKIUtilPenta): CMS EnvelopedData with RSA (PKCS#1 v1.5) key transport through
 * GpkiSupport. Algorithm 2 is SEED-CBC, the only one the caller asks for.
 */
package com.gpki.sdk.pe;

import com.gpki.GpkiSupport;
import com.gpki.GpkiSupport.Failure;
import com.gpki.sdk.bs.GpkiCERTIFICATE;
import com.gpki.sdk.bs.GpkiPRIVATEKEY;
import com.gpki.sdk.bs.GpkiSDKException;

public class GpkiPE {

	public byte[] Encrypt(byte[] message, GpkiCERTIFICATE cert, int symAlg) {
		try {
			if (symAlg != GpkiSupport.ALG_SEED_CBC) {
				throw new Failure(GpkiSupport.ERR_UNSUPPORTED, "unsupported symmetric algorithm " + symAlg);
			}
			return GpkiSupport.envelope(message, cert.getX509Certificate(), false);
		} catch (Failure f) {
			throw new GpkiSDKException(f.getCode(), f.getMessage());
		}
	}

	/** Opens the enveloped data with key (for whichever recipient the key opens). */
	public byte[] Decrypt(byte[] envelopedData, GpkiPRIVATEKEY key) {
		try {
			return GpkiSupport.openEnvelope(envelopedData, key.getPrivateKey(), null);
		} catch (Failure f) {
			throw new GpkiSDKException(f.getCode(), f.getMessage());
		}
	}
}
