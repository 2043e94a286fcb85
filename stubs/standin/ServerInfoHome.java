/*
 * Stand-in: a remote EJB home interface of the application server stand-in's own
 * (standin.AppServer deploys it); not part of the project's code.
 */
package standin;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;

public interface ServerInfoHome extends EJBHome {

	/** The provider URL of the server the home is deployed on. */
	String getServerURL() throws RemoteException;
}
