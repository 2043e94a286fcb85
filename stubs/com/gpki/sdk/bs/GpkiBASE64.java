/*
 * Stand-in for the GPKI vendor SDK class com.gpki.sdk.bs.GpkiBASE64, written from its callers in
 * src/main/java (PKIUtilPenta, CommonUtility). Not vendor code: java.util.Base64 through GpkiSupport.
 */
package com.gpki.sdk.bs;

import com.gpki.GpkiSupport;
import com.gpki.GpkiSupport.Failure;

public class GpkiBASE64 {

	/** Base64 text of data, without line breaks. */
	public String Encode(byte[] data) {
		try {
			return GpkiSupport.base64Encode(data);
		} catch (Failure f) {
			throw new GpkiSDKException(f.getCode(), f.getMessage());
		}
	}

	/** The bytes of Base64 text (line breaks allowed). */
	public byte[] Decode(String text) {
		try {
			return GpkiSupport.base64Decode(text);
		} catch (Failure f) {
			throw new GpkiSDKException(f.getCode(), f.getMessage());
		}
	}
}
