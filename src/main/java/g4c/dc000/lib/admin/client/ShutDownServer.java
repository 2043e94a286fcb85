/*
 * Command 'shutdown' that asks the connected server to stop through Console.stopServer, reports
 * the outcome on the given stream, and returns true only if no exception came back.
 */
package g4c.dc000.lib.admin.client;

import g4c.dc000.lib.console.Console;

import java.io.PrintStream;

public class ShutDownServer
	extends CommandHandler
{
	public String getCommandName()
	{
		return "shutdown";
	}

	public void printCommandHelp(PrintStream out)
	{
		System.out.println("shuts down the connected server");
	}

	public boolean processCommand(String[] cmd, Console console, PrintStream out)
	{
		out.println("trying to stop server.");
		try
		{
			// A failure from stopServer prints a message and returns false.
			console.stopServer();
		}
		catch (Exception e)
		{
			out.println("stopping server FAILED");
			return false;
		}

		out.println("server stopped.");
		return true;
	}
}
