package g4c.dc000.lib.admin.client;

import g4c.dc000.lib.console.Console;

import java.io.PrintStream;

public class KillThread
	extends CommandHandler
{
	public String getCommandName()
	{
		return "kill";
	}

	public void printCommandHelp(PrintStream out)
	{
		System.out.println("Stops specified thread");
	}

	public boolean processCommand(String[] cmd, Console console,
									PrintStream out)
	{
		// The thread id is the first argument. With none, cmd[0] throws, and ServerConsole
		// prints that error.
		out.println("try to kill thread "+cmd[0]);

		try
		{
			console.killThread(cmd[0]);
		}
		catch (Exception e)
		{
			out.println("killing thread FAILED");
			// Any failure from killThread prints a message and returns false.
			return false;
		}
		out.println("thrad "+cmd[0]+" is killed");

		return true;
	}
}
