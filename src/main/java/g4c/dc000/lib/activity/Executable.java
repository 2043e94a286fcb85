/*
 * Contract with one no-argument execute method that may throw any Exception.
 */
package g4c.dc000.lib.activity;

public interface Executable
{
	public void execute() throws Exception;
}
