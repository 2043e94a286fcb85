/*
 * Event with a source, an error code (default 0) and a description (default null).
 */
package g4c.dc000.lib.net;

import java.util.EventObject;

public class SocketPortErrorEvent
   extends EventObject
{
   SocketPortErrorEvent(Object source)
   {
      super(source);
   }
   public int errorCode = 0;
   public String description = null;
}
