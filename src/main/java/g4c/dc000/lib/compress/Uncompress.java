package g4c.dc000.lib.compress;

/**
 * This interface defines methods for data uncompression.
 */
public interface Uncompress {
   /**
    * This abstract method uncompresses a given compressed
    * byte array into the resulting uncompressed byte array
    *
    * @param compressedData   The compressed byte array
    * @return uncompressedData The uncompressed byte array
    */
   abstract public byte[] uncompress(byte[] compressedData);
}
