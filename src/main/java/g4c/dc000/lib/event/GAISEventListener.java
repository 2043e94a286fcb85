/*
 * Callback that GAISEventProducer calls once per notification.
 */
package g4c.dc000.lib.event;

import java.util.EventListener;

public interface GAISEventListener extends EventListener {

  public void GAISEventFired(GAISEvent _GAISEvent);

}
