/*
 * Sorts object arrays in place by recursive quicksort. Ordering goes through a pluggable
 * Comparator, by default a case-sensitive StringComparator on toString values.
 */
package g4c.dc000.lib.util;

/**
 * 자바 객체 배열을 이용하여 일반화된 정렬 알고리즘을 구현한다.
 *   
 */
public class QuickSort {
	private Comparator comparator;
	private final static Comparator defaultComparator = new StringComparator();
	
	public QuickSort() {
		this(defaultComparator);
	}
	
	public QuickSort(Comparator comparator) {
		this.comparator = comparator;
	}
	
	private void quickSort(Object[] array, int low, int high, boolean ascending) {
		if ((array == null) || (array.length < 2)) return;
		
		int left = low, right = high;
		// Middle element as pivot. For example, ascending on [c, a, b]: the pivot is a, and right
		// stops at index 1, so c and a swap to give [a, c, b]; then the range [c, b] is sorted,
		// giving [a, b, c].
		Object pivot = array[(low + high) / 2];
		
		do {
			// Descending flips both tests, so elements greater than the pivot end up on the left.
			if (ascending) {
				while ((left < high) && (comparator.compare(pivot, array[left]) > 0)) left++; 
				while ((right > low) && (comparator.compare(pivot, array[right]) < 0)) right--;
			} else {
				while ((left < high) && (comparator.compare(pivot, array[left]) < 0)) left++; 
				while ((right > low) && (comparator.compare(pivot, array[right]) > 0)) right--;
			}
			
			if (left < right) {
				Object temp = array[left];
				array[left] = array[right];
				array[right] = temp;
			}
			
			// Stepping past the swapped positions keeps them from being rechecked and ends the
			// loop once the pointers cross.
			if (left <= right) {
				left++; 
				right--;
			}
		} while (left <= right);
		
		// Recurses into [low, right] and [left, high]; ranges of one element are skipped.
		if (low < right) quickSort(array, low, right, ascending);
		if (left < high) quickSort(array, left, high, ascending);
	}
	
	/**
	 * 오름차순으로 정렬한다.
	 * 
	 * @param array 정렬할 대상 배열
	 */
	public void sortAscending(Object[] array) {
		this.quickSort(array, 0, array.length - 1, true);
	}
	
	/**
	 * 내림차순으로 정렬한다.
	 * 
	 * @param array 정렬할 대상 배열
	 */
	public void sortDescending(Object[] array) {
		this.quickSort(array, 0, array.length - 1, false);
	}
	
	public synchronized void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}
}
