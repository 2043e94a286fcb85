/*
 * Holds a connection's received bytes and EOL flag, set by SocketDaemon.fireDataIn.
 */
package g4c.dc000.lib.net;

import java.util.EventObject;

public class SocketDaemonDataInEvent
   extends EventObject
{
   SocketDaemonDataInEvent(Object source)
   {
      super(source);
   }
   public int connectionId = 0;
   public byte[] text = null;
   public boolean EOL = false;
}
