/*
 * Event holding a source and an int type, which stays 0 with the one-argument constructor.
 */
package g4c.dc000.lib.event;

import java.util.EventObject;

public class GAISEvent extends EventObject {

  private int eventType;

  // Constructor

  public GAISEvent(Object source) {

    super(source);

  }

  // Constructor

  public GAISEvent(Object source, int eventType) {

    super(source);
    this.eventType = eventType;

  }

}
