/*
 * Base for console commands: ServerConsole matches getCommandName against the first typed word and
 * passes the remaining words to processCommand.
 */
package g4c.dc000.lib.admin.client;

import g4c.dc000.lib.console.Console;

import java.io.PrintStream;

public abstract class CommandHandler
{
	public abstract String getCommandName();
	public abstract boolean processCommand(String[] args, Console console,
											PrintStream out);
	public abstract void printCommandHelp(PrintStream out);

}
