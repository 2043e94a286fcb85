// Stand-in for the ISSAC SDK class com.penta.sdk.sg.IssacSG, written from its callers
// (G4CFTPCEncode, G4CFTPCDecode): makes and reads signed data, as CMS SignedData (SHA-256 with
// RSA, encapsulated content, signer certificate included, signing time = the given date), through
// com.gpki.GpkiSupport.
// The handle holds the last signature made or set; the *_File calls take the output first and
// do not touch it.
package com.penta.sdk.sg;

import com.gpki.GpkiSupport;
import com.penta.sdk.bs.IssacCERTIFICATE;
import com.penta.sdk.bs.IssacPRIVATEKEY;
import com.penta.sdk.bs.IssacSDKException;
import com.penta.sdk.bs.IssacStandIn;

import java.security.cert.X509Certificate;
import java.util.Date;

public class IssacSG {

	private byte[] signature;

	public IssacSG() {
	}

	/** Signs the message; the signed data is then given by getSignature(). */
	public void MakeSignature(byte[] message, IssacPRIVATEKEY key, IssacCERTIFICATE certificate, Date time) {
		signature = sign(message, key, certificate, time);
	}

	/** Signs the file inFile into the signed data file outFile (may be the same file). */
	public void MakeSignature_File(String outFile, String inFile, IssacPRIVATEKEY key, IssacCERTIFICATE certificate, Date time) {
		IssacStandIn.writeFile(outFile, sign(IssacStandIn.readFile(inFile), key, certificate, time));
	}

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signedData) {
		signature = signedData;
	}

	/** Puts the signer's certificate of the signature held into certificate. */
	public void GetSignerCertificate(IssacCERTIFICATE certificate) {
		IssacStandIn.setCertificate(certificate, signerCertificate(held()));
	}

	/** Puts the signer's certificate of the signed data file inFile into certificate. */
	public void GetSignerCertificate_File(IssacCERTIFICATE certificate, String inFile) {
		IssacStandIn.setCertificate(certificate, signerCertificate(IssacStandIn.readFile(inFile)));
	}

	/** Verifies the signature held with its signer's certificate and returns the signed message. */
	public byte[] GetOriginalMessage() {
		return verifiedContent(held());
	}

	/**
	 * Verifies the signed data file inFile with its signer's certificate and writes the signed
	 * content to outFile (may be the same file).
	 */
	public void GetOriginalMessage_File(String outFile, String inFile) {
		IssacStandIn.writeFile(outFile, verifiedContent(IssacStandIn.readFile(inFile)));
	}

	private byte[] held() {
		if (signature == null) {
			throw new IssacSDKException(IssacStandIn.ERR_NO_SIGNATURE, "no signature set");
		}
		return signature;
	}

	private static byte[] sign(byte[] message, IssacPRIVATEKEY key, IssacCERTIFICATE certificate, Date time) {
		return IssacStandIn.gpki(IssacStandIn.ERR_SIGN, () -> GpkiSupport.sign(message, IssacStandIn.privateKeyOf(key),
				IssacStandIn.certificateOf(certificate), time));
	}

	private static X509Certificate signerCertificate(byte[] signedData) {
		return IssacStandIn.gpki(IssacStandIn.ERR_SIGNED_DATA, () -> GpkiSupport.signerCertificate(signedData));
	}

	private static byte[] verifiedContent(byte[] signedData) {
		return IssacStandIn.gpki(IssacStandIn.ERR_SIGNED_DATA, () -> {
			GpkiSupport.verifySigned(signedData);
			return GpkiSupport.signedContent(signedData);
		});
	}
}
