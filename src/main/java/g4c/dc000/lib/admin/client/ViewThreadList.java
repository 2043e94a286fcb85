/*
 * Command 'all' that prints a table of the server's threads from Console.retrieveThreadList, one
 * line per thread with its id, creation time and status, optionally repeated at an interval.
 */
package g4c.dc000.lib.admin.client;

import g4c.dc000.lib.console.Console;
import g4c.dc000.lib.console.ThreadInfo;

import java.io.PrintStream;
import java.util.Date;

public class ViewThreadList
	extends CommandHandler
{

	public String getCommandName()
	{
		return "all";
	}

	public void printCommandHelp(PrintStream out)
	{
		System.out.println("shows all thread information in the server.");
		System.out.println("usage : all [interval] [num]");
	}

	public boolean processCommand(String[] cmd, Console console,
									PrintStream out)
	{
		try
		{

			int delay=0, count=1;

			// The first argument is in seconds and is converted to milliseconds. Missing or
			// non-numeric arguments keep the defaults of no delay and one listing, e.g. 'all 5 3'
			// sleeps 5000 ms before each of three listings.
			try	{delay=Integer.parseInt(cmd[0])*1000;} catch (Exception e) {}
			try	{count=Integer.parseInt(cmd[1]);} catch (Exception e) {}

			for (int k=0 ; k<count ; k++)
			{
			// The sleep comes before every listing, the first included, so a delay also postpones
			// the first table.
			Thread.sleep(delay);
			ThreadInfo[] infos = console.retrieveThreadList();
			out.println("ID     Creation Time          Status");
			out.println("-------------------------------------------------------------");
			if (infos.length==0)
				out.println("no thread is running...");

			for (int i=0 ; i<infos.length ; i++)
			{
				ThreadInfo info = infos[i];
				out.print(info.getThreadId());
				out.print("   ");
				out.print(new Date(info.getCreateTimeMillis()).toLocaleString());
				out.print("   ");
				out.print(info.getStatus());
				out.println("   ");
			}
		out.println("-------------------------------------------------------------");
			}
			return true;
		}// end try
		catch (Exception e)
		{
			out.println("Fail to retrieving thread info");
			return false;
		}
	}
}
