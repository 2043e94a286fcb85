/*
 * Contract with one no-argument dispose method declaring no checked exceptions.
 */
package g4c.dc000.lib.activity;

public interface Disposable
{
	void dispose();
}
