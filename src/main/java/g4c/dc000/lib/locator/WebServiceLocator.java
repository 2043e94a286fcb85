package g4c.dc000.lib.locator;

import g4c.ejb.facade.G4CService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * A class that provides singleton Web Service location services. This class
 * can be used from client programs <em>and</em> EJBs. The programmer should
 * use this class to get access to web service objects and thereby not have
 * to deal with JNDI operations.<br><br>
 *
 */

public class WebServiceLocator {

	private InitialContext ic;
	private Map cache;

	private static WebServiceLocator me;
	private static WebServiceLocatorVerifier serviceLocatorVerifier;
	/** WebService Reference Class */
    static Class g4cServiceClass;



	static {
		try {
			// Built once at class load. If construction fails, the error is only printed and
			// getInstance returns null from then on.
			me = new WebServiceLocator();
		} catch (ServiceLocatorException se) {
			System.err.println(se);
			se.printStackTrace(System.err);
		}
	}

	private WebServiceLocator() throws ServiceLocatorException {

		try {
			Properties props = new Properties();
			props.put("java.naming.factory.initial","weblogic.soap.http.SoapInitialContextFactory");
			// G4CService is loaded by name once. A missing class surfaces as NoClassDefFoundError,
			// an Error, which the catch clauses below do not catch.
			if (g4cServiceClass == null) {
	            try {
	                g4cServiceClass =
	                    Class.forName("g4c.ejb.facade.G4CService");
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.lang.NoClassDefFoundError(e.getMessage());
				}
			}

			// The SOAP context is told which service interface lookups must return.
			props.put("weblogic.soap.wsdl.interface",g4cServiceClass.getName());
			ic = new InitialContext(props);

			cache = Collections.synchronizedMap(new HashMap());
		} catch (NamingException ne) {
			throw new ServiceLocatorException(ne);
		} catch (Exception e) {
			throw new ServiceLocatorException(e);
		}
	}

	public static WebServiceLocator getInstance() {
		return me;
	}
    /**
     * set service verification by a given class
     * example: when an implementer class has functionality to ping its server,
     * the loss of that ping is judged as a loss of service
     */
    public static void setVerifier(int verificationFrequencyMinutes,
								   ServiceVerifiable appSpecificObj){
    	// Only the first call creates a verifier. Later calls are ignored, even with other
    	// arguments.
    	if (serviceLocatorVerifier == null) {
    		serviceLocatorVerifier = new WebServiceLocatorVerifier(verificationFrequencyMinutes,
										   appSpecificObj);
		}
    }

	//G4CService Specific Call Type
	public G4CService getWebServiceObject(String webSerivceURL)
		throws ServiceLocatorException {
		G4CService service = null;
		try {
			// Cached by URL. A hit is returned without contacting the service, so an entry stays
			// until cleanCache runs.
			service = (G4CService) cache.get(webSerivceURL);
			if (service == null) {
				service = (G4CService)ic.lookup(webSerivceURL);
				cache.put(webSerivceURL, service);
			}
		} catch (NamingException ne) {
			ne.printStackTrace();
			throw new ServiceLocatorException(ne);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceLocatorException(e);
		}
		return service;
	}

	public void cleanCache() {
		// The verifier calls this after a failed check, so the next getWebServiceObject looks
		// every URL up again.
		cache.clear();
	}
}
