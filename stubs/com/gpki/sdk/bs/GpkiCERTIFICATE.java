/*
 * Stand-in for the GPKI vendor SDK class com.gpki.sdk.bs.GpkiCERTIFICATE, written from its callers
 * in src/main/java (PKIUtilPenta): an X.509 certificate read from a DER file or from memory.
 */
package com.gpki.sdk.bs;

import java.security.cert.X509Certificate;

import com.gpki.GpkiSupport;
import com.gpki.GpkiSupport.Failure;

public class GpkiCERTIFICATE {

	private X509Certificate cert = null;

	public void Read_File(String path) {
		try {
			cert = GpkiSupport.toCertificate(GpkiSupport.readFile(path));
		} catch (Failure f) {
			throw new GpkiSDKException(f.getCode(), f.getMessage());
		}
	}

	public void Read_Memory(byte[] der) {
		try {
			cert = GpkiSupport.toCertificate(der);
		} catch (Failure f) {
			throw new GpkiSDKException(f.getCode(), f.getMessage());
		}
	}

	/** Releases the certificate; a second call does nothing. */
	public void Delete() {
		cert = null;
	}

	/** The loaded certificate, for the other stand-in classes. */
	public X509Certificate getX509Certificate() {
		if (cert == null) {
			throw new GpkiSDKException(GpkiSupport.ERR_NOT_LOADED, "no certificate loaded (never read or deleted)");
		}
		return cert;
	}
}
