/*
 * Orders by hashCode, so distinct objects with equal hashes compare as 0.
 */
package g4c.dc000.lib.util;

public class HashCodeComparator implements Comparator {
	public int compare(Object a, Object b) {
		int ha = a.hashCode();
		int hb = b.hashCode();
		
		return (ha == hb ? 0 : (ha > hb ? 1 : -1));
	}
}
