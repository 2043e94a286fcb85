package g4c.dc000.lib.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time strings of the log: the file name's day and the line prefix's time.
 */
public class DateTime {

	private DateTime() {
	}

	/**
	 * Today as "yyMMdd", e.g. "061225".
	 */
	public static String getShortDateString() {
		return new SimpleDateFormat("yyMMdd").format(new Date());
	}

	/**
	 * Now as "HH:mm:ss" (24-hour).
	 */
	public static String getShortTimeString() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}
}
