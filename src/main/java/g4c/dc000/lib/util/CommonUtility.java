/*
 * Static helpers for MD5 hashing, timestamp strings, conversion between a long and bytes,
 * in-memory ZIP with a single entry, Base64 through the GPKI library, and reading a whole file
 * into memory. getMessageFromSignedData chains two of them: stored bytes are unzipped, then a
 * signature object yields the signed message.
 */
package g4c.dc000.lib.util;

import com.gpki.sdk.bs.GpkiBASE64;
import com.gpki.sdk.sg.GpkiSG;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class CommonUtility {
	private final static String HASH_ALGORITHM = "MD5";

	private final static int BUFFER = 2048;
	
	/**
	 * Shared by every hash and Base64 call, and created once in the static block.
	 */
	private static GpkiBASE64 base64 = null;
	
	static {
		base64 = new GpkiBASE64();
	}
	
	public static String getHashCode(byte[] data) {
		String hash = "";
		try {
			MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
			md.update(data);
			byte[] messDigest = md.digest();
			// The digest bytes are Base64-encoded; if the algorithm is missing, the result stays
			// the empty string.
			hash = base64.Encode(messDigest);
		} catch (NoSuchAlgorithmException ex) {
	        	System.out.println("Fatal Error : " + ex.toString());
		}
		return hash;
	}

	public static String getHashCode(String filename) throws Exception {
		return getHashCode(getFileBinaryData(filename));
	}

	public static String[] getDatetime(Date datetime) {
		String[] ret = new String[6];

		Calendar cal = Calendar.getInstance();
		
		// A null date leaves the calendar at the current time.
		if (datetime != null) cal.setTime(datetime);

		ret[0] = new Integer(cal.get(Calendar.YEAR)).toString();
		// Calendar months count from 0, so the first month is reported as 1.
		ret[1] = new Integer(cal.get(Calendar.MONTH) + 1).toString();
		ret[2] = new Integer(cal.get(Calendar.DATE)).toString();
		ret[3] = new Integer(cal.get(Calendar.HOUR_OF_DAY)).toString();
		ret[4] = new Integer(cal.get(Calendar.MINUTE)).toString();
		ret[5] = new Integer(cal.get(Calendar.SECOND)).toString();

		for (int i = 0; i < ret.length; i++) {
			// Pads one-digit parts, so minute 5 gives "05"; the year is padded only if it has a
			// single digit.
			if (ret[i].length() == 1) ret[i] = "0" + ret[i];
		}

		return ret;
	}
	
	public static String getDatetimeString(Date datetime) {
		StringBuffer buf = new StringBuffer();
		
		String[] date = getDatetime(datetime);
			
		// Joins the parts with no separators, in the order year, month, day, hour, minute, second.
		for (int i = 0; i < date.length; i++) {
			buf.append(date[i]);
		}
		
		return buf.toString();
	}
	
	public static byte[] getBytesFromLong(long data) {
		byte[] bytes = new byte[8];
		int movedBits = 0;

		for (int i = 0; i < bytes.length; i++) {
			// Big-endian: i = 0 shifts by 56 and keeps the highest byte, so 258 gives zeros
			// followed by 1 and 2 in the last two bytes.
			movedBits = 8 * (7 - i);

			bytes[i] = (byte)((data >>> movedBits) & 0x00000000000000FF);
		}

		return bytes;
	}
	
	public static long getLongFromBytes(byte[] bytes) {
		long ret = 0;
		int movedBits = 0;
		int temp = 0;

		for (int i = 0; i < 8; i++) {
			movedBits = 8 * (7 - i);

			// Turns a signed byte into 0..255, so -1 becomes 255. Only the first 8 bytes are read,
			// so the input needs at least 8. The top byte shifted by 56 restores the sign, so
			// getBytesFromLong round-trips.
			temp = (bytes[i] >= 0 ? (int)bytes[i] : (256 + bytes[i]));

			ret += ((long)temp << movedBits);
		}
		
		return ret;
	}
	
	public static byte[] getUnzipData(byte[] zipData) throws Exception {
		ByteArrayInputStream origin = new ByteArrayInputStream(zipData);
		ZipInputStream in = new ZipInputStream(new BufferedInputStream(origin));
		ByteArrayOutputStream dest = new ByteArrayOutputStream();

		// Only the first entry is read; any later entries are ignored.
		ZipEntry entry = in.getNextEntry();

		if (entry == null) throw new Exception("ZIP Entry not found.");

		int count;
		byte[] temp = new byte[BUFFER];
		
		while ((count = in.read(temp, 0, BUFFER)) != -1) {
			dest.write(temp, 0, count);
		}

		dest.close();
		in.close();
		
		return dest.toByteArray();
	}

	public static byte[] getZipData(byte[] data) throws Exception {
		ByteArrayOutputStream dest = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

		byte[] buf = new byte[BUFFER];

		ByteArrayInputStream input = new ByteArrayInputStream(data);

		BufferedInputStream origin = new BufferedInputStream(input, BUFFER);

		// Always one entry named "data", which getUnzipData reads back as the first entry.
		ZipEntry entry = new ZipEntry("data");
		
		out.putNextEntry(entry);
		
		int count = 0;

		while ((count = origin.read(buf, 0, BUFFER)) != -1) {
			out.write(buf, 0, count);
		}

		origin.close();

		// Closing finishes the entry and writes the ZIP directory into dest; calling toByteArray
		// before this would give an incomplete archive.
		out.close();
		
		return dest.toByteArray();
	}

	public static String BASE64Encoding(byte[] data) {
		return base64.Encode(data);
	}

	public static byte[] BASE64Decoding(String data) {
		return base64.Decode(data);
	}
	
	public static byte[] getFileBinaryData(String filename) throws Exception {
		FileInputStream fis = null;
		BufferedInputStream input = null;
		ByteArrayOutputStream output = null;

		try {
			fis = new FileInputStream(filename);
			input = new BufferedInputStream(fis);
			output = new ByteArrayOutputStream();

			int count = 0;
			byte[] buffer = new byte[BUFFER];

			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}

			return output.toByteArray();
		} finally {
			try {
				// Closing the buffered stream also closes the FileInputStream under it.
				if (input != null) input.close();
			} catch (Exception ignore) {
				//NOP
			}
		}

	}
	
	public static byte[] getMessageFromSignedData(byte[] fromDB) throws Exception {
		// Stored signed data is zipped, so it is unzipped before being handed to the signature
		// object.
		byte[] signedData = getUnzipData(fromDB);
		
		GpkiSG sg = new GpkiSG();
		sg.setSignature(signedData);

		return sg.GetOriginalMessage();	
	}
	
	public static void main(String[] args) {
		try {
			// Round-trip check: zipping and then unzipping should print the input text.
			byte[] zip = getZipData("Message sample".getBytes());
			byte[] unzip = getUnzipData(zip);
			System.out.println(new String(unzip));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
