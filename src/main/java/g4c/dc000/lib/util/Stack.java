/*
 * LIFO stack of doubly linked items. push and pop keep a size counter in step, and an iterator
 * walks from top to bottom.
 */
package g4c.dc000.lib.util;

import java.util.EmptyStackException;

public class Stack {
	private int size = 0;
	private StackItem top = null;

	public boolean empty() {
		if (size() == 0) return true;

		return false;
	}

	public Stack.StackIterator iterator() {
		return new StackIterator(top);
	}

	public Object peek() throws EmptyStackException {
		if (empty()) throw new EmptyStackException();
			
		return top.object;
	}

	public Object pop() throws EmptyStackException {
		if (empty()) throw new EmptyStackException();

		Object obj = top.object;
		// Unlinks the old top from the new top, so the stack no longer references the removed
		// item.
		top = top.previous;

		if (top != null) top.next = null;

		size--;

		return obj;
	}

	public void push(Object object) {
		StackItem item = new StackItem();
		item.previous = top;
		item.next = null;
		item.object = object;

		if (top != null) top.next = item;

		top = item;

		size++;
	}

	/**
	 * Compares by identity, not equals. The top is 0, the item below it is 1, and -1 means absent.
	 */
	public int search(Object object) {
		int idx = 0;

		StackItem item = top;

		while (item != null) {
			if (item.object == object) return idx;

			item = item.previous;
			idx++;
		}
		
		return -1;
	}

	public int size() {
		return size;
	}

	private class StackItem {
		StackItem next = null;
		StackItem previous = null;

		Object object = null;
	}

	public class StackIterator {
		/**
		 * Starts at the top as it was when the iterator was created and follows previous links;
		 * next returns null past the bottom.
		 */
		StackItem current = null;

		protected StackIterator(StackItem top) {
			current = top;
		}

		public boolean hasNext() {
			if (current != null) return true;

			return false;
		}

		public Object next() {
			if (current != null)
			{
				Object obj = current.object;
				current = current.previous;
				return obj;
			}
			else
			{
				return null;
			}
		}
		
		public Object remove() throws IllegalStateException {
			return null;
		}
	}
}
