/*
 * Keeps listeners in a Vector and passes one shared event, with this producer as source, to each
 * in order.
 */
package g4c.dc000.lib.event;

import java.util.Enumeration;
import java.util.Vector;

public class GAISEventProducer {

  Vector listeners = new Vector();

  public void addGAISEventListener(GAISEventListener listener) {

    // Duplicates are kept, so a listener added twice is called twice; remove drops only the first
    // match.
    listeners.add(listener);

  }

  public void removeGAISEventListener(GAISEventListener listener) {

    listeners.remove(listener);

  }

  public void notifyGAISEventFired() {

    // Built with the one-argument constructor, so its type is 0.
    GAISEvent event = new GAISEvent(this);
    // 타입 파라미터가 없는 Enumeration에서 Object로 받음
    Enumeration enumeration = listeners.elements();
    while (enumeration.hasMoreElements()) {
      GAISEventListener listener = (GAISEventListener) enumeration.nextElement();
      listener.GAISEventFired(event);
    }

  }

}
