/*
 * Steps through a fixed array with a cursor that only moves forward until rewind sets it back to
 * zero.
 */
package g4c.dc000.lib.util;

import java.util.NoSuchElementException;

public class ArraySequence implements Sequence {
	private Object[] array;
	private int offset = 0;

	public ArraySequence(Object[] array) {
		this.array = array;
	}

	public boolean hasMoreElements() {
		if (offset < array.length) return true;

		return false;
	}

	public Object nextElement() {
		if (offset >= array.length) throw new NoSuchElementException();			
		
		return array[offset++];
	}
	
	public void rewind() {
		offset = 0;
	}
	
	/**
	 * Total length of the array, not the count of elements left.
	 */
	public int getSize() {
		return array.length;
	}
}
