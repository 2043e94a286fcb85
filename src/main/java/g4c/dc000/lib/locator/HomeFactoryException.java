package g4c.dc000.lib.locator;

import g4c.dc000.lib.error.ChainedException;

/**
 * Failure of an EJB home factory; wraps the exception of the lookup or the narrow.
 */
public class HomeFactoryException extends ChainedException {

	public HomeFactoryException(Exception e) {
		super(e);
	}
}
