/*
 * Holds statusCode and description, which SocketPort.fireConnected sets after construction.
 */
package g4c.dc000.lib.net;

import java.util.EventObject;

public class SocketPortConnectedEvent
   extends EventObject
{
   SocketPortConnectedEvent(Object source)
   {
      super(source);
   }
   public int statusCode = 0;
   public String description = null;
}
