// Stand-in for the ISSAC SDK class com.penta.sdk.bs.IssacCERTIFICATES, written from its callers
// (G4CFTPCEncode, G4CFTPCDecode): they only construct it, so it holds nothing.
package com.penta.sdk.bs;

public class IssacCERTIFICATES {

	public IssacCERTIFICATES() {
	}
}
