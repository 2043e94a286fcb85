package g4c.dc000.lib.locator;

/**
 * A throw from checkServices counts as lost service and leads to followError.
 */
public interface ServiceVerifiable {

	/**
	 * when called, try making a stub for that particular object
	 */
	public void checkServices() throws Exception;
	/**
	 * when receiving an error upon finding the service, re-initialize any parameters,
	 * the service depends on.
	 */
	public void followError(Exception exc);
}
