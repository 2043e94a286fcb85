// Stand-in for the ISSAC SDK class com.penta.sdk.bs.IssacPATHS, written from its caller
// (G4CFTPCDecode): it only constructs it, so it holds nothing.
package com.penta.sdk.bs;

public class IssacPATHS {

	public IssacPATHS() {
	}
}
