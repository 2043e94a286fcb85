package g4c.dc000.lib.log;

/**
 * One LoggerWriter per message type, all writing to the daily log file (see LoggerWriter):
 * <code>Logger.err.println(e)</code>, <code>Logger.debug.println(this, "message")</code>.
 */
public class Logger extends LoggerWriter {

	public static final LoggerWriter sys = new Logger(SYS);

	public static final LoggerWriter err = new Logger(ERR);

	public static final LoggerWriter warn = new Logger(WARN);

	public static final LoggerWriter info = new Logger(INFO);

	public static final LoggerWriter debug = new Logger(DEBUG);

	public static final LoggerWriter dbwrap = new Logger(DBWRAP);

	private Logger(int mode) {
		super(mode);
	}

	/**
	 * The source of a message is shown by its class name, e.g. "[AuthSocketPool] ".
	 */
	protected String getPrefixInfo(Object source) {
		if (source == null)
			return "";
		String name = source.getClass().getName();
		return "[" + name.substring(name.lastIndexOf('.') + 1) + "] ";
	}
}
