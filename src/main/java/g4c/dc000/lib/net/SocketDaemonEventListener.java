/*
 * Declares one callback per SocketDaemon event kind; one listener instance receives all six, and
 * SocketDaemon catches any Throwable they throw.
 */
package g4c.dc000.lib.net;

import java.util.EventListener;

public interface SocketDaemonEventListener
   extends EventListener
{
   public void connected(SocketDaemonConnectedEvent evt);
   public void connectionRequest(SocketDaemonConnectionRequestEvent evt);
   public void dataIn(SocketDaemonDataInEvent evt);
   public void disconnected(SocketDaemonDisconnectedEvent evt);
   public void error(SocketDaemonErrorEvent evt);
   public void readyToSend(SocketDaemonReadyToSendEvent evt);
}
