// Stand-in for the ISSAC SDK class com.penta.sdk.sg.IssacSG, written from its callers
// (G4CFTPCEncode, G4CFTPCDecode): makes and reads signed data, as CMS SignedData (SHA-256 with
// RSA, encapsulated content, signer certificate included, signing time = the given date).
// The handle holds the last signature made or set; the *_File calls take the output first and
// do not touch it.
package com.penta.sdk.sg;

import com.penta.sdk.bs.IssacCERTIFICATE;
import com.penta.sdk.bs.IssacPRIVATEKEY;
import com.penta.sdk.bs.IssacSDKException;
import com.penta.sdk.bs.IssacStandIn;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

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
		IssacStandIn.setCertificate(certificate, signerCertificate(parse(held())));
	}

	/** Puts the signer's certificate of the signed data file inFile into certificate. */
	public void GetSignerCertificate_File(IssacCERTIFICATE certificate, String inFile) {
		IssacStandIn.setCertificate(certificate, signerCertificate(parse(IssacStandIn.readFile(inFile))));
	}

	/** Verifies the signature held with its signer's certificate and returns the signed message. */
	public byte[] GetOriginalMessage() {
		return verifiedContent(parse(held()));
	}

	/**
	 * Verifies the signed data file inFile with its signer's certificate and writes the signed
	 * content to outFile (may be the same file).
	 */
	public void GetOriginalMessage_File(String outFile, String inFile) {
		IssacStandIn.writeFile(outFile, verifiedContent(parse(IssacStandIn.readFile(inFile))));
	}

	private byte[] held() {
		if (signature == null) {
			throw new IssacSDKException(IssacStandIn.ERR_NO_SIGNATURE, "no signature set");
		}
		return signature;
	}

	private static byte[] sign(byte[] message, IssacPRIVATEKEY key, IssacCERTIFICATE certificate, Date time) {
		PrivateKey privateKey = IssacStandIn.privateKeyOf(key);
		X509Certificate cert = IssacStandIn.certificateOf(certificate);
		try {
			AttributeTable signed = new AttributeTable(
					new Attribute(CMSAttributes.signingTime, new DERSet(new Time(time))));
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(IssacStandIn.BC).build())
					.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(signed))
					.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(IssacStandIn.BC).build(privateKey), cert));
			gen.addCertificate(new JcaX509CertificateHolder(cert));
			return gen.generate(new CMSProcessableByteArray(message), true).getEncoded();
		} catch (Exception e) {
			throw new IssacSDKException(IssacStandIn.ERR_SIGN, "cannot make the signature", e);
		}
	}

	private static CMSSignedData parse(byte[] signedData) {
		try {
			CMSSignedData data = new CMSSignedData(signedData);
			if (data.getSignedContent() == null || data.getSignerInfos().size() == 0) {
				throw new IssacSDKException(IssacStandIn.ERR_SIGNED_DATA, "signed data without content or signer");
			}
			return data;
		} catch (IssacSDKException e) {
			throw e;
		} catch (Exception e) {
			throw new IssacSDKException(IssacStandIn.ERR_SIGNED_DATA, "not CMS signed data", e);
		}
	}

	private static X509CertificateHolder signerHolder(CMSSignedData data, SignerInformation signer) {
		@SuppressWarnings("unchecked")
		Collection<X509CertificateHolder> matches = data.getCertificates().getMatches(signer.getSID());
		if (matches.isEmpty()) {
			throw new IssacSDKException(IssacStandIn.ERR_SIGNED_DATA, "the signer's certificate is not in the signed data");
		}
		return matches.iterator().next();
	}

	private static X509Certificate signerCertificate(CMSSignedData data) {
		SignerInformation signer = data.getSignerInfos().getSigners().iterator().next();
		try {
			return new JcaX509CertificateConverter().getCertificate(signerHolder(data, signer));
		} catch (Exception e) {
			throw new IssacSDKException(IssacStandIn.ERR_SIGNED_DATA, "bad signer certificate", e);
		}
	}

	private static byte[] verifiedContent(CMSSignedData data) {
		for (SignerInformation signer : data.getSignerInfos().getSigners()) {
			boolean valid;
			try {
				valid = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(IssacStandIn.BC)
						.build(signerHolder(data, signer)));
			} catch (IssacSDKException e) {
				throw e;
			} catch (Exception e) {
				throw new IssacSDKException(IssacStandIn.ERR_SIGNED_DATA, "the signature cannot be verified", e);
			}
			if (!valid) {
				throw new IssacSDKException(IssacStandIn.ERR_SIGNED_DATA, "the signature is not valid");
			}
		}
		return (byte[]) data.getSignedContent().getContent();
	}
}
