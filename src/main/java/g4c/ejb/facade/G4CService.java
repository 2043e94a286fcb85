package g4c.ejb.facade;

import java.rmi.RemoteException;

/**
 * The G4C service facade that WebServiceLocator looks up as a web service: one synchronous call
 * that runs the service named by its code and answers its result.
 */
public interface G4CService {

	public String useSyncService(String serviceCode, String senderCode, String receiverCode, String data)
		throws RemoteException;
}
