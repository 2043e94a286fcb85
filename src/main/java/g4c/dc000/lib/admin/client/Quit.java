/*
 * Command 'quit' that prints a closing message and then ends the whole JVM.
 */
package g4c.dc000.lib.admin.client;

import g4c.dc000.lib.console.Console;

import java.io.PrintStream;

public class Quit
	extends CommandHandler
{
	public String getCommandName()
	{
		return "quit";
	}

	public void printCommandHelp(PrintStream out)
	{
		System.out.println("quits this tool");
	}

	public boolean processCommand(String[] cmd, Console console,
									PrintStream out)
	{
		out.println("Closing Admin console...");
		// Exits with status 1, so the return below is never reached.
		System.exit(1);
		return false;
	}
}
