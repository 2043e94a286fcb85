package g4c.dc000.lib.compress;

import java.util.Vector;
import java.util.zip.Inflater;

/**
 * This class uncompresses data using
 * ZIP compression.
 */

public class ZipUncompress implements Uncompress {
	private static int bufferSize = 5000;
	protected Inflater inflater;	
	
	public ZipUncompress() {
		inflater = new Inflater();
	}

	public byte[] uncompress(byte[] compressedData) {
		Vector buffers = new Vector();
		try {
			inflater.reset();
			inflater.setInput(compressedData, 0, compressedData.length);
			byte[] aBuffer;
      int count;
			do {
				aBuffer = new byte[bufferSize];
				count = inflater.inflate(aBuffer);
				if (count == bufferSize) {
        	buffers.addElement(aBuffer);
        	aBuffer = new byte[bufferSize];
				} 
			}
      while(count == bufferSize);
      byte[] output = new byte[buffers.size() * bufferSize + count];
      // we have first uncompressed all input buffers
      // then all the input is processed
      // and finally our output byte array can be constructed
      int n;
      for (n = 0; n < buffers.size(); n++) {
         byte[] aBuffer2 = (byte[])buffers.elementAt(n);
         System.arraycopy(aBuffer2, 0, output, n*bufferSize, bufferSize);
      }
      System.arraycopy(aBuffer, 0, output, n*bufferSize, count);
      return output;
		}
		catch (Exception ex) {
      ex.printStackTrace();
		  return compressedData;
		}
    }
}
