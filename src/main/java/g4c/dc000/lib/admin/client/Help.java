/*
 * Supplies the 'help' name and description; ServerConsole answers 'help' itself before searching
 * handlers, so this processCommand is never reached from there.
 */
package g4c.dc000.lib.admin.client;

import g4c.dc000.lib.console.Console;

import java.io.PrintStream;

public class Help
	extends CommandHandler
{
	public String getCommandName()
	{
		return "help";
	}

	public void printCommandHelp(PrintStream out)
	{
		System.out.println("displays this screen");
	}

	public boolean processCommand(String[] cmd, Console console,
									PrintStream out)
	{
		return false;
	}
}
