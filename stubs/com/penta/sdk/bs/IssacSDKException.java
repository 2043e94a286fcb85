// Stand-in for the ISSAC SDK class com.penta.sdk.bs.IssacSDKException, written from its callers
// (G4CFTPCEncode, G4CFTPCDecode, SimpleVerifyCert). Unchecked: the callers catch it around calls
// that declare no checked exception.
package com.penta.sdk.bs;

public class IssacSDKException extends RuntimeException {

	private final int code;

	public IssacSDKException(int code, String message) {
		super(message + " (code " + code + ")");
		this.code = code;
	}

	public IssacSDKException(int code, String message, Throwable cause) {
		super(message + " (code " + code + "): " + cause, cause);
		this.code = code;
	}

	/** The SDK's error code. */
	public int returnedValue() {
		return code;
	}
}
