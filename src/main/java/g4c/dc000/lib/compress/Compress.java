package g4c.dc000.lib.compress;

/**
 * This interface defines methods for data compression.
 */
public interface Compress {

   /**
    * This abstract method compresses a given uncompressed
    * byte array into the resulting compressed byte array
    *
    * @param  uncompressedData The uncompressed byte array
    * @return compressedData     The compressed byte array
    */
   abstract public byte[] compress(byte[] uncompressedData);
}
