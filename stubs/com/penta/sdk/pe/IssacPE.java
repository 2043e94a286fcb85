// Stand-in for the ISSAC SDK class com.penta.sdk.pe.IssacPE, written from its callers
// (G4CFTPCEncode, G4CFTPCDecode): enveloped data as CMS EnvelopedData with RSA key transport
// (PKCS#1 v1.5) to the recipient's certificate, through com.gpki.GpkiSupport. The *_File calls
// take the output first; input and output may be the same file.
package com.penta.sdk.pe;

import com.gpki.GpkiSupport;
import com.penta.sdk.bs.IssacCERTIFICATE;
import com.penta.sdk.bs.IssacPRIVATEKEY;
import com.penta.sdk.bs.IssacSDKException;
import com.penta.sdk.bs.IssacStandIn;

public class IssacPE {

	public IssacPE() {
	}

	/**
	 * Envelopes the message for the certificate's holder with the given cipher. NEAT (989) has no
	 * served implementation: SEED-CBC stands in for it, as for SEED (2).
	 */
	public byte[] Encrypt(byte[] message, IssacCERTIFICATE certificate, int cipher) {
		if (cipher != 989 && cipher != 2) {
			throw new IssacSDKException(IssacStandIn.ERR_CIPHER, "unsupported cipher " + cipher);
		}
		return IssacStandIn.gpki(IssacStandIn.ERR_ENVELOPE,
				() -> GpkiSupport.envelope(message, IssacStandIn.certificateOf(certificate), false));
	}

	/** Envelopes the file inFile into outFile for the certificate's holder. */
	public void Encrypt_File(String outFile, String inFile, IssacCERTIFICATE certificate, int cipher) {
		IssacStandIn.writeFile(outFile, Encrypt(IssacStandIn.readFile(inFile), certificate, cipher));
	}

	/** Opens the envelope with the private key of one of its recipients. */
	public byte[] Decrypt(byte[] envelope, IssacPRIVATEKEY key) {
		return IssacStandIn.gpki(IssacStandIn.ERR_ENVELOPE,
				() -> GpkiSupport.openEnvelope(envelope, IssacStandIn.privateKeyOf(key), null));
	}

	/** Opens the envelope file inFile, addressed to certificate, with its key into outFile. */
	public void Decrypt_File(String outFile, String inFile, IssacCERTIFICATE certificate, IssacPRIVATEKEY key) {
		byte[] envelope = IssacStandIn.readFile(inFile);
		IssacStandIn.writeFile(outFile, IssacStandIn.gpki(IssacStandIn.ERR_ENVELOPE, () -> GpkiSupport.openEnvelope(envelope,
				IssacStandIn.privateKeyOf(key), IssacStandIn.certificateOf(certificate))));
	}
}
