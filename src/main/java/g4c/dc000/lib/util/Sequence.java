/*
 * Enumeration that can restart from its first element and report its total size.
 */
package g4c.dc000.lib.util;

import java.util.Enumeration;

public interface Sequence extends Enumeration {
	public void rewind();
	public int getSize();
}
