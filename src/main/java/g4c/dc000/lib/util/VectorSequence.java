/*
 * Steps a cursor through a Vector, reading its current size on each call, so elements added beyond
 * the cursor are still reached; rewind resets the cursor.
 */
package g4c.dc000.lib.util;

import java.util.NoSuchElementException;
import java.util.Vector;

public class VectorSequence {
	private Vector vector;
	private int offset = 0;

	public VectorSequence(Vector vector) {
		this.vector = vector;
	}

	public boolean hasMoreElements() {
		if (offset < vector.size()) return true;

		return false;
	}

	public Object nextElement() {
		if (offset >= vector.size()) throw new NoSuchElementException();			

		return vector.elementAt(offset++);
	}
	
	public void rewind() {
		offset = 0;
	}
	
	public int getSize() {
		return vector.size();
	}
}
