/*
 * Keeps a list of SimpleSocketDaemonEventListener objects and delivers connected and disconnected
 * events to them synchronously, on the calling thread and in the order they were added. Each
 * notify method builds one event holding the connection id, and two of them also copy the code and
 * message of a NetException. The same event object is passed to every listener.
 */
package g4c.dc000.lib.net;

import java.util.Enumeration;
import java.util.Vector;

public class SimpleSocketDaemonEventProducer {
	
	/**
	 * Vector synchronizes each add and remove. A listener added twice is called twice, and remove
	 * drops only its first entry.
	 */
	Vector listeners = new Vector();
	

  public void addSimpleSocketDaemonEventListener(SimpleSocketDaemonEventListener l) {
	  listeners.add(l);
  }
  public void removeSimpleSocketDaemonEventListener(SimpleSocketDaemonEventListener l) {
	  listeners.remove(l);
  }

  /**
   * Used to notify connected().
   */
  public void notifyConnectedEventFired(Object source ,int connectionid) {
  	SocketDaemonConnectedEvent event = new SocketDaemonConnectedEvent(source);
  	event.connectionId = connectionid;
  	// A listener that throws stops delivery to the listeners after it, and the exception reaches
  	// the daemon code that fired the event.
  	Enumeration list = listeners.elements();
  	while (list.hasMoreElements()) {
  		SimpleSocketDaemonEventListener listener = (SimpleSocketDaemonEventListener)list.nextElement();
  		listener.connected(event);
  	}
  }
  

  /**
   * netException must be non-null; its code and message fill statusCode and description.
   */
  public void notifyConnectedEventFired(Object source ,int connectionid, NetException netException) {
  	SocketDaemonConnectedEvent event = new SocketDaemonConnectedEvent(this);
  	
  	event.connectionId = connectionid;
  	event.statusCode = netException.getCode();
  	event.description = netException.getMessage();
  	
  	Enumeration list = listeners.elements();
  	while (list.hasMoreElements()) {
  		SimpleSocketDaemonEventListener listener = (SimpleSocketDaemonEventListener)list.nextElement();
  		listener.connected(event);
  	}
  }

  /**
   * Used to notify disconnected().
   */
  public void notifyDisconnectedEventFired(Object source ,int connectionid) {
  	SocketDaemonDisconnectedEvent event = new SocketDaemonDisconnectedEvent(source);
  	event.connectionId = connectionid;
  	Enumeration list = listeners.elements();
  	while (list.hasMoreElements()) {
  		SimpleSocketDaemonEventListener listener = (SimpleSocketDaemonEventListener)list.nextElement();
  		listener.disconnected(event);
  	}
  }
  

  public void notifyDisconnectedEventFired(Object source ,int connectionid, NetException netException) {
  	SocketDaemonDisconnectedEvent event = new SocketDaemonDisconnectedEvent(this);
  	
  	event.connectionId = connectionid;
  	event.statusCode = netException.getCode();
  	event.description = netException.getMessage();
  	
  	Enumeration list = listeners.elements();
  	while (list.hasMoreElements()) {
  		SimpleSocketDaemonEventListener listener = (SimpleSocketDaemonEventListener)list.nextElement();
  		listener.disconnected(event);
  	}
  }


}
