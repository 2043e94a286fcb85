/*
 * Pairs a numeric error code with its message text.
 */
package g4c.dc000.lib.net;

public class ErrorDescriptor
{

	int code;
	String message;

	ErrorDescriptor(int i, String s)
	{
		code = i;
		message = s;
	}
}
