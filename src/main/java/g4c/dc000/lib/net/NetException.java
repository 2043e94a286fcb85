/*
 * Maps a numeric error code to a readable message and carries both. Every constructor builds its
 * message through describe, so each message starts with "[code] " and the table text. A wrapped
 * Throwable always gets code IO_ERROR. Codes 511 to 515 are the ones CNetCode throws.
 */
package g4c.dc000.lib.net;

/**
 * Error of the socket classes. Each error has a numeric code; the code table below gives the
 * message of the codes the net package throws. 0 is not an error code: events report 0 for "OK".
 */
public class NetException extends Exception
{

	/** Code of a wrapped I/O or other exception. */
	public static final int IO_ERROR = 1;

	/**
	 * describe searches this table from the start, so if a code were listed twice only its first
	 * entry would be used.
	 */
	private static final ErrorDescriptor[] errors = {
		new ErrorDescriptor(IO_ERROR, "I/O error"),
		new ErrorDescriptor(100, "Cannot change the remote port while connected"),
		new ErrorDescriptor(101, "Cannot change the remote host while connected"),
		new ErrorDescriptor(104, "Already connected"),
		new ErrorDescriptor(105, "Already listening"),
		new ErrorDescriptor(106, "Cannot change the local port while connected"),
		new ErrorDescriptor(107, "Cannot change the local address while listening"),
		new ErrorDescriptor(118, "Firewall error"),
		new ErrorDescriptor(127, "Bad connection id"),
		new ErrorDescriptor(135, "Would block: data not completely sent"),
		new ErrorDescriptor(201, "Timeout"),
		new ErrorDescriptor(501, "Cannot change the firewall type while connected"),
		new ErrorDescriptor(502, "Cannot change the firewall host while connected"),
		new ErrorDescriptor(503, "Cannot change the firewall port while connected"),
		new ErrorDescriptor(504, "Cannot change the firewall user while connected"),
		new ErrorDescriptor(505, "Cannot change the firewall password while connected"),
		new ErrorDescriptor(506, "Cannot change the firewall settings while connected"),
		new ErrorDescriptor(507, "Cannot change the firewall data while connected"),
		new ErrorDescriptor(508, "Bad answer from the firewall"),
		new ErrorDescriptor(511, "Codec busy"),
		new ErrorDescriptor(512, "Bad codec property value"),
		new ErrorDescriptor(513, "No file name"),
		new ErrorDescriptor(514, "File exists"),
		new ErrorDescriptor(515, "Bad encoded data"),
		new ErrorDescriptor(600, "No event queue available"),
		new ErrorDescriptor(1105, "Already connecting"),
		new ErrorDescriptor(1117, "Not connected"),
		new ErrorDescriptor(1119, "Cannot change the local address while connected")
	};

	private int code;

	public NetException(int code)
	{
		this(code, null);
	}

	public NetException(int code, String message)
	{
		// A detail follows the table text after ": ". For example, (514, "file exists: a.txt")
		// gives "[514] File exists: file exists: a.txt", while a null detail gives just "[514]
		// File exists".
		super(message == null ? describe(code) : describe(code) + ": " + message);
		this.code = code;
	}

	public NetException(Throwable cause)
	{
		// The cause's toString() is put into the message, and the cause itself stays reachable
		// through getCause().
		super(describe(IO_ERROR) + ": " + cause, cause);
		this.code = IO_ERROR;
	}

	public int getCode()
	{
		return code;
	}

	private static String describe(int code)
	{
		for (int i = 0; i < errors.length; i++) {
			if (errors[i].code == code)
				return "[" + code + "] " + errors[i].message;
		}
		// A code missing from the table still gets a message, e.g. 999 gives "[999] Error 999".
		return "[" + code + "] Error " + code;
	}
}
