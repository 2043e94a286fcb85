/*
 * Holds received bytes and the EOL flag, which SocketPort.fireDataIn sets after construction.
 */
package g4c.dc000.lib.net;

import java.util.EventObject;

public class SocketPortDataInEvent
   extends EventObject
{
   SocketPortDataInEvent(Object source)
   {
      super(source);
   }
   public byte[] text = null;
   public boolean EOL = false;
}
