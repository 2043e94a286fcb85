package g4c.dc000.lib.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The codec behind Netcode. DecodedData and EncodedData are the two sides: "to string" actions
 * fill the other property, "to file" actions write their result to FileName instead (encode to
 * file: DecodedData encoded into the file; decode to file: EncodedData decoded into the file).
 * With MaxFileSize above 0 a longer result is split into FileName.001, FileName.002, ... of at
 * most MaxFileSize bytes each (joined in order they give the result back); FileCnt is the number
 * of files the last "to file" action wrote. Without Overwrite an existing target file is an error
 * and nothing is written. With IntelliCode, decoding UUEncode takes Mode from the begin line and,
 * when FileName is empty, FileName too. Progress is reported to the owner in steps of
 * ProgressStep percent, 100 once the action is done. Base64 is written without line breaks,
 * Quoted-Printable per RFC 2045 (CRLF in the data is a line break; lines of at most 76
 * characters), URL as in application/x-www-form-urlencoded.
 * Netcode is Serializable and keeps this object, so this is Serializable too.
 */
class CNetCode
		implements Serializable
{

	/**
	 * Error codes of this class (not used elsewhere in the package).
	 */
	private static final int ERR_BUSY = 511;
	private static final int ERR_BAD_VALUE = 512;
	private static final int ERR_NO_FILE_NAME = 513;
	private static final int ERR_FILE_EXISTS = 514;
	private static final int ERR_BAD_DATA = 515;

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	CNetCode(Netcode netcode, Object syncObject)
	{
		owner = netcode;
		syncObj = syncObject;
		action = Netcode.netcodeIdle;
		decodedData = new byte[0];
		encodedData = new byte[0];
		fileName = "";
		format = Netcode.fmtUUEncode;
		intelliCode = true;
		maxFileSize = 0;
		mode = "0755";
		overwrite = false;
		progressStep = 1;
		fileCnt = 0;
	}

	void setAction(int i)
			throws NetException
	{
		switch (i)
		{
		case Netcode.netcodeIdle:
			break;
		case Netcode.netcodeDecodeToFile:
			do_DecodeToFile();
			break;
		case Netcode.netcodeEncodeToFile:
			do_EncodeToFile();
			break;
		case Netcode.netcodeDecodeToString:
			do_DecodeToString();
			break;
		case Netcode.netcodeEncodeToString:
			do_EncodeToString();
			break;
		default:
			throw new NetException(ERR_BAD_VALUE, "action " + i);
		}
	}

	void do_DecodeToFile()
			throws NetException
	{
		synchronized (syncObj)
		{
			start(Netcode.netcodeDecodeToFile);
			try
			{
				writeFiles(decode(encodedData));
			} finally
			{
				action = Netcode.netcodeIdle;
			}
			progress(100);
		}
	}

	void do_DecodeToString()
			throws NetException
	{
		synchronized (syncObj)
		{
			start(Netcode.netcodeDecodeToString);
			try
			{
				decodedData = decode(encodedData);
			} finally
			{
				action = Netcode.netcodeIdle;
			}
			progress(100);
		}
	}

	void do_EncodeToFile()
			throws NetException
	{
		synchronized (syncObj)
		{
			start(Netcode.netcodeEncodeToFile);
			try
			{
				writeFiles(encode(decodedData));
			} finally
			{
				action = Netcode.netcodeIdle;
			}
			progress(100);
		}
	}

	void do_EncodeToString()
			throws NetException
	{
		synchronized (syncObj)
		{
			start(Netcode.netcodeEncodeToString);
			try
			{
				encodedData = encode(decodedData);
			} finally
			{
				action = Netcode.netcodeIdle;
			}
			progress(100);
		}
	}

	/**
	 * A listener of the owner may call back while an action runs; a second action then is busy.
	 */
	private void start(int i)
			throws NetException
	{
		if (action != Netcode.netcodeIdle)
			throw new NetException(ERR_BUSY, "action " + action + " is running");
		action = i;
		lastPercent = 0;
	}

	/**
	 * Fires when percent has moved ProgressStep or more since the last event; 100 fires once.
	 */
	private void progress(int percent)
	{
		if (owner == null || lastPercent >= 100)
			return;
		if (percent >= 100 || percent - lastPercent >= progressStep)
		{
			lastPercent = percent;
			owner.fireProgress(percent);
		}
	}

	/**
	 * Progress while converting; stays below 100 until the action is done.
	 */
	private void progress(long done, long total)
	{
		progress((int) Math.min(99L, done * 100L / total));
	}

	private void writeFiles(byte[] data)
			throws NetException
	{
		if (fileName.length() == 0)
			throw new NetException(ERR_NO_FILE_NAME, "no file name");
		int parts = 1;
		if (maxFileSize > 0 && data.length > maxFileSize)
			parts = (int) (((long) data.length + maxFileSize - 1) / maxFileSize);
		File[] files = new File[parts];
		for (int k = 0; k < parts; k++)
		{
			files[k] = new File(parts == 1 ? fileName : fileName + "." + String.format("%03d", k + 1));
			if (!overwrite && files[k].exists())
				throw new NetException(ERR_FILE_EXISTS, "file exists: " + files[k].getPath());
		}
		try
		{
			for (int k = 0; k < parts; k++)
			{
				int offset = k * maxFileSize;
				int length = (parts == 1) ? data.length : Math.min(maxFileSize, data.length - offset);
				OutputStream out = new FileOutputStream(files[k]);
				try
				{
					out.write(data, offset, length);
				} finally
				{
					out.close();
				}
			}
		} catch (IOException e)
		{
			throw new NetException(e);
		}
		fileCnt = parts;
	}

	private byte[] encode(byte[] in)
			throws NetException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length * 4 / 3 + 64);
		switch (format)
		{
		case Netcode.fmtUUEncode:
			encodeUU(in, out);
			break;
		case Netcode.fmtBASE64:
			encodeBase64(in, out);
			break;
		case Netcode.fmtQP:
			encodeQP(in, out);
			break;
		case Netcode.fmtURL:
			encodeURL(in, out);
			break;
		default:
			throw new NetException(ERR_BAD_VALUE, "format " + format);
		}
		return out.toByteArray();
	}

	private byte[] decode(byte[] in)
			throws NetException
	{
		switch (format)
		{
		case Netcode.fmtUUEncode:
			return decodeUU(in);
		case Netcode.fmtBASE64:
			return decodeBase64(in);
		case Netcode.fmtQP:
			return decodeQP(in);
		case Netcode.fmtURL:
			return decodeURL(in);
		default:
			throw new NetException(ERR_BAD_VALUE, "format " + format);
		}
	}

	/**
	 * "begin mode name", lines of up to 45 bytes led by their length, a "`" line and "end".
	 */
	private void encodeUU(byte[] in, ByteArrayOutputStream out)
			throws NetException
	{
		String name = new File(fileName).getName();
		if (name.length() == 0)
			throw new NetException(ERR_NO_FILE_NAME, "UUEncode needs a file name for its begin line");
		writeAscii(out, "begin " + mode + " " + name + "\n");
		for (int i = 0; i < in.length; i += 45)
		{
			int n = Math.min(45, in.length - i);
			out.write(uuChar(n));
			for (int j = 0; j < n; j += 3)
			{
				int b0 = in[i + j] & 0xff;
				int b1 = (j + 1 < n) ? in[i + j + 1] & 0xff : 0;
				int b2 = (j + 2 < n) ? in[i + j + 2] & 0xff : 0;
				out.write(uuChar(b0 >> 2));
				out.write(uuChar(((b0 << 4) | (b1 >> 4)) & 63));
				out.write(uuChar(((b1 << 2) | (b2 >> 6)) & 63));
				out.write(uuChar(b2 & 63));
			}
			out.write('\n');
			progress(i + n, in.length);
		}
		writeAscii(out, "`\nend\n");
	}

	private static int uuChar(int value)
	{
		return (value == 0) ? '`' : value + 32;
	}

	/**
	 * Lines before "begin" are skipped; "end" closes the data. Trailing blanks cut off by mailers
	 * are read as zero bits.
	 */
	private byte[] decodeUU(byte[] in)
			throws NetException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length * 3 / 4);
		String beginMode = null;
		String beginName = null;
		boolean ended = false;
		int pos = 0;
		while (pos < in.length && !ended)
		{
			int eol = pos;
			while (eol < in.length && in[eol] != '\n')
				eol++;
			int end = eol;
			if (end > pos && in[end - 1] == '\r')
				end--;
			String line = new String(in, pos, end - pos, StandardCharsets.ISO_8859_1);
			pos = eol + 1;
			if (beginMode == null)
			{
				if (line.startsWith("begin "))
				{
					int space = line.indexOf(' ', 6);
					if (space < 0 || !isOctal(line.substring(6, space)))
						throw new NetException(ERR_BAD_DATA, "bad begin line: " + line);
					beginMode = line.substring(6, space);
					beginName = line.substring(space + 1);
				}
				continue;
			}
			if (line.trim().equals("end"))
			{
				ended = true;
				continue;
			}
			if (line.length() == 0)
				continue;
			int n = uuValue(line.charAt(0));
			for (int j = 0; j < n; j += 3)
			{
				int c0 = uuValue(line, 1 + j / 3 * 4);
				int c1 = uuValue(line, 2 + j / 3 * 4);
				int c2 = uuValue(line, 3 + j / 3 * 4);
				int c3 = uuValue(line, 4 + j / 3 * 4);
				out.write((c0 << 2) | (c1 >> 4));
				if (j + 1 < n)
					out.write(((c1 << 4) | (c2 >> 2)) & 0xff);
				if (j + 2 < n)
					out.write(((c2 << 6) | c3) & 0xff);
			}
			progress(pos, in.length);
		}
		if (beginMode == null)
			throw new NetException(ERR_BAD_DATA, "no UUEncode begin line");
		if (!ended)
			throw new NetException(ERR_BAD_DATA, "no UUEncode end line");
		if (intelliCode)
		{
			mode = beginMode;
			if (fileName.length() == 0)
				fileName = beginName;
		}
		return out.toByteArray();
	}

	private static int uuValue(String line, int index)
			throws NetException
	{
		return (index < line.length()) ? uuValue(line.charAt(index)) : 0;
	}

	private static int uuValue(char c)
			throws NetException
	{
		if (c < ' ' || c > '`')
			throw new NetException(ERR_BAD_DATA, "bad UUEncode character " + (int) c);
		return (c - ' ') & 63;
	}

	/**
	 * Chunks of whole 3-byte groups, so the pieces join without padding in between.
	 */
	private void encodeBase64(byte[] in, ByteArrayOutputStream out)
	{
		Base64.Encoder encoder = Base64.getEncoder();
		for (int i = 0; i < in.length; i += 192)
		{
			int n = Math.min(192, in.length - i);
			byte[] chunk = new byte[n];
			System.arraycopy(in, i, chunk, 0, n);
			out.write(encoder.encode(chunk), 0, (n + 2) / 3 * 4);
			progress(i + n, in.length);
		}
	}

	/**
	 * Line breaks and blanks are skipped; any other character outside the alphabet is an error.
	 */
	private byte[] decodeBase64(byte[] in)
			throws NetException
	{
		byte[] clean = new byte[in.length];
		int length = 0;
		for (int i = 0; i < in.length; i++)
		{
			byte b = in[i];
			if (b != '\r' && b != '\n' && b != ' ' && b != '\t')
				clean[length++] = b;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(length * 3 / 4);
		Base64.Decoder decoder = Base64.getDecoder();
		try
		{
			for (int i = 0; i < length; i += 256)
			{
				int n = Math.min(256, length - i);
				byte[] chunk = new byte[n];
				System.arraycopy(clean, i, chunk, 0, n);
				byte[] decoded = decoder.decode(chunk);
				out.write(decoded, 0, decoded.length);
				progress(i + n, length);
			}
		} catch (IllegalArgumentException e)
		{
			throw new NetException(ERR_BAD_DATA, "bad Base64 data: " + e.getMessage());
		}
		return out.toByteArray();
	}

	/**
	 * RFC 2045 6.7: CRLF stays a line break, a lone CR or LF is encoded; blanks before a line
	 * break or at the end are encoded; soft line breaks keep lines at 76 characters.
	 */
	private void encodeQP(byte[] in, ByteArrayOutputStream out)
	{
		int lineLength = 0;
		for (int i = 0; i < in.length; i++)
		{
			int b = in[i] & 0xff;
			if (b == '\r' && i + 1 < in.length && in[i + 1] == '\n')
			{
				out.write('\r');
				out.write('\n');
				lineLength = 0;
				i++;
			} else
			{
				boolean literal;
				if (b == ' ' || b == '\t')
					literal = !(i + 1 == in.length || (in[i + 1] == '\r' && i + 2 < in.length && in[i + 2] == '\n'));
				else
					literal = b >= 33 && b <= 126 && b != '=';
				int length = literal ? 1 : 3;
				if (lineLength + length > 75)
				{
					writeAscii(out, "=\r\n");
					lineLength = 0;
				}
				if (literal)
					out.write(b);
				else
					writeHex(out, '=', b);
				lineLength += length;
			}
			progress(i + 1, in.length);
		}
	}

	/**
	 * Soft line breaks are removed, blanks at a line end dropped, a line break becomes CRLF.
	 */
	private byte[] decodeQP(byte[] in)
			throws NetException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length);
		int i = 0;
		while (i < in.length)
		{
			int b = in[i] & 0xff;
			if (b == '=')
			{
				int j = blanksEnd(in, i + 1);
				if (j == in.length || in[j] == '\n')
					i = Math.min(j + 1, in.length);
				else if (in[j] == '\r' && j + 1 < in.length && in[j + 1] == '\n')
					i = j + 2;
				else if (i + 2 < in.length && hexValue(in[i + 1]) >= 0 && hexValue(in[i + 2]) >= 0)
				{
					out.write(hexValue(in[i + 1]) * 16 + hexValue(in[i + 2]));
					i += 3;
				} else
					throw new NetException(ERR_BAD_DATA, "bad Quoted-Printable escape at " + i);
			} else if (b == ' ' || b == '\t')
			{
				int j = blanksEnd(in, i);
				if (!(j == in.length || in[j] == '\n' || (in[j] == '\r' && j + 1 < in.length && in[j + 1] == '\n')))
					out.write(in, i, j - i);
				i = j;
			} else if (b == '\n' || (b == '\r' && i + 1 < in.length && in[i + 1] == '\n'))
			{
				out.write('\r');
				out.write('\n');
				i += (b == '\n') ? 1 : 2;
			} else
			{
				out.write(b);
				i++;
			}
			progress(i, in.length);
		}
		return out.toByteArray();
	}

	private static int blanksEnd(byte[] in, int i)
	{
		while (i < in.length && (in[i] == ' ' || in[i] == '\t'))
			i++;
		return i;
	}

	/**
	 * Letters, digits and ".-*_" stay, a space becomes "+", every other byte "%XX".
	 */
	private void encodeURL(byte[] in, ByteArrayOutputStream out)
	{
		for (int i = 0; i < in.length; i++)
		{
			int b = in[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '.' || b == '-' || b == '*' || b == '_')
				out.write(b);
			else if (b == ' ')
				out.write('+');
			else
				writeHex(out, '%', b);
			progress(i + 1, in.length);
		}
	}

	private byte[] decodeURL(byte[] in)
			throws NetException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length);
		int i = 0;
		while (i < in.length)
		{
			int b = in[i] & 0xff;
			if (b == '%')
			{
				if (i + 2 >= in.length || hexValue(in[i + 1]) < 0 || hexValue(in[i + 2]) < 0)
					throw new NetException(ERR_BAD_DATA, "bad URL escape at " + i);
				out.write(hexValue(in[i + 1]) * 16 + hexValue(in[i + 2]));
				i += 3;
			} else
			{
				out.write(b == '+' ? ' ' : b);
				i++;
			}
			progress(i, in.length);
		}
		return out.toByteArray();
	}

	private static void writeHex(ByteArrayOutputStream out, char escape, int b)
	{
		out.write(escape);
		out.write(HEX[b >> 4]);
		out.write(HEX[b & 15]);
	}

	private static int hexValue(byte b)
	{
		if (b >= '0' && b <= '9')
			return b - '0';
		if (b >= 'A' && b <= 'F')
			return b - 'A' + 10;
		if (b >= 'a' && b <= 'f')
			return b - 'a' + 10;
		return -1;
	}

	private static void writeAscii(ByteArrayOutputStream out, String s)
	{
		for (int i = 0; i < s.length(); i++)
			out.write(s.charAt(i));
	}

	private static boolean isOctal(String s)
	{
		if (s == null || s.length() == 0 || s.length() > 4)
			return false;
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) < '0' || s.charAt(i) > '7')
				return false;
		}
		return true;
	}

	int getAction()
	{
		return action;
	}

	byte[] getDecodedData()
	{
		synchronized (syncObj)
		{
			return decodedData;
		}
	}

	byte[] getEncodedData()
	{
		synchronized (syncObj)
		{
			return encodedData;
		}
	}

	int getFileCnt()
	{
		return fileCnt;
	}

	String getFileName()
	{
		return fileName;
	}

	int getFormat()
	{
		return format;
	}

	int getMaxFileSize()
	{
		return maxFileSize;
	}

	String getMode()
	{
		return mode;
	}

	int getProgressStep()
	{
		return progressStep;
	}

	boolean getIntelliCode()
	{
		return intelliCode;
	}

	boolean getOverwrite()
	{
		return overwrite;
	}

	/**
	 * null is taken as no data.
	 */
	void setDecodedData(byte[] data)
	{
		setDecodedData(data, 0, (data != null) ? data.length : 0);
	}

	void setDecodedData(byte[] data, int offset, int length)
	{
		synchronized (syncObj)
		{
			decodedData = new byte[(data != null) ? length : 0];
			if (data != null)
				System.arraycopy(data, offset, decodedData, 0, length);
		}
	}

	void setEncodedData(byte[] data)
	{
		setEncodedData(data, 0, (data != null) ? data.length : 0);
	}

	void setEncodedData(byte[] data, int offset, int length)
	{
		synchronized (syncObj)
		{
			encodedData = new byte[(data != null) ? length : 0];
			if (data != null)
				System.arraycopy(data, offset, encodedData, 0, length);
		}
	}

	void setFileName(String s)
	{
		synchronized (syncObj)
		{
			fileName = (s == null) ? "" : s;
		}
	}

	/**
	 * 0 UUEncode, 1 Base64, 2 Quoted-Printable, 3 URL.
	 */
	void setFormat(int i)
			throws NetException
	{
		if (i < 0 || i > 3)
			throw new NetException(ERR_BAD_VALUE, "format " + i);
		synchronized (syncObj)
		{
			format = i;
		}
	}

	void setIntelliCode(boolean flag)
	{
		synchronized (syncObj)
		{
			intelliCode = flag;
		}
	}

	/**
	 * 0 means no limit.
	 */
	void setMaxFileSize(int i)
			throws NetException
	{
		if (i < 0)
			throw new NetException(ERR_BAD_VALUE, "max file size " + i);
		synchronized (syncObj)
		{
			maxFileSize = i;
		}
	}

	/**
	 * Octal, one to four digits, as written in the UUEncode begin line.
	 */
	void setMode(String s)
			throws NetException
	{
		if (!isOctal(s))
			throw new NetException(ERR_BAD_VALUE, "mode " + s);
		synchronized (syncObj)
		{
			mode = s;
		}
	}

	void setOverwrite(boolean flag)
	{
		synchronized (syncObj)
		{
			overwrite = flag;
		}
	}

	/**
	 * 1 to 100 percent.
	 */
	void setProgressStep(int i)
			throws NetException
	{
		if (i < 1 || i > 100)
			throw new NetException(ERR_BAD_VALUE, "progress step " + i);
		synchronized (syncObj)
		{
			progressStep = i;
		}
	}

	private Netcode owner;
	private Object syncObj;
	private int action;
	private byte[] decodedData;
	private byte[] encodedData;
	private String fileName;
	int format;
	private boolean intelliCode;
	private int maxFileSize;
	private String mode;
	private boolean overwrite;
	private int progressStep;
	private int fileCnt;
	private int lastPercent;
}
