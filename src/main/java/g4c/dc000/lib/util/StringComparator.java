/*
 * Compares the toString values of two objects lexically. The default constructor is
 * case-sensitive; the other option lowercases both strings first.
 */
package g4c.dc000.lib.util;

public class StringComparator implements Comparator {
	private boolean caseSensitive;
	
	public StringComparator() {
		this(true);
	}
	
	public StringComparator(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
	
	public boolean isCaseSensitive() {
		return this.caseSensitive;
	}
	
	public int compare(Object a, Object b) {
		if (caseSensitive)
		{
			return a.toString().compareTo(b.toString());
		}
		else
		{
			return a.toString().toLowerCase().compareTo(b.toString().toLowerCase());
		}
	}
}
