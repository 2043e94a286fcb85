/*
 * Holds the connectionId that SocketDaemon.fireReadyToSend reports to the listener.
 */
package g4c.dc000.lib.net;

import java.util.EventObject;

public class SocketDaemonReadyToSendEvent
   extends EventObject
{
   SocketDaemonReadyToSendEvent(Object source)
   {
      super(source);
   }
   public int connectionId = 0;
}
