/*
 * FIFO queue over a Vector. pull blocks until enqueue adds an item, while dequeue and peek return
 * null when the queue is empty.
 */
package g4c.dc000.lib.util;

import java.util.Vector;

public class Queue {
	private Vector v;
	
	/**
	 * 기본 생성자
	 */
	public Queue() {
		v = new Vector();
	}
	
	public Queue(int size) {
		v = new Vector(size);
	}
	
	public synchronized Object dequeue() {
		if ( this.isEmpty() )
			return null;
		Object o = v.firstElement();
		v.removeElementAt(0);
		return o;
	}
	
	public synchronized void enqueue(Object o) {
		v.addElement(o);
		// Wakes one waiting pull; each call adds one item, so one waiter is enough.
		notify();
	}
	
	public synchronized Object pull() {
		while( this.isEmpty() )
			try
			{
				// Interrupts are swallowed and the loop waits again, so pull returns only once an
				// item is present.
				wait();
			}
			catch( InterruptedException e ) {}
		return dequeue();
	}
	
	public int size() {
		return v.size();
	}
	
	public boolean isEmpty() {
		if ( v.size() < 1 )
			return true;
		else
			return false;
	}
	
	public Object peek() {
		if (isEmpty())
			return null;
		return v.elementAt(0);
	}
	
	
}
