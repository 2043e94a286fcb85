/*
 * Starts the socket server once for the class and talks to it on localhost port 9500 with
 * length-framed UTF-8 messages. One test sends a four-field request under two PKI implementations,
 * switching the shared security config between the two requests and restoring it in finally. The
 * other test sends five fields and expects the error text back.
 */
package g4c.db160.resident.socket;

import static org.junit.Assert.assertEquals;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Demo;

public class SocketServerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		Demo.start();
		SocketServer.main(new String[0]);
	}

	/**
	 * Each message is a four-byte big-endian length from writeInt, then that many UTF-8 bytes. The
	 * reply is read the same way, and readFully blocks until every announced byte has arrived.
	 */
	private static String ask(String request) throws Exception {
		Socket socket = new Socket("localhost", 9500);
		try {
			byte[] data = request.getBytes("UTF-8");
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(data.length);
			out.write(data);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] answer = new byte[in.readInt()];
			in.readFully(answer);
			return new String(answer, "UTF-8");
		} finally {
			socket.close();
		}
	}

	@Test
	public void checksThroughBothPKIImplementations() throws Exception {
		ConfigHandler security = ConfigManager.getInstance().getConfigHandler("public", "security");
		String program = security.getConfig("PKIUtil.program");
		try {
			assertEquals("홍길동|8001011234567|01|SVR1741000", ask("01|cn=홍길동,ou=people|홍길동|8001011234567"));
			security.setConfig("PKIUtil.program", "g4c.dc000.lib.security.PKIUtilPenta");
			assertEquals("홍길동|8001011234567|02|SVR1741000", ask("02|cn=홍길동,ou=people|홍길동|8001011234567"));
		} finally {
			security.setConfig("PKIUtil.program", program);
		}
	}

	@Test
	public void aRequestWithFiveFieldsGetsTheFramedErrorText() throws Exception {
		assertEquals("Client 호출시 일반적인 오류", ask("01|dn|name|8001011234567|extra"));
	}
}
