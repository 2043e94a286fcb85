package g4c.dc000.lib.locator;

import g4c.ejb.facade.G4CService;

/**
 * Given a set of connection info, check whether web service proxy exists there
 */
public class WebServiceVerifiable implements ServiceVerifiable {

	private String webServiceURL;

	public WebServiceVerifiable(String webServiceURL) {
		
			
		this.webServiceURL = webServiceURL; 		
	}
		
	/**
	 * when called, try making a stub for that particular object
	 */
	public void checkServices() throws Exception {
		WebServiceLocator locator = WebServiceLocator.getInstance();
		G4CService service = locator.getWebServiceObject(this.webServiceURL);
		// A real call is made, not just a lookup, so a cached stub for a dead server still fails
		// the check.
		service.useSyncService("A0000", null, null, null);
	}
	
	/**
	 * called after a failed checkServices. Does nothing here.
	 */
	public void followError(Exception exc) {
	}
}
