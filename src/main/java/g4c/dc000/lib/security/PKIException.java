package g4c.dc000.lib.security;

/**
 * Failure of a PKI call. The two-argument form carries the SDK's return code and its detail text.
 */
public class PKIException extends Exception {

	public PKIException(String message) {
		super(message);
	}

	public PKIException(String code, String detail) {
		super(code + " : " + detail);
	}
}
