// Stand-in for the ISSAC SDK class com.penta.sdk.usr.IssacUSR, written from its caller
// (SimpleVerifyCert): certificate checks against the trusted root CA named by the
// configuration file (key rootCert; a relative path is resolved against the file's folder).
// A check = issued by the trusted certificate, and both within their dates now.
package com.penta.sdk.usr;

import com.penta.sdk.bs.IssacCERTIFICATE;
import com.penta.sdk.bs.IssacPRIVATEKEY;
import com.penta.sdk.bs.IssacSDKException;
import com.penta.sdk.bs.IssacStandIn;

import java.security.cert.X509Certificate;

public class IssacUSR {

	public IssacUSR() {
	}

	/**
	 * Puts the configured root CA certificate into topCert when ownCert chains to it; throws
	 * IssacSDKException (the check's code) when it does not.
	 */
	public void GetTopCert(IssacCERTIFICATE topCert, IssacCERTIFICATE ownCert, String configFile) {
		X509Certificate own = IssacStandIn.certificateOf(ownCert);
		X509Certificate root = IssacStandIn.trustedRoot(configFile);
		int code = IssacStandIn.checkChain(own, root);
		if (code != IssacStandIn.CERT_OK) {
			throw new IssacSDKException(code, "the own certificate does not chain to the configured root CA");
		}
		IssacStandIn.setCertificate(topCert, root);
	}

	/**
	 * Returns 0 when targetCert is issued by trustCert, trustCert is the configured root CA and
	 * both are within their dates; otherwise the reason as a non-zero code. The own certificate
	 * and key must be loaded (the caller's identity), they take no part in the check.
	 */
	public int SimpleVerifyCertificate(IssacCERTIFICATE targetCert, IssacCERTIFICATE trustCert,
			IssacCERTIFICATE ownCert, IssacPRIVATEKEY ownKey, String configFile) {
		X509Certificate target = IssacStandIn.certificateOf(targetCert);
		X509Certificate trust = IssacStandIn.certificateOf(trustCert);
		IssacStandIn.certificateOf(ownCert);
		IssacStandIn.privateKeyOf(ownKey);
		if (!trust.equals(IssacStandIn.trustedRoot(configFile))) {
			return IssacStandIn.CERT_NOT_TRUSTED;
		}
		return IssacStandIn.checkChain(target, trust);
	}
}
