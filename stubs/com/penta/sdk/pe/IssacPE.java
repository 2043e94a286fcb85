// Stand-in for the ISSAC SDK class com.penta.sdk.pe.IssacPE, written from its callers
// (G4CFTPCEncode, G4CFTPCDecode): enveloped data as CMS EnvelopedData with RSA key transport
// (PKCS#1 v1.5) to the recipient's certificate. The *_File calls take the output first; input
// and output may be the same file.
package com.penta.sdk.pe;

import com.penta.sdk.bs.IssacCERTIFICATE;
import com.penta.sdk.bs.IssacPRIVATEKEY;
import com.penta.sdk.bs.IssacSDKException;
import com.penta.sdk.bs.IssacStandIn;

import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

public class IssacPE {

	public IssacPE() {
	}

	/** Envelopes the message for the certificate's holder with the given cipher. */
	public byte[] Encrypt(byte[] message, IssacCERTIFICATE certificate, int cipher) {
		try {
			CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
			gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(
					IssacStandIn.certificateOf(certificate)).setProvider(IssacStandIn.BC));
			return gen.generate(new CMSProcessableByteArray(message),
					new JceCMSContentEncryptorBuilder(contentCipher(cipher)).setProvider(IssacStandIn.BC).build())
					.getEncoded();
		} catch (IssacSDKException e) {
			throw e;
		} catch (Exception e) {
			throw new IssacSDKException(IssacStandIn.ERR_ENVELOPE, "cannot make the envelope", e);
		}
	}

	/** Envelopes the file inFile into outFile for the certificate's holder. */
	public void Encrypt_File(String outFile, String inFile, IssacCERTIFICATE certificate, int cipher) {
		IssacStandIn.writeFile(outFile, Encrypt(IssacStandIn.readFile(inFile), certificate, cipher));
	}

	/** Opens the envelope with the private key of one of its recipients. */
	public byte[] Decrypt(byte[] envelope, IssacPRIVATEKEY key) {
		PrivateKey privateKey = IssacStandIn.privateKeyOf(key);
		Exception last = null;
		for (RecipientInformation recipient : parse(envelope).getRecipientInfos().getRecipients()) {
			try {
				return recipient.getContent(new JceKeyTransEnvelopedRecipient(privateKey).setProvider(IssacStandIn.BC));
			} catch (Exception e) {
				last = e;
			}
		}
		throw new IssacSDKException(IssacStandIn.ERR_ENVELOPE, "the key opens no recipient of the envelope", last);
	}

	/** Opens the envelope file inFile, addressed to certificate, with its key into outFile. */
	public void Decrypt_File(String outFile, String inFile, IssacCERTIFICATE certificate, IssacPRIVATEKEY key) {
		PrivateKey privateKey = IssacStandIn.privateKeyOf(key);
		CMSEnvelopedData data = parse(IssacStandIn.readFile(inFile));
		RecipientInformation recipient = data.getRecipientInfos().get(
				new JceKeyTransRecipientId(IssacStandIn.certificateOf(certificate)));
		if (recipient == null) {
			throw new IssacSDKException(IssacStandIn.ERR_ENVELOPE, "the envelope is not addressed to the certificate");
		}
		byte[] content;
		try {
			content = recipient.getContent(new JceKeyTransEnvelopedRecipient(privateKey).setProvider(IssacStandIn.BC));
		} catch (Exception e) {
			throw new IssacSDKException(IssacStandIn.ERR_ENVELOPE, "cannot open the envelope", e);
		}
		IssacStandIn.writeFile(outFile, content);
	}

	/**
	 * The content cipher for the SDK's cipher constant. NEAT (989) has no served implementation:
	 * SEED-CBC stands in for it, as for SEED (2).
	 */
	private static ASN1ObjectIdentifier contentCipher(int cipher) {
		if (cipher == 989 || cipher == 2) {
			return CMSAlgorithm.SEED_CBC;
		}
		throw new IssacSDKException(IssacStandIn.ERR_CIPHER, "unsupported cipher " + cipher);
	}

	private static CMSEnvelopedData parse(byte[] envelope) {
		try {
			return new CMSEnvelopedData(envelope);
		} catch (Exception e) {
			throw new IssacSDKException(IssacStandIn.ERR_ENVELOPE, "not CMS enveloped data", e);
		}
	}
}
