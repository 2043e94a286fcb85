/*
 * Holds the accept flag that SocketDaemon.fireConnectionRequest passes to the listener.
 */
package g4c.dc000.lib.net;

import java.util.EventObject;

public class SocketDaemonConnectionRequestEvent
   extends EventObject
{
   SocketDaemonConnectionRequestEvent(Object source)
   {
      super(source);
   }
   public boolean accept = false;
}
