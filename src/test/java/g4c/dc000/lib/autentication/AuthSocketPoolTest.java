/*
 * Runs an AuthSocketPool with min 1 and max 2 against a loopback ServerSocket. Its controller
 * counts its own calls and always asks for one more object. The test checks handing out, growth,
 * the max limit and the replacement of an expired socket.
 */
package g4c.dc000.lib.autentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import g4c.dc000.lib.pool.PoolController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class AuthSocketPoolTest
{
	/** The socket the server accepted for this pooled one. */
	private static void assertConnected(ServerSocket server, AuthSocket socket) throws Exception
	{
		// Pairs the accepted socket with the pooled one: the peer's remote port must equal the
		// pooled socket's local port.
		Socket peer = server.accept();
		assertEquals(socket.getLocalPort(), peer.getPort());
		peer.close();
	}

	@Test
	public void handsOutConnectedSocketsGrowsAndReplacesExpiredOnes() throws Exception
	{
		ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		server.setSoTimeout(5000);
		try {
			final int[] grown = new int[1];
			AuthSocketPool pool = new AuthSocketPool(
				new AuthSocketFactory("127.0.0.1", server.getLocalPort(), false, 1000),
				new PoolController() {
					public int grow() {
						grown[0]++;
						return 1;
					}
				}, 1, 2);
			pool.initialize();

			AuthSocket a = (AuthSocket)pool.get();
			assertConnected(server, a);
			assertEquals(1000, a.getSoTimeout());
			AuthSocket b = (AuthSocket)pool.get();
			assertEquals(1, grown[0]);
			assertConnected(server, b);
			try {
				// Ready is empty and the count already equals max 2, so growing adds nothing and
				// get() throws.
				pool.get();
				fail("get() must fail when the pool is at max");
			}
			catch (Exception e) {
			}

			pool.put(a);
			pool.put(b);
			// a is past its lifetime: dropped and closed, b is handed out
			a.setLastAccessedtime(System.currentTimeMillis() - (a.getLifeTimeInterval() + 1) * 1000L);
			assertSame(b, pool.get());
			assertNull(a.getInputStream());
			// a's place is refilled by a new connection
			AuthSocket c = (AuthSocket)pool.get();
			assertConnected(server, c);
		}
		finally {
			server.close();
		}
	}
}
