/*
 * QuickSort's ordering contract: the sign of the result orders a against b.
 */
package g4c.dc000.lib.util;

public interface Comparator {
	public int compare(Object a, Object b);
}
