/*
 * Command 'start' that is registered and listed but does nothing: it prints that it is unavailable
 * and returns false.
 */
package g4c.dc000.lib.admin.client;

import g4c.dc000.lib.console.Console;

import java.io.PrintStream;

public class StartServer
	extends CommandHandler
{
	public String getCommandName()
	{
		return "start";
	}

	public void printCommandHelp(PrintStream out)
	{
		System.out.println("not available command.");
	}

	public boolean processCommand(String[] cmd, Console console,
									PrintStream out)
	{
		out.println("not available command.");
		return false;
	}
}
