package g4c.dc000.lib.locator;

import g4c.dc000.lib.error.ChainedException;

/**
 * Failure of a service locator; wraps the exception of the lookup (NamingException,
 * ClassCastException...).
 */
public class ServiceLocatorException extends ChainedException {

	public ServiceLocatorException(Exception e) {
		super(e);
	}

	public Exception getException() {
		return (Exception) getCause();
	}
}
