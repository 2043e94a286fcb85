/*
 * Callbacks the daemon invokes when a connection id is registered or freed.
 */
package g4c.dc000.lib.net;

import java.util.EventListener;

public interface SimpleSocketDaemonEventListener extends EventListener{
	
	public void connected(SocketDaemonConnectedEvent event);
	public void disconnected(SocketDaemonDisconnectedEvent event);

}
