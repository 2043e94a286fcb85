package g4c.dc000.lib.net;

import java.util.EventObject;

/**
 * Built by fireReadyToSend; it carries only its source.
 */
public class SocketPortReadyToSendEvent
   extends EventObject
{
   SocketPortReadyToSendEvent(Object source)
   {
      super(source);
   }
}
