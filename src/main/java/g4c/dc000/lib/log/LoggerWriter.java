package g4c.dc000.lib.log;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;
import g4c.dc000.lib.error.ChainedThrowable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * <p>First, this is a Writer for g4c Enterprise applications including
 * <code>Logger</code>. This Writer class is to write messages to a log file
 * for any debugging, logging or work flow control purposes.</p>
 * 
 * <p>This class uses the config entry "com.lib.logger.dir" for the logging
 * directory. A log file will be created automatically every day with this
 * name: (dir/)yymmdd.gais.log. If the file cannot be opened, the log is
 * printed into System.out.</p>
 * 
 * <p>When using this class, each line is prefixed automatically before being
 * printed into a file. The format will be :
 * type(S: System/D: developer debugging/Q: query to database/W: warning/
 * E: in Exception/I: normal Information) + HH:MM:SS + One blank +
 * real message.</p>
 * 
 */
public abstract class LoggerWriter {
	/** PrintWriter */
	private static PrintWriter writer = null;

	/** message printing locker for multi-threading */
	private static final Object lock = new Object();

	/** Date string (yymmdd) */
	private static String today = null;

	/** boolean for whether message is newlined by println */
	private static boolean newLined = true;

	// message type for print
	public final static int SYS = 0;

	/**
	 * Each mode value selects both its own ...trace config flag in isPrintMode and its prefix
	 * letter in printTime: SYS S, ERR E, WARN W, INFO I, DEBUG D, DBWRAP Q.
	 */
	public final static int ERR = 1;

	public final static int WARN = 2;

	public final static int INFO = 3;

	public final static int DEBUG = 4;

	public final static int DBWRAP = 5;

	/** type of this printer */
	private int mode;

	/** System Dependent Line Separator */
	private static String lineSeparator =
		System.getProperty("line.separator");

	/** Config Handler */
	private static ConfigHandler conf = null;

	static {
		// Shared by all instances. It is read on every print to decide whether the mode is
		// enabled, and on each new day for the log directory.
		conf = ConfigManager.getInstance().getConfigHandler("default");
	}

	/**
	 *  Constructs an instance of <code>LoggerWriter</code> class.
	 */
	public LoggerWriter() {
	}

	/**
	 * init for print mode
	 * @param	mode	type of trace. (SYS/ERR/WARN/INFO/DEBUG/DBWRAP)
	 */
	public LoggerWriter(int mode) {
		// mode is fixed per instance. An instance made with the no-argument constructor keeps 0,
		// which is SYS.
		this.mode = mode;
		// checkDate changes static state shared by all instances, so it always runs under lock.
		synchronized (lock) {
			checkDate();
		}
	}

	/**
	 * checks current date and opens a new log file (writer) when the day
	 * has changed.
	 */
	private static void checkDate() {
		String day = DateTime.getShortDateString();
		// On the same day the open writer is kept. The first call finds today null and always
		// opens a file.
		if (day.equals(today))
			return;
		try {
			if (writer != null) {
				try {
					// Close errors are ignored, and the old day's writer is dropped either way.
					writer.close();
				} catch (Exception e) {
				}
				writer = null;
			}
			// today is set before opening. If opening fails, the System.out fallback stays for the
			// rest of the day instead of being retried on each line.
			today = day; //update today.
			String logname = today + ".gais.log";
			String directory = conf.getConfig("com.lib.logger.dir");
			// The path is <dir>/<day>.gais.log.
			String path = directory + '/' + logname;
			File file = new File(path);
			if (file.exists() != true) {
				file.createNewFile();
			}

			String filename = file.getAbsolutePath();
			// Append mode, so a restart on the same day adds to the existing file instead of
			// truncating it.
			FileWriter fw = new FileWriter(filename, true);
			// Autoflush comes from config. With it off, output stays buffered until flush, the
			// next day change or finalize.
			writer =
				new PrintWriter(
					new BufferedWriter(fw),
					conf.getBoolean("com.lgeds.jdf.logger.autoflush"));
		} catch (Exception e) {
			// Any failure, such as a missing directory, falls back to System.out with autoflush
			// on, and the reason is written first. Its close on the next day only flushes, so
			// System.out stays open.
			writer =
				new PrintWriter(
					new BufferedWriter(new OutputStreamWriter(System.out)),
					true) {
					public void close() {
						flush();
					}
				};
			writer.println(
				"Can't open log file : " + e.getMessage());
			writer.println("Log will be printed into System.out");
		}
	}
	/**
	 * when program finishes, flush log file.
	 */
	public void finalize() {
		try {
			if (writer != null)
				writer.flush();
		} catch (Exception e) {
		}
	}

	/** 
	 * Flushes the stream. 
	 */
	public void flush() {
		// The mode flag applies here too, so flush on a disabled mode leaves the shared writer
		// untouched.
		if (isPrintMode()) {
			writer.flush();
		}
	}

	/** 
	 * changes info into formatted string. This method will be implemented 
	 * in inherited class.
	 * @param	source	object that needs formatting
	 */
	protected abstract String getPrefixInfo(Object source);

	/**
	 * checks message type and print mode state.
	 */
	private boolean isPrintMode() {
		// Defaults to printing. A mode outside 0..5 leaves this true; a flag missing from the
		// settings reads false.
		boolean isPrintable = true;
		try {
			switch (mode) {
				case SYS :
					isPrintable =
						conf.getBoolean("com.lgeds.jdf.logger.sys.trace");
					break;
				case ERR :
					isPrintable =
						conf.getBoolean("com.lgeds.jdf.logger.err.trace");
					break;
				case WARN :
					isPrintable =
						conf.getBoolean("com.lgeds.jdf.logger.warn.trace");
					break;
				case INFO :
					isPrintable =
						conf.getBoolean("com.lgeds.jdf.logger.info.trace");
					break;
				case DEBUG :
					isPrintable =
						conf.getBoolean("com.lgeds.jdf.logger.debug.trace");
					break;
				case DBWRAP :
					isPrintable =
						conf.getBoolean("com.lgeds.jdf.logger.dbwrap.trace");
					break;

			}
		} catch (Exception e) {
		}
		return isPrintable;
	}

	//
	// method override : refer to PrintWriter. 
	//
	public void print(char[] x) {
		// Checked before taking the lock, so disabled modes never wait for it.
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			// The prefix goes only at the start of a line. newLined is static, so it tracks the
			// shared file, not this instance.
			if (newLined) {
				printTime();
			}
			writer.print(x);
			newLined = false;
		}
	}
	public void print(char x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.print(x);
			newLined = false;
		}
	}
	public void print(double x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.print(x);
			newLined = false;
		}
	}
	public void print(float x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.print(x);
			newLined = false;
		}
	}
	public void print(int x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.print(x);
			newLined = false;
		}
	}
	public void print(long x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.print(x);
			newLined = false;
		}
	}
	public void print(Object x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			// Throwables are written as stack traces rather than toString. ChainedThrowable uses
			// its own printStackTrace overload.
			if (x instanceof ChainedThrowable)
				((ChainedThrowable) x).printStackTrace(writer);
			else if (x instanceof Throwable)
				((Throwable) x).printStackTrace(writer);
			else
				writer.print(x);
			newLined = false;
		}
	}
	public void print(Object p, Object x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			// Here p is formatted by getPrefixInfo, while println(p, x) prints p unformatted on
			// its own line.
			writer.print(getPrefixInfo(p));
			writer.print(x);
			newLined = false;
		}
	}
	public void print(String x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.print(x);
			newLined = false;
		}
	}
	public void print(boolean x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.print(x);
			newLined = false;
		}
	}

	//println override. 
	public void println() {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			// A bare println at the start of a line still writes a prefix, giving a line with only
			// type and time.
			if (newLined) {
				printTime();
			}
			writer.println();
			newLined = true;
		}
	}
	public void println(char[] x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.println(x);
			newLined = true;
		}
	}
	public void println(char x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.println(x);
			newLined = true;
		}
	}
	public void println(double x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.println(x);
			newLined = true;
		}
	}
	public void println(float x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.println(x);
			newLined = true;
		}
	}
	public void println(int x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.println(x);
			newLined = true;
		}
	}
	public void println(long x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.println(x);
			newLined = true;
		}
	}
	public void println(Object x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			if (x instanceof ChainedThrowable)
				((ChainedThrowable) x).printStackTrace(writer);
			else if (x instanceof Throwable)
				((Throwable) x).printStackTrace(writer);
			else
				writer.println(x);
			newLined = true;
		}
	}
	public void println(Object p, Object x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.println(p);
			if (x instanceof ChainedThrowable)
				((ChainedThrowable) x).printStackTrace(writer);
			else if (x instanceof Throwable)
				((Throwable) x).printStackTrace(writer);
			else
				writer.println(x);
			newLined = true;
		}
	}
	public void println(String x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.println(x);
			newLined = true;
		}
	}
	public void println(boolean x) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.println(x);
			newLined = true;
		}
	}

	private void printTime() {
		// The day is checked only when a line starts, so a line begun before midnight finishes in
		// the old file.
		checkDate();
		// A mode outside 0..5 writes a blank in place of the type letter.
		char serverty = ' ';
		switch (mode) {
			case SYS :
				serverty = 'S';
				break;
			case ERR :
				serverty = 'E';
				break;
			case WARN :
				serverty = 'W';
				break;
			case INFO :
				serverty = 'I';
				break;
			case DEBUG :
				serverty = 'D';
				break;
			case DBWRAP :
				serverty = 'Q';
				break;
		}
		// The prefix is type letter, time and one blank, e.g. 'E', the time string, then ' '.
		writer.write(
			serverty
				+ DateTime.getShortTimeString()
				+ ' ');
	}

	//
	// write override : refer to PrintWriter.
	// 
	/**
	 * Writes the contents of the buffer
	 */
	public void write(char[] buf) {
		// A null buf throws NullPointerException here, before the mode check.
		write(buf, 0, buf.length);
	}
	/**
	 * Writes the contents of the buffer
	 */
	public void write(char[] buf, int off, int len) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.write(buf, off, len);
			newLined = false;
		}
	}
	/**
	 * Writes a single character
	 */
	public void write(int c) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.write(c);
			newLined = false;
		}
	}
	/**
	 * Writes a string
	 */
	public void write(String s) {
		// A null s throws NullPointerException here, before the mode check.
		write(s, 0, s.length());
	}
	/**
	 * Writes a portion of a string
	 */
	public void write(String s, int off, int len) {
		if (isPrintMode() == false)
			return;
		synchronized (lock) {
			if (newLined) {
				printTime();
			}
			writer.write(s, off, len);
			newLined = false;
		}
	}
}
