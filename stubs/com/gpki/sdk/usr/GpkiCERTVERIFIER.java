/*
 * Stand-in for the GPKI vendor SDK class com.gpki.sdk.usr.GpkiCERTVERIFIER, written from its
 * caller in src/main/java (PKIUtilPenta), which only ever closes it. The stand-in's certificate
 * checks (GpkiUSR) keep no verifier session, so there is nothing to release.
 */
package com.gpki.sdk.usr;

public class GpkiCERTVERIFIER {

	public void Close() {
	}
}
