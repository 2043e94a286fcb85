// Stand-in for the ISSAC SDK class com.penta.sdk.bs.IssacPRIVATEKEY, written from its callers
// (G4CFTPCEncode, G4CFTPCDecode, SimpleVerifyCert): a private key read from a PIN-encrypted
// PKCS#8 file.
package com.penta.sdk.bs;

import java.security.PrivateKey;

public class IssacPRIVATEKEY {

	PrivateKey key;

	public IssacPRIVATEKEY() {
	}

	/** Reads a DER PKCS#8 EncryptedPrivateKeyInfo file and decrypts it with the PIN. */
	public void Read_File(String path, String pin) {
		key = IssacStandIn.toPrivateKey(IssacStandIn.readFile(path), pin);
	}

	/** Releases the key; calling it again does nothing. */
	public void Delete() {
		key = null;
	}
}
