/*
 * Stand-in for the GPKI vendor SDK class com.gpki.sdk.usr.GpkiUSR, written from its caller in
 * src/main/java (PKIUtilPenta): the certificate check against the root CA of a configuration
 * file, through GpkiSupport.
 */
package com.gpki.sdk.usr;

import java.util.Collections;

import com.gpki.GpkiSupport;
import com.gpki.GpkiSupport.Failure;
import com.gpki.sdk.bs.GpkiCERTIFICATE;
import com.gpki.sdk.bs.GpkiPRIVATEKEY;

public class GpkiUSR {

	/**
	 * 0 when cert chains to the root named in confFile (directly or through rootCA) and every
	 * certificate on the way is valid now; an error code otherwise. ownCert and ownKey identify
	 * the caller to a validation server; the check here is local and does not use them.
	 */
	public int SimpleVerifyCertificate(GpkiCERTIFICATE cert, GpkiCERTIFICATE rootCA, GpkiCERTIFICATE ownCert,
			GpkiPRIVATEKEY ownKey, String confFile) {
		try {
			GpkiSupport.checkCertificate(confFile, cert.getX509Certificate(),
					Collections.singletonList(rootCA.getX509Certificate()));
			return 0;
		} catch (Failure f) {
			return f.getCode();
		}
	}
}
