/*
 * Stand-in for the GPKI vendor SDK class com.gpki.sdk.bs.GpkiPRIVATEKEY, written from its callers
 * in src/main/java (PKIUtilPenta): a private key read from a PIN-encrypted PKCS#8 file.
 */
package com.gpki.sdk.bs;

import java.security.PrivateKey;

import com.gpki.GpkiSupport;
import com.gpki.GpkiSupport.Failure;

public class GpkiPRIVATEKEY {

	private PrivateKey key = null;

	public void Read_File(String path, String pin) {
		try {
			key = GpkiSupport.toPrivateKey(GpkiSupport.decryptPrivateKey(GpkiSupport.readFile(path), pin));
		} catch (Failure f) {
			throw new GpkiSDKException(f.getCode(), f.getMessage());
		}
	}

	/** 0 when this key belongs to the certificate's public key, an error code otherwise. */
	public int CheckPair(GpkiCERTIFICATE cert) {
		return GpkiSupport.keyMatches(getPrivateKey(), cert.getX509Certificate()) ? 0 : GpkiSupport.ERR_KEY_PAIR;
	}

	/** Releases the key; a second call does nothing. */
	public void Delete() {
		key = null;
	}

	/** The loaded key, for the other stand-in classes. */
	public PrivateKey getPrivateKey() {
		if (key == null) {
			throw new GpkiSDKException(GpkiSupport.ERR_NOT_LOADED, "no private key loaded (never read or deleted)");
		}
		return key;
	}
}
