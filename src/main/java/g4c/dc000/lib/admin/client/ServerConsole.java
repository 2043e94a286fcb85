/*
 * Interactive admin shell. run connects a Console under the given name, then loops forever: it
 * reads a line from standard input, splits it into words and dispatches the first word to the
 * matching CommandHandler in the static handlers list. The handlers are registered once in the
 * static block, which also records the longest command name so the command list lines up. The loop
 * ends only through System.exit, either when the connection fails or from the quit handler.
 */
package g4c.dc000.lib.admin.client;

import g4c.dc000.lib.console.Console;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServerConsole
{
	Console console = null;

	final static String toolName = "Server Admin";
	final static String helpCommand = "help";

	String[] previousCommand = null;

	public void run(String name)
	{
		String[] command = null;
		BufferedReader in = null;

		// If the Console cannot be created, the program ends with status 1 before any prompt is
		// shown.
		try
		{
			in = new BufferedReader(new InputStreamReader(System.in));
			console = new Console(name);
		}
		catch (Exception e)
		{
			System.out.println("[Error] while connecting to server!");
			System.out.println("[Error] check server is running.");
			System.exit(1);
	    }

		System.out.println("G4C Server administration console started");
		System.out.println("for help, type 'help'.");
		System.out.println("-----------------------------------------------------");

		while (true)
		{
			command = readCommand(in);
			// '!' replays the whole previous command and drops any words typed after it; if there
			// was no previous command, the resulting null makes the loop print the command list.
			if (command != null && command.length > 0 && command[0].equals("!"))
				command = previousCommand;

			if (command != null)
				executeCommand(command);
			else
				printAvailableCommands();

			// Storing the replayed command keeps a repeated '!' running the same command.
			previousCommand = command;
		}
	}

	String[] readCommand(BufferedReader in)
	{
		System.out.print(toolName+" > ");
		String[] cmd = null;

		try
		{
			int i=0;
			String cmdLine = in.readLine();
			// End of input is taken as "quit". Blank or whitespace-only lines return null, which
			// makes the caller print the command list.
			if (cmdLine == null)
				cmdLine = "quit";
			if (cmdLine != null
					&& (new StringTokenizer(cmdLine).countTokens()!=0))
			{
				cmd = new String[new StringTokenizer(cmdLine).countTokens()];
				StringTokenizer st = new StringTokenizer(cmdLine);
				while (st.hasMoreTokens())
					cmd[i++]=st.nextToken();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			cmd = null;
	    }

		return cmd;
	}

	void executeCommand(String[] cmd)
	{
		// 'help' is answered here and never reaches the Help handler. 'help all' prints only that
		// handler's description, and 'help' with an unknown name prints nothing.
		if (cmd[0].equals(helpCommand))	// "help" command is special
		{
			if (cmd.length == 1)
				printAvailableCommands();
			else
			{
				for (int i = 0; i < handlers.size(); i++)
				{
					CommandHandler handler = (CommandHandler)handlers.elementAt(i);
					if (handler.getCommandName().equals(cmd[1]))
						handler.printCommandHelp(System.out);
				}
			}
			return;
		}

		for (int i = 0; i < handlers.size(); i++)
		{
			CommandHandler handler = (CommandHandler)handlers.elementAt(i);

			// find handler for user's command, call it
			if (handler.getCommandName().equals(cmd[0]))
			{
				// allocate arguments for command handler
				// append all tokens of cmd[] excepts cmd[0] to argument array
				String[] cmdArgs = new String[cmd.length-1];
				// The arguments are the words after the command name, e.g. 'kill 12' gives the
				// handler ['12'].
				for (int j = 0; j < cmdArgs.length; j++)
					cmdArgs[j] = cmd[j+1];

				// Handler exceptions are printed, so one failing command does not end the loop.
				try
				{
					System.out.println();
					handler.processCommand(cmdArgs, console, System.out);
					System.out.println();
				}
				catch (Exception e)
				{
					System.out.println("[Error] " + e);
				}

				return;
			}
		}// end for

		// unknown command
		printAvailableCommands();
	}

	// constructor
	public ServerConsole()
	{
	}

	void printAvailableCommands()
	{
		for (int i = 0; i < handlers.size(); i++)
		{
			CommandHandler handler = (CommandHandler)handlers.elementAt(i);
			System.out.print("\t"+handler.getCommandName());

			// Pads each name to the length of the longest one, e.g. 'all' gets five spaces to line
			// up with 'shutdown'.
			for (int j = handler.getCommandName().length(); j < maxNameLen; j++)
				System.out.print(" ");

			System.out.print(" - ");
			handler.printCommandHelp(System.out);
		}

		System.out.println("! : Redo previous command");
		System.out.println();
	}

	// main
	public static void main(String[] args)
	{
		ServerConsole console = new ServerConsole();
		// The server name is taken from the first program argument.
		console.run(args[0]);
	}

	static Vector handlers = new Vector();

	static int maxNameLen;

	// static invitializatoin block
	static
	{
		// This order sets both the listing order and the match order; the first handler whose name
		// equals the command wins.
		handlers.addElement(new StartServer());
		handlers.addElement(new ShutDownServer());
		handlers.addElement(new KillThread());
		handlers.addElement(new ViewThreadList());
		handlers.addElement(new Help());
		handlers.addElement(new Quit());

		maxNameLen = 0;
		for (int i = 0; i < handlers.size(); i++)
		{
			CommandHandler handler = (CommandHandler)handlers.elementAt(i);
			int cmdNameLen = handler.getCommandName().length();
			if (cmdNameLen > maxNameLen)
				maxNameLen = cmdNameLen;
		}
	}

}
