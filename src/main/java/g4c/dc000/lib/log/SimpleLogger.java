/*
 * Appends timestamped lines to a log file whose path is fixed by a makeLogFile overload, which
 * must run before any LogPrintf call. Each LogPrintf call opens the file in append mode, writes
 * the yyyyMMdd:HHmmss stamp with the message text directly after it, ends the line with the
 * platform separator, and closes the file. The three-argument makeLogFile puts the file in a
 * per-day subdirectory, while the other two put the date in the file name. Any failure while
 * writing prints the exception and ends the whole process with exit code -1.
 */
package g4c.dc000.lib.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SimpleLogger {

	/**
	 * Full path of the current log file; it stays null until a makeLogFile call succeeds, and
	 * LogPrintf then fails on new File(null) and exits.
	 */
	String logPath;
	
	/**
	 * The pattern yyyyMMdd always yields eight digits, which the makeLogFile overloads rely on
	 * when they call substring(0,8).
	 */
	public String GetCurrentDate() {
        SimpleDateFormat formatter;
		Date today;
		String dataWithTextFormat=null;
		
		formatter = new SimpleDateFormat ("yyyyMMdd");
		today = new Date();
		try {
			dataWithTextFormat = formatter.format(today);
		} catch (Exception e){
			
		}
		
		return dataWithTextFormat;
	}
	
	/**
	 * Produces the 15-character line prefix (date, colon, 24-hour time with seconds) with no
	 * trailing space, so callers must begin their message with any separator they want.
	 */
	public String GetDateTime() {
		SimpleDateFormat formatter;
		Date today;
		String dataWithTextFormat=null;

		formatter = new SimpleDateFormat ("yyyyMMdd:HHmmss");
		today = new Date();
		try {
			dataWithTextFormat = formatter.format(today);
		} catch (Exception e){
			
		}
		
		return dataWithTextFormat;
	}
	
	/**
	 * The directory is logDir followed by the date and a slash, so logDir must end with a
	 * separator; mkdir makes only that last level and its result is not checked. For example,
	 * logDir "logs/" with codes "A" and "B" gives logs/<date>/AB.log. It returns 0 when the path
	 * was set and -1 only if an exception was thrown.
	 */
	public int makeLogFile(String sercode,String syscode,String logDir) {
		int result;
		String getdate,path=null;
		File pathFile;
		
		try {
			getdate = GetCurrentDate();
				
			path = logDir + getdate + "/";
			pathFile = new File(path);
			pathFile.mkdir();
			logPath = path+sercode+syscode+".log";
			result=0;
		} catch (Exception e){
			result=-1;
		}
		
		return result;
	}
	
	/**
	 * The file goes straight into logDir, named "mapperserver_" plus the eight-digit date, so a
	 * new file starts each day.
	 */
	public int makeLogFile(String logDir) {
		int result;
		String getdate,fname,path;
		File pathFile;
		
		try {
			getdate = GetCurrentDate();
			fname = "mapperserver_"+getdate.substring(0,8);
						
			path = logDir;
			pathFile = new File(path);
			pathFile.mkdir();
			logPath = path+fname+".log";
			result=0;
		} catch (Exception e){
			result=-1;
		}
		
		return result;
	}
	
	/**
	 * Same as the single-argument overload, but the file name begins with systemName instead of a
	 * fixed prefix.
	 */
	public int makeLogFile(String logDir,String systemName) {
		int result;
		String getdate,fname,path;
		File pathFile;
		
		try {
			getdate = GetCurrentDate();
			fname = systemName+"_"+getdate.substring(0,8);
			
			path = logDir;
			pathFile = new File(path);
			pathFile.mkdir();
			logPath = path+fname+".log";
			result=0;
		} catch (Exception e){
			result=-1;
		}
		
		return result;
	}	
		
	/**
	 * The file is reopened and closed on every call, so each line is on disk when the call
	 * returns; the writer uses the platform default charset.
	 */
	public void LogPrintf(String msg) {
		String CurDateTime,lineSeparator;
		File logFile = null;
		OutputStream out = null;
		OutputStreamWriter osw = null;
		
		lineSeparator = System.getProperty("line.separator");
		
		CurDateTime = GetDateTime();
		try {
			
			logFile = new File(logPath);

			if (!logFile.exists()) 
	            logFile.createNewFile();
	
			out = new FileOutputStream(logPath, true);
			osw = new OutputStreamWriter(out);
			osw.write(CurDateTime, 0, CurDateTime.length());
			osw.write(msg, 0, msg.length());
			osw.write(lineSeparator, 0, lineSeparator.length());
			osw.close();
			out.close();
			
		} catch(Exception e) {
	       	// Any failure here, including logPath still being null, ends the JVM and not only this
	       	// logger.
	       	System.out.println("Can't open log file.");
	       	System.out.println(e);
	       	System.exit(-1);
		}
	}
	
	/**
	 * Writes the size and " bytes" after the message; for example, msg "recv " with size 512 gives
	 * "<stamp>recv 512 bytes".
	 */
	public void LogPrintf(String msg,int size) {
		String CurDateTime,lineSeparator;
		File logFile = null;
		OutputStream out = null;
		OutputStreamWriter osw = null;
		
		lineSeparator = System.getProperty("line.separator");
		CurDateTime = GetDateTime();
		try {
			logFile = new File(logPath);

			if (!logFile.exists()) 
	            logFile.createNewFile();
	
			out = new FileOutputStream(logPath, true);
			osw = new OutputStreamWriter(out);
			osw.write(CurDateTime, 0, CurDateTime.length());
			osw.write(msg, 0, msg.length());
			osw.write(String.valueOf(size), 0, String.valueOf(size).length());
			osw.write(" bytes", 0, " bytes".length());
			osw.write(lineSeparator, 0, lineSeparator.length());
			osw.close();
			out.close();
			
		} catch(Exception e) {
	       	System.out.println("Can't open log file.");
	       	System.out.println(e);
	       	System.exit(-1);
		}
	}
	
	/**
	 * body follows msg with nothing between them; a null msg or body throws inside the try and
	 * ends the process.
	 */
	public void LogPrintf(String msg,String body) {
		String CurDateTime,lineSeparator;
		File logFile = null;
		OutputStream out = null;
		OutputStreamWriter osw = null;
		
		lineSeparator = System.getProperty("line.separator");
		CurDateTime = GetDateTime();
		try {
			logFile = new File(logPath);
			
			if (!logFile.exists()) 
	            logFile.createNewFile();
	
			out = new FileOutputStream(logPath, true);
			osw = new OutputStreamWriter(out);
			osw.write(CurDateTime, 0, CurDateTime.length());
			osw.write(msg, 0, msg.length());
			osw.write(body, 0, body.length());
			osw.write(lineSeparator, 0, lineSeparator.length());
			osw.close();
			out.close();
			
		} catch(Exception e) {
	       	System.out.println("Can't open log file.");
	       	System.out.println(e);
	       	System.exit(-1);
		}
	}
}
