/*
 * Contract with one no-argument initialize method that may throw any Exception.
 */
package g4c.dc000.lib.activity;

public interface Initializable
{
	public void initialize() throws Exception;
}
