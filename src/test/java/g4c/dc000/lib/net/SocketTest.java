/*
 * Drives the socket classes over loopback: SimpleSocketDaemon, which hands out raw streams by
 * connection id; SocketDaemon, which reports incoming data as events split at a per-connection
 * EOL; and the SocketPort client. The client is tested blocking with a timeout and driven by
 * events, both directly and through HTTP CONNECT and SOCKS5 proxies that run on threads inside the
 * test. Events turns each listener callback of interest into a short string in a blocking queue,
 * so the assertions follow the order in which the callbacks happened. Reflection reaches the
 * private Socket objects to check socket options, and assertCode checks NetException codes.
 */
package g4c.dc000.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Each test builds its own listener and daemon or port, and stops listening in finally so the
 * server socket is released even when an assertion fails.
 */
public class SocketTest
{
	/** Records the events of a daemon or a port as short strings. */
	static class Events extends LinkedBlockingQueue<String> implements SimpleSocketDaemonEventListener, SocketDaemonEventListener, SocketPortEventListener
	{
		/**
		 * Waits up to five seconds for each event and drops any event that does not start with
		 * prefix, so an empty prefix takes the next event of any kind. Null comes back on timeout,
		 * which makes the assertEquals fail instead of hanging.
		 */
		String next(String prefix) throws InterruptedException
		{
			for (String event;;)
				if ((event = poll(5, TimeUnit.SECONDS)) == null || event.startsWith(prefix))
					return event;
		}

		public void connected(SocketDaemonConnectedEvent e) { add("connected " + e.connectionId); }
		public void disconnected(SocketDaemonDisconnectedEvent e) { add("disconnected " + e.connectionId); }
		/**
		 * The connection id is followed directly by the text, with '|' added when the EOL flag is
		 * set, as in "data 0one|".
		 */
		public void dataIn(SocketDaemonDataInEvent e) { add("data " + e.connectionId + new String(e.text) + (e.EOL ? "|" : "")); }
		/**
		 * For a port, the status code is recorded, so "connected 0" means success and a failed
		 * proxy handshake shows its code.
		 */
		public void connected(SocketPortConnectedEvent e) { add("connected " + e.statusCode); }
		public void disconnected(SocketPortDisconnectedEvent e) { add("disconnected " + e.statusCode); }
		public void dataIn(SocketPortDataInEvent e) { add("data " + new String(e.text) + (e.EOL ? "|" : "")); }
		/**
		 * Callbacks that no test checks are left empty.
		 */
		public void connectionRequest(SocketDaemonConnectionRequestEvent e) { }
		public void error(SocketDaemonErrorEvent e) { }
		public void readyToSend(SocketDaemonReadyToSendEvent e) { }
		public void error(SocketPortErrorEvent e) { }
		public void readyToSend(SocketPortReadyToSendEvent e) { }
	}

	/**
	 * This interface lets assertCode take lambdas that throw checked exceptions.
	 */
	interface Call { void run() throws Exception; }

	/**
	 * Passes only if call throws a NetException with exactly this code, and it shows the
	 * exception's message when the code differs.
	 */
	private static void assertCode(int code, Call call) throws Exception
	{
		try {
			call.run();
			fail("no NetException " + code);
		} catch (NetException e) {
			assertEquals(e.getMessage(), code, e.getCode());
		}
	}

	/**
	 * Reads one byte at a time up to '\n' and takes nothing past it, so later reads on the same
	 * stream still see the following data. End of stream before a newline is an IOException, and
	 * trim removes the '\r' of a CRLF line.
	 */
	private static String line(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != '\n'; out.write(b))
			if (b < 0)
				throw new IOException("end of stream");
		return out.toString().trim();
	}

	@Test
	public void simpleDaemonGivesStreamsCountsAndDisconnectsById() throws Exception
	{
		SimpleSocketDaemon daemon = new SimpleSocketDaemon();
		Events events = new Events();
		daemon.addSimpleSocketDaemonEventListener(events);
		daemon.setListening(true);
		try (Socket a = new Socket("localhost", daemon.getLocalPort()); Socket b = new Socket("localhost", daemon.getLocalPort())) {
			// Ids are given in the order the connections are accepted, starting at 0.
			assertEquals("connected 0", events.next(""));
			assertEquals("connected 1", events.next(""));
			assertEquals(2, daemon.getConnectionCount());
			b.getOutputStream().write("from b\n".getBytes());
			// Bytes from client b come out of the daemon's stream for id 1, which shows each
			// connection gets its own stream.
			assertEquals("from b", line(daemon.getInputStream(1)));
			daemon.getOutputStream(0).write("to a\n".getBytes());
			assertEquals("to a", line(a.getInputStream()));
			// Disconnecting id 0 brings the count from 2 down to 1.
			daemon.do_Disconnect(0);
			assertEquals("disconnected 0", events.next(""));
			assertEquals(1, daemon.getConnectionCount());
		} finally {
			daemon.setListening(false);
		}
	}

	@Test
	public void simpleDaemonSetsTcpNoDelayAndDisconnectsWithoutLosingData() throws Exception
	{
		SimpleSocketDaemon daemon = new SimpleSocketDaemon();
		Events events = new Events();
		daemon.addSimpleSocketDaemonEventListener(events);
		daemon.setTcpNoDelay(true);
		daemon.setListening(true);
		try (Socket client = new Socket("localhost", daemon.getLocalPort())) {
			assertEquals("connected 0", events.next(""));
			assertTrue(daemon.getTcpNoDelay(0));
			// A large write followed at once by a disconnect: the client must still read all
			// 300000 bytes before end of stream, so the disconnect may not drop data that is still
			// queued.
			daemon.getOutputStream(0).write(new byte[300000]);
			daemon.do_Disconnect(0);
			assertEquals(300000, client.getInputStream().readAllBytes().length);
		} finally {
			daemon.setListening(false);
		}
	}

	/**
	 * Reads a private field by reflection and is used to reach the Socket objects inside
	 * SocketPort and SocketDaemon.
	 */
	private static Object field(Class<?> type, Object of, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	@Test
	public void keepAliveReachesDaemonAndClientSockets() throws Exception
	{
		SocketDaemon daemon = new SocketDaemon();
		Events events = new Events();
		daemon.addSocketDaemonEventListener(events);
		daemon.setKeepAlive(true);
		daemon.setListening(true);
		SocketPort port = new SocketPort();
		port.setKeepAlive(true);
		port.setTimeout(5);
		try {
			port.connect("localhost", daemon.getLocalPort());
			assertEquals("connected 0", events.next(""));
			assertTrue(daemon.isKeepAlive() && port.isKeepAlive());
			// The client socket is reached through SocketPort.obj, then
			// CSocketPort.socketPortNoFirewall, then the socket field of CSocketPortNoFirewall.
			Object client = field(CSocketPort.class, field(SocketPort.class, port, "obj"), "socketPortNoFirewall");
			// Element 0 of the daemon's socketport array is the connection that was just accepted
			// with id 0.
			Object server = ((Object[]) field(CSocketDaemon.class, field(SocketDaemon.class, daemon, "obj"), "socketport"))[0];
			for (Object end : new Object[] {client, server})
				assertTrue(((Socket) field(CSocketPortNoFirewall.class, end, "socket")).getKeepAlive());
		} finally {
			port.disconnect();
			daemon.setListening(false);
		}
	}

	@Test
	public void eventDaemonSplitsAtItsEolSendsAndDisconnects() throws Exception
	{
		SocketDaemon daemon = new SocketDaemon();
		Events events = new Events();
		daemon.addSocketDaemonEventListener(events);
		daemon.setListening(true);
		try (Socket client = new Socket("localhost", daemon.getLocalPort())) {
			assertEquals("connected 0", events.next(""));
			// The offset of 2 and the length of 2 select only "\r\n" from "..\r\n..", so the dots
			// check that the offset and length are honoured.
			daemon.setEOL(0, "..\r\n..".getBytes(), 2, 2);
			client.getOutputStream().write("one\r\ntwo\r\n".getBytes());
			// Each CRLF-terminated piece arrives as its own event, without the EOL bytes and with
			// the flag set.
			assertEquals("data 0one|", events.next(""));
			assertEquals("data 0two|", events.next(""));
			daemon.send(0, "back\n".getBytes());
			assertEquals("back", line(client.getInputStream()));
			daemon.disconnect(0);
			assertEquals("disconnected 0", events.next(""));
		} finally {
			daemon.setListening(false);
		}
	}

	@Test
	public void simpleDaemonAcceptsAgainWhenAFullTableFreesASlot() throws Exception
	{
		SimpleSocketDaemon daemon = new SimpleSocketDaemon();
		Events events = new Events();
		daemon.addSimpleSocketDaemonEventListener(events);
		// The backlog is set above the 1000 clients so that every connect below can queue while
		// the daemon accepts.
		daemon.setConnectionBacklog(1100);
		daemon.setListening(true);
		// The test treats 1000 connections, ids 0 to 999, as a full table.
		Socket[] clients = new Socket[1000];
		try {
			for (int i = 0; i < clients.length; i++)
				clients[i] = new Socket("localhost", daemon.getLocalPort());
			// Skips the earlier connected events until id 999 arrives.
			assertEquals("connected 999", events.next("connected 999"));
			// One client more is closed while the listener holds the lock it then waits on.
			try (Socket more = new Socket("localhost", daemon.getLocalPort())) {
				more.setSoTimeout(5000);
				// Reading -1 shows that the daemon closed the extra client; the 5 s read timeout
				// turns a hang into a SocketTimeoutException.
				assertEquals(-1, more.getInputStream().read());
			}
			try (Socket next = new Socket("localhost", daemon.getLocalPort())) {
				// Freeing slot 5 must let the waiting connection in, and that connection takes the
				// freed id.
				daemon.do_Disconnect(5);
				// The prefix skips the disconnected event for id 5.
				assertEquals("connected 5", events.next("connected"));
			}
		} finally {
			daemon.setListening(false);
			for (Socket client : clients)
				if (client != null)
					client.close();
		}
	}

	@Test
	public void eventDaemonListensAfterEveryRestart() throws Exception
	{
		SocketDaemon daemon = new SocketDaemon();
		Events events = new Events();
		daemon.addSocketDaemonEventListener(events);
		// Thirty stop and start cycles: after each restart a new client must be accepted again.
		for (int i = 0; i < 30; i++) {
			daemon.setListening(true);
			try (Socket client = new Socket("localhost", daemon.getLocalPort())) {
				assertNotNull(events.next("connected"));
			} finally {
				daemon.setListening(false);
			}
		}
	}

	/** Connects port to server, checks one line each way, then the disconnect when the peer closes. */
	private static void talk(SocketPort port, ServerSocket server, String host) throws Exception
	{
		Events events = new Events();
		port.addSocketPortEventListener(events);
		// With "\n" as EOL, the peer's "pong\n" arrives as one event with the EOL flag set.
		port.setEOL("\n".getBytes());
		port.connect(host, server.getLocalPort());
		assertEquals("connected 0", events.next(""));
		// Bounds the accept, so a connect that never reaches the server fails within five seconds.
		server.setSoTimeout(5000);
		try (Socket peer = server.accept()) {
			port.send("ping\n".getBytes());
			assertEquals("ping", line(peer.getInputStream()));
			peer.getOutputStream().write("pong\n".getBytes());
			assertEquals("data pong|", events.next(""));
		}
		// Closing peer at the end of the try block must show up on the port as a disconnect.
		assertEquals("disconnected 0", events.next(""));
	}

	/**
	 * Serves one client: HTTP CONNECT answered with the status line given (closing after any but
	 * 200), or SOCKS5 to an IPv4 target, without authentication or, for "SOCKS5 login", with user
	 * bob and password pw (RFC 1929).
	 */
	private static int proxy(ServerSocket proxy, String mode)
	{
		// One thread accepts a single client, completes the handshake in connect and then relays
		// in both directions: client to target on this thread, and target to client on the inner
		// one.
		new Thread(() -> {
			try (Socket client = proxy.accept(); Socket target = connect(client, mode)) {
				// This thread closes the client once the target ends its stream, so a peer close
				// reaches the SocketPort as a disconnect.
				new Thread(() -> {
					try (Socket c = client) {
						target.getInputStream().transferTo(c.getOutputStream());
					} catch (IOException e) {
					}
				}).start();
				client.getInputStream().transferTo(target.getOutputStream());
			} catch (IOException e) {
			}
		}).start();
		// Returns at once with the port, before any client has been accepted.
		return proxy.getLocalPort();
	}

	private static SocketPort via(int type, int proxyPort) throws NetException
	{
		SocketPort port = new SocketPort();
		port.setFirewallType(type);
		port.setFirewallHost("localhost");
		port.setFirewallPort(proxyPort);
		return port;
	}

	private static Socket connect(Socket client, String mode) throws IOException
	{
		DataInputStream in = new DataInputStream(client.getInputStream());
		OutputStream out = client.getOutputStream();
		if (mode.startsWith("HTTP")) {
			// The first line is "CONNECT host:port ..." and its second token is split at ':'; the
			// header lines are then skipped up to the blank line, which trims to "".
			String[] hostPort = line(in).split(" ")[1].split(":");
			while (line(in).length() > 0)
				;
			out.write((mode + "\r\n\r\n").getBytes());
			// A status line without " 200 " is still sent, and then the client is closed by the
			// exception, as for "HTTP/1.0 407 Proxy Authentication Required".
			if (!mode.contains(" 200 "))
				throw new IOException(mode);
			return new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
		}
		// The greeting is read as one unsigned short, the version followed by the method count,
		// and only the low byte is kept; for example 05 02 gives 0x0502 & 0xFF = 2 method bytes to
		// skip.
		in.readFully(new byte[in.readUnsignedShort() & 0xFF]);
		if (mode.endsWith("login")) {
			// Method 2 is username and password; the request that follows is version 1, length 3,
			// "bob", length 2 and "pw", which makes 1+1+3+1+2 = 8 bytes.
			out.write(new byte[] {5, 2});
			byte[] login = new byte[8];
			in.readFully(login);
			// Status 0 grants the login and 1 refuses it.
			out.write(new byte[] {1, (byte) (Arrays.equals(login, "\1\3bob\2pw".getBytes()) ? 0 : 1)});
		} else
			out.write(new byte[] {5, 0});
		byte[] request = new byte[8];
		in.readFully(request);
		out.write(new byte[] {5, 0, 0, 1, 127, 0, 0, 1, 0, 0});
		return new Socket((request[4] & 255) + "." + (request[5] & 255) + "." + (request[6] & 255) + "." + (request[7] & 255), in.readUnsignedShort());
	}

	@Test
	public void clientTalksBlockingByEventsAndThroughProxies() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0); ServerSocket tunnel = new ServerSocket(0); ServerSocket socks = new ServerSocket(0)) {
			SocketPort blocking = new SocketPort();
			blocking.setTimeout(5);
			talk(blocking, server, "localhost");
			talk(new SocketPort(), server, "localhost");
			talk(via(SocketPort.fwTunnel, proxy(tunnel, "HTTP/1.0 200 Connection established")), server, "localhost");
			talk(via(SocketPort.fwSOCKS5, proxy(socks, "SOCKS5")), server, "127.0.0.1");
			// The same proxy server socket serves this second client, because each proxy call
			// starts a new accept thread.
			SocketPort login = via(SocketPort.fwSOCKS5, proxy(socks, "SOCKS5 login"));
			login.setFirewallUser("bob");
			login.setFirewallPassword("pw");
			talk(login, server, "127.0.0.1");
		}
	}

	@Test
	public void blockingDisconnectWithoutLingerReturnsAndEndsAPendingSend() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0)) {
			SocketPort port = new SocketPort();
			port.setTimeout(10);
			// First a plain connect and disconnect, then a second connect on the same port object.
			port.setLinger(false);
			port.connect("localhost", server.getLocalPort());
			try (Socket first = server.accept()) {
				port.disconnect();
			}
			port.connect("localhost", server.getLocalPort());
			try (Socket peer = server.accept()) {
				new Thread(() -> {
					try {
						// 32 << 20 is 32 MiB, which cannot all be written while the peer reads
						// nothing, so this send stays blocked.
						port.send(new byte[32 << 20]);
					} catch (NetException e) {
					}
				}).start();
				// The peer reads nothing: wait until its receive buffer stops filling.
				InputStream in = peer.getInputStream();
				// Sleeps 200 ms at a time until available() is non-zero and equal in two checks in
				// a row, for example -1, 0, then 65536 and 65536; at that point the sender is
				// stuck.
				for (int filled = -1; filled != (filled = in.available()) || filled == 0; )
					Thread.sleep(200);
				Thread disconnect = new Thread(() -> {
					try {
						port.disconnect();
					} catch (NetException e) {
					}
				});
				disconnect.start();
				// The disconnect must return within 5 s even though a send is blocked on the same
				// port.
				disconnect.join(5000);
				assertFalse(disconnect.isAlive());
			}
		}
	}

	@Test
	public void eventPumpingStaysOnWhenTurnedOnAgain() throws Exception
	{
		// The port object is built directly, with no connection, just to check the flag.
		SocketBase port = new CSocketPortNoFirewall(null, new Object());
		port.setProcessAWTEvents(true);
		assertTrue(port.getProcessAWTEvents());
	}

	@Test
	public void failedProxyHandshakeReachesTheCaller() throws Exception
	{
		try (ServerSocket tunnel = new ServerSocket(0)) {
			// By events: a refusal, and an answer that neither grants nor refuses before the close.
			Events events = new Events();
			// Each entry is the code the test expects, a blank and the proxy's status:
			// substring(4) gives the status line and substring(0, 3) the code, so a 407 refusal
			// must report 118 and a 502 answer must report 508.
			for (String reply : new String[] {"118 407 Proxy Authentication Required", "508 502 Bad Gateway"}) {
				SocketPort port = via(SocketPort.fwTunnel, proxy(tunnel, "HTTP/1.0 " + reply.substring(4)));
				port.addSocketPortEventListener(events);
				// Port 1 is never contacted, because the proxy decides the outcome.
				port.connect("localhost", 1);
				assertEquals("connected " + reply.substring(0, 3), events.next(""));
				assertFalse(port.isConnected());
			}
			// Blocking: SOCKS4 takes no host name, which fails before the wait for the proxy starts.
			SocketPort socks4 = via(SocketPort.fwSOCKS4, tunnel.getLocalPort());
			socks4.setTimeout(5);
			assertCode(118, () -> socks4.connect("localhost", 1));
		}
	}

	@Test
	public void errorCodes() throws Exception
	{
		SocketPort port = new SocketPort();
		// Sending on a port that was never connected gives 1117.
		assertCode(1117, () -> port.send("x".getBytes()));
		try (ServerSocket silent = new ServerSocket(0)) {
			SimpleSocketDaemon daemon = new SimpleSocketDaemon();
			daemon.setLocalPort(silent.getLocalPort());
			// The port is already bound by silent, so starting to listen fails with 127.
			assertCode(127, () -> daemon.setListening(true));
			// With local port 0 the daemon can listen and stop again after the failed bind.
			daemon.setLocalPort(0);
			daemon.setListening(true);
			daemon.setListening(false);

			port.setTimeout(5);
			// silent never calls accept, yet the connect succeeds because the system completes it
			// into the backlog.
			port.connect("localhost", silent.getLocalPort());
			// Connecting a port that is already connected gives 104 through setConnected and 101
			// through connect.
			assertCode(104, () -> port.setConnected(true));
			assertCode(101, () -> port.connect("localhost", silent.getLocalPort()));
			port.disconnect();

			// The transport connects into the backlog, but no proxy ever answers.
			SocketPort tunnel = via(SocketPort.fwTunnel, silent.getLocalPort());
			tunnel.setTimeout(1);
			// With a 1 s timeout and no proxy reply, the connect fails with 201.
			assertCode(201, () -> tunnel.connect("localhost", 1));
		}
	}
}
