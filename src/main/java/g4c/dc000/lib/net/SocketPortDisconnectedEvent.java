/*
 * Holds statusCode and description, which SocketPort.fireDisconnected sets after construction.
 */
package g4c.dc000.lib.net;

import java.util.EventObject;

public class SocketPortDisconnectedEvent
   extends EventObject
{
   SocketPortDisconnectedEvent(Object source)
   {
      super(source);
   }
   public int statusCode = 0;
   public String description = null;
}
