/*
 * Holds connectionId, statusCode and description, which SocketDaemon.fireConnected sets after
 * construction.
 */
package g4c.dc000.lib.net;

import java.util.EventObject;

public class SocketDaemonConnectedEvent
   extends EventObject
{
   SocketDaemonConnectedEvent(Object source)
   {
      super(source);
   }
   public int connectionId = 0;
   public int statusCode = 0;
   public String description = null;
}
