package g4c.dc000.lib.net;

import java.util.EventListener;

/**
 * A SocketPort holds one of these; exceptions thrown from its methods are caught and discarded.
 */
public interface SocketPortEventListener
   extends EventListener
{
   public void connected(SocketPortConnectedEvent evt);
   public void dataIn(SocketPortDataInEvent evt);
   public void disconnected(SocketPortDisconnectedEvent evt);
   public void error(SocketPortErrorEvent evt);
   public void readyToSend(SocketPortReadyToSendEvent evt);
}
