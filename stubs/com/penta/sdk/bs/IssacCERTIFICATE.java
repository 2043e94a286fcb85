// Stand-in for the ISSAC SDK class com.penta.sdk.bs.IssacCERTIFICATE, written from its callers
// (G4CFTPCEncode, G4CFTPCDecode, SimpleVerifyCert): an X.509 certificate read from a DER file.
package com.penta.sdk.bs;

import java.security.cert.X509Certificate;

public class IssacCERTIFICATE {

	X509Certificate cert;

	public IssacCERTIFICATE() {
	}

	/** Reads a DER X.509 certificate file; replaces what the object held. */
	public void Read_File(String path) {
		cert = IssacStandIn.toCertificate(IssacStandIn.readFile(path));
	}

	/** Releases the certificate; calling it again does nothing. */
	public void Delete() {
		cert = null;
	}
}
