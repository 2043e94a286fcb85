/*
 * Stand-in: a local EJB home interface of the application server stand-in's own
 * (standin.AppServer deploys it); not part of the project's code.
 */
package standin;

import javax.ejb.EJBLocalHome;

public interface ServerInfoLocalHome extends EJBLocalHome {

	/** The provider URL of the server the home is deployed on. */
	String getServerURL();
}
