/*
 * Stand-in for the GPKI vendor SDK class com.gpki.sdk.bs.GpkiSDKException, written from its
 * callers in src/main/java (PKIUtilPenta, CommonUtility). Unchecked: the callers use the Gpki*
 * methods where no checked exception is declared.
 */
package com.gpki.sdk.bs;

public class GpkiSDKException extends RuntimeException {

	private final int code;

	public GpkiSDKException(int code, String message) {
		super("[" + code + "] " + message);
		this.code = code;
	}

	/** The error code of the failed call. */
	public int returnedValue() {
		return code;
	}
}
