/*
 * Compresses 30000 bytes with the best and the fast strategy, and checks that ZipUncompress gives
 * the same bytes back.
 */
package g4c.dc000.lib.compress;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class ZipCompressTest {

	@Test
	public void roundTripsWithBothStrategies() {
		// random bytes past the 5000-byte buffers, then text that compresses
		byte[] data = new byte[30000];
		new Random(9).nextBytes(data);
		for (int i = 12000; i < data.length; i++)
			data[i] = (byte) ('a' + i % 7);
		ZipUncompress unzip = new ZipUncompress();
		for (String strategy : new String[] { "best", "fast" }) {
			ZipCompress zip = new ZipCompress();
			zip.setCompressionStrategy(strategy);
			byte[] packed = zip.compress(data);
			// The 12000 random bytes barely shrink and the 18000 patterned ones nearly vanish, so
			// the packed size lands between these bounds.
			assertTrue(packed.length > 5000 && packed.length < 14000);
			assertArrayEquals(strategy, data, unzip.uncompress(packed));
		}
	}
}
