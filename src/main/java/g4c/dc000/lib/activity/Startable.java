/*
 * Contract pairing start and stop, each of which may throw any Exception.
 */
package g4c.dc000.lib.activity;

public interface Startable
{
	public void start() throws Exception;
	public void stop() throws Exception;
}
