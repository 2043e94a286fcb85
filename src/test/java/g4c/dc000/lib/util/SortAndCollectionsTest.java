/*
 * Tests QuickSort with its default and supplied comparators, the blocking Queue, Stack with its
 * iterator, and the ArraySequence and VectorSequence enumerations.
 */
package g4c.dc000.lib.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SortAndCollectionsTest {

	@Test
	public void quickSortsBothWaysWithEachComparator() {
		String[] s = { "b", "C", "a", "D" };
		new QuickSort().sortAscending(s);
		// In the default order upper-case letters come before lower-case ones, as the expected
		// result shows.
		assertEquals("[C, D, a, b]", Arrays.toString(s));
		QuickSort noCase = new QuickSort(new StringComparator(false));
		noCase.sortAscending(s);
		// StringComparator(false) ignores case, judging by this result.
		assertEquals("[a, b, C, D]", Arrays.toString(s));
		noCase.sortDescending(s);
		assertEquals("[D, C, b, a]", Arrays.toString(s));
		Integer[] n = { 5, -3, 12, 0, 7, 5, 1 };
		// An Integer's hash code equals its value, so this sorts numerically, negatives first and
		// duplicates kept.
		QuickSort byHash = new QuickSort(new HashCodeComparator());
		byHash.sortAscending(n);
		assertEquals("[-3, 0, 1, 5, 5, 7, 12]", Arrays.toString(n));
		byHash.sortDescending(n);
		assertEquals("[12, 7, 5, 5, 1, 0, -3]", Arrays.toString(n));
	}

	@Test
	public void queuePullBlocksUntilAnEnqueue() throws Exception {
		Queue q = new Queue();
		assertNull(q.dequeue());
		FutureTask<Object> pull = new FutureTask<Object>(q::pull);
		new Thread(pull).start();
		// Gives the pulling thread time to block on the empty queue; the isDone check relies on
		// this delay.
		Thread.sleep(100);
		assertFalse(pull.isDone());
		q.enqueue("x");
		q.enqueue("y");
		// pull receives the first value enqueued; the timeout keeps a stuck pull from hanging the
		// test.
		assertEquals("x", pull.get(5, TimeUnit.SECONDS));
		assertEquals("y", q.dequeue());
	}

	@Test
	public void stackAndSequences() {
		Stack st = new Stack();
		String a = "a", b = "b";
		st.push(a);
		st.push(b);
		assertEquals(1, st.search(a));
		// search compares by identity: an equal but distinct String gives -1.
		assertEquals(-1, st.search(new String("a")));
		Stack.StackIterator it = st.iterator();
		// The iterator walks from the top down, newest first.
		assertEquals("ba", "" + it.next() + it.next());
		assertFalse(it.hasNext());
		assertEquals(b, st.pop());
		assertEquals(a, st.peek());
		assertEquals(a, st.pop());
		assertThrows(EmptyStackException.class, st::pop);

		ArraySequence as = new ArraySequence(new Object[] { a });
		as.nextElement();
		// nextElement past the end throws; rewind then starts again at the first element.
		assertThrows(NoSuchElementException.class, as::nextElement);
		as.rewind();
		assertEquals(a, as.nextElement());

		Vector v = new Vector();
		VectorSequence vs = new VectorSequence(v);
		assertFalse(vs.hasMoreElements());
		v.add(b); // read live
		assertEquals(b, vs.nextElement());
		vs.rewind();
		assertTrue(vs.hasMoreElements());
		// The size reflects the element added to the vector after the sequence was made.
		assertEquals(1, vs.getSize());
	}
}
