/*
 * Contract pairing suspend and resume, neither declaring any checked exception.
 */
package g4c.dc000.lib.activity;

public interface Suspendable
{
	public void suspend();
	public void resume();
}
