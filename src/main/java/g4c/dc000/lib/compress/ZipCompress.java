package g4c.dc000.lib.compress;

import java.util.Vector;
import java.util.zip.Deflater;

/*
 * This class compresses data using
 * ZIP compression.
 */
public class ZipCompress implements Compress {
	private static int bufferSize = 5000;
	protected Deflater deflater;	

	
	public ZipCompress() {
		deflater = new Deflater();	
	}
	public void setCompressionStrategy(String aStrategy) {
	   if (aStrategy != null) {
	      if (aStrategy.equalsIgnoreCase("best")) {
           try {
              this.deflater.setLevel(Deflater.BEST_COMPRESSION);
           } 
           catch (Exception e) {
           }
	      } 
        else 
			  if (aStrategy.equalsIgnoreCase("fast")) {
            try {
              this.deflater.setLevel(Deflater.BEST_SPEED);
           } 
           catch (Exception e) {
           }
  		  }
			return;
		} // if (stra
   } // setCompressionStrategy
	 
	public byte[] compress(byte[] uncompressedData) {
		Vector buffers = new Vector();

		 try {
			 deflater.reset();
			 deflater.setInput(uncompressedData, 0, uncompressedData.length);
			 deflater.finish();			
			 int count;
			 byte[] aBuffer;
        do {
			   aBuffer = new byte[bufferSize];
				 count = deflater.deflate(aBuffer);
				 if (count == bufferSize) {
				 	buffers.addElement(aBuffer);
				 	aBuffer = new byte[bufferSize];
        } 
			 } 
       // a level just set by setCompressionStrategy takes effect in a first call that gives no output
       while (count == bufferSize || (count == 0 && !deflater.finished()));
			 byte[] output = new byte[buffers.size() * bufferSize + count];
			 // we have first compressed all input buffers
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
      return uncompressedData;
    }
	} // compress
}
