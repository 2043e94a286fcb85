/*
 * A multi-connection TCP server that keeps up to 1000 accepted sockets in a slot table and passes
 * their events, tagged with the slot index, to a SocketDaemon sink. setListening(true) starts a
 * CListenerThread, which accepts sockets and hands each one to registerNewConnection; that method
 * wraps the socket in a CIPDaemonPort stored in a free slot. Each port calls back through the fire
 * methods, which update the slot table and connectionCount and call notifyAll on syncObj. syncObj
 * is the shared lock around all slot access, and the notify wakes the listener once a slot is
 * free. Per-connection accessors throw NetException(127) when the slot is empty.
 */
package g4c.dc000.lib.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CSocketDaemon
{

	/**
	 * registerNewConnection wraps round at this value.
	 */
	private static final int MAX_CONNECTIONS = 1000;

	/**
	 * Accepts connections while owner.listening is true; the 100 ms accept timeout throws, the
	 * catch swallows it, and the loop rechecks the flag. When the table is full, it closes the new
	 * socket and blocks on syncObj until a port frees a slot or setTimeout or terminate calls
	 * notifyAll.
	 */
	static class CListenerThread extends Thread
	{

		public void run()
		{
			while (owner.listening)
			{
				try
				{
					Socket socket = serverSocket.accept();
					// all connection slots taken: close the new socket, wait until one is released
					if (!owner.registerNewConnection(socket))
					{
						synchronized (owner.syncObj)
						{
							socket.close();
							owner.syncObj.wait();
						}
					}
				} catch (Exception ignored)
				{

				}
			}
			try
			{
				serverSocket.close();
			} catch (IOException ignored)
			{

			}
		}

		/**
		 * Must be called with the syncObj monitor held, as setListening does, or notifyAll throws
		 * IllegalMonitorStateException; the loop then ends because setListening clears listening.
		 */
		void terminate()
		{
			owner.syncObj.notifyAll();
		}

		ServerSocket serverSocket;
		final CSocketDaemon owner;

		/**
		 * With an empty localHost it binds all interfaces, using the backlog only when it is
		 * non-zero; otherwise it resolves the host and binds it with the backlog or 50. Any
		 * failure, such as an unknown host, falls back to binding all interfaces, and an
		 * IOException from that fallback reaches setListening, which turns it into
		 * NetException(127).
		 */
		CListenerThread(CSocketDaemon csocketdaemon)
				throws IOException
		{
			owner = csocketdaemon;
			try
			{
				if (csocketdaemon.localHost.length() == 0)
					serverSocket = csocketdaemon.connectionBacklog != 0 ? new ServerSocket(
							csocketdaemon.localPort, csocketdaemon.connectionBacklog)
							: new ServerSocket(csocketdaemon.localPort);
				else
				{
					InetAddress inetaddress = InetAddress.getByName(csocketdaemon.localHost);
					serverSocket = new ServerSocket(
							csocketdaemon.localPort,
							csocketdaemon.connectionBacklog <= 0 ? 50
									: csocketdaemon.connectionBacklog, inetaddress);
				}
			} catch (Exception exception)
			{
				if (csocketdaemon.connectionBacklog > 0)
					serverSocket = new ServerSocket(csocketdaemon.localPort,
							csocketdaemon.connectionBacklog);
				else
					serverSocket = new ServerSocket(csocketdaemon.localPort);
			}
			// Keeps accept from blocking longer than 100 ms, so a stop request ends the thread
			// soon after.
			serverSocket.setSoTimeout(100);
		}
	}

	static class CIPDaemonPort extends CSocketPortNoFirewall
	{

		/**
		 * A failed connect clears the slot. If the daemon is still listening, a success is counted
		 * and forwarded to the sink; if listening stopped in the meantime, the new connection is
		 * dropped and its slot cleared. In every case where the slot ends up empty, the listener
		 * is woken to retry.
		 */
		void fireConnected(NetException netexception)
		{
			if (netexception != null)
				owner.socketport[id] = null;
			if (owner.listening)
			{
				if (netexception == null)
					owner.connectionCount++;
				owner.fireConnected(id, netexception);
			} else
			if (netexception == null)
				try
				{
					owner.socketport[id] = null;
					setConnected(false, 0L);
				} catch (NetException _ex)
				{

				}
			if (owner.socketport[id] == null)
				owner.syncObj.notifyAll();
		}

		void fireDataIn(byte[] buf, boolean eol)
		{
			owner.fireDataIn(id, buf, eol);
		}

		/**
		 * Acts only while the slot is still occupied, so a repeated disconnect report, or one for
		 * a slot already cleared, neither decrements connectionCount twice nor fires twice.
		 */
		void fireDisconnected(NetException netexception)
		{
			if (owner.socketport[id] != null)
			{
				owner.connectionCount--;
				owner.fireDisconnected(id, netexception);
				owner.socketport[id] = null;
				owner.syncObj.notifyAll();
			}
		}

		void fireError(NetException netexception)
		{
			owner.fireError(id, netexception);
		}

		void fireReadyToSend()
		{
			owner.fireReadyToSend(id);
		}

		private int id;
		final CSocketDaemon owner;

		/**
		 * The daemon's syncObj is handed to the base port, and the daemon timeout is read only
		 * here, so changing it later does not affect connections already accepted.
		 */
		CIPDaemonPort(CSocketDaemon csocketdaemon, int i, Socket socket)
		{
			super(null, socket, csocketdaemon.syncObj);
			owner = csocketdaemon;
			id = i;
			setTimeout(csocketdaemon.timeout);
		}
	}

	/**
	 * localPort, connectionBacklog and currentId start at 0; an empty localHost means bind all
	 * interfaces.
	 */
	CSocketDaemon(SocketDaemon socketdaemon, Object syncObject)
	{
		socketport = new CSocketPortNoFirewall[MAX_CONNECTIONS];
		localHost = "";
		inBufferSize = 2048;
		outBufferSize = 2048;
		maxLineLength = 2048;
		listening = false;
		linger = true;
		keepAlive = false;
		timeout = 0;
		sink = socketdaemon;
		syncObj = syncObject;
	}

	void do_Disconnect(int i)
			throws NetException
	{
		setConnected(i, false);
	}

	void do_Send(int i, byte[] data)
			throws NetException
	{
		setDataToSend(i, data);
	}

	/**
	 * Splits a NetException into its code and message for the sink, and reports success as code 0
	 * with "OK"; with no sink the event is dropped.
	 */
	void fireConnected(int i, NetException netexception)
	{
		if (sink == null)
			return;
		if (netexception != null)
			sink.fireConnected(i, netexception.getCode(), netexception.getMessage());
		else
			sink.fireConnected(i, 0, "OK");
	}

	void fireDataIn(int i, byte[] buf, boolean eol)
	{
		if (sink != null)
			sink.fireDataIn(i, buf, eol);
	}

	void fireDisconnected(int i, NetException netexception)
	{
		if (sink == null)
			return;
		if (netexception != null)
			sink.fireDisconnected(i, netexception.getCode(), netexception.getMessage());
		else
			sink.fireDisconnected(i, 0, "OK");
	}

	/**
	 * The sink's error callback has no slot argument, so the slot id is appended to the text;
	 * message "x" on slot 3 becomes "x 3".
	 */
	void fireError(int i, NetException netexception)
	{
		if (sink == null)
			return;
		if (netexception != null)
			sink.fireError(netexception.getCode(), netexception.getMessage() + " " + i);
		else
			sink.fireError(0, "OK " + i);
	}

	void fireReadyToSend(int i)
	{
		if (sink != null)
			sink.fireReadyToSend(i);
	}

	/**
	 * Like every per-slot accessor, it throws NetException(127) for an empty slot, and an index
	 * outside 0..999 throws ArrayIndexOutOfBoundsException.
	 */
	boolean getAcceptData(int i)
			throws NetException
	{
		synchronized (syncObj)
		{
			if (socketport[i] == null)
				throw new NetException(127);
			else
				return socketport[i].getAcceptData();
		}
	}

	int getBytesSent(int i)
			throws NetException
	{
		synchronized (syncObj)
		{
			if (socketport[i] == null)
				throw new NetException(127);
			else
				return socketport[i].getBytesSent();
		}
	}

	boolean getConnected(int i)
			throws NetException
	{
		synchronized (syncObj)
		{
			if (socketport[i] == null)
				throw new NetException(127);
			else
				return socketport[i].getConnected();
		}
	}

	int getConnectionBacklog()
	{
		return connectionBacklog;
	}

	int getConnectionCount()
	{
		return connectionCount;
	}

	byte[] getEOL(int i)
			throws NetException
	{
		synchronized (syncObj)
		{
			if (socketport[i] == null)
				throw new NetException(127);
			else
				return socketport[i].getEOL();
		}
	}

	int getInBufferSize()
	{
		return inBufferSize;
	}

	boolean getKeepAlive()
	{
		return keepAlive;
	}

	boolean getLinger()
	{
		return linger;
	}

	boolean getListening()
	{
		return listening;
	}

	String getLocalAddress(int i)
			throws NetException
	{
		synchronized (syncObj)
		{
			if (socketport[i] == null)
				throw new NetException(127);
			else
				return socketport[i].getLocalHost();
		}
	}

	String getLocalHost()
	{
		return localHost;
	}

	/**
	 * While listening it reports the port actually bound, which differs from localPort when
	 * localPort is 0 and the system picks one.
	 */
	int getLocalPort()
	{
		synchronized (syncObj)
		{
			return !listening ? localPort : listenerThread.serverSocket.getLocalPort();
		}
	}

	int getMaxLineLength()
	{
		return maxLineLength;
	}

	int getOutBufferSize()
	{
		return outBufferSize;
	}

	String getRemoteHost(int i)
			throws NetException
	{
		synchronized (syncObj)
		{
			if (socketport[i] == null)
				throw new NetException(127);
			else
				return socketport[i].getRemoteHost();
		}
	}

	int getRemotePort(int i)
			throws NetException
	{
		synchronized (syncObj)
		{
			if (socketport[i] == null)
				throw new NetException(127);
			else
				return socketport[i].getRemotePort();
		}
	}

	int getTimeout()
	{
		return timeout;
	}

	/**
	 * Scans from currentId, skips occupied slots, wraps from 999 to 0, and returns false after a
	 * full circle without finding a free slot. For example, with currentId 999 taken and 0 free,
	 * the socket goes to slot 0. The port is stored before setConnected(true) so callbacks fired
	 * while connecting find it in its slot. It returns true even if the setup throws NetException.
	 */
	private boolean registerNewConnection(Socket socket)
	{
		synchronized (syncObj)
		{
			int i = currentId;
			do
			{
				if (socketport[currentId] != null)
				{
					currentId++;
					if (currentId == MAX_CONNECTIONS)
						currentId = 0;
					if (currentId == i)
						return false;
				} else
				{
					CIPDaemonPort cipdaemonport = new CIPDaemonPort(this, currentId, socket);
					try
					{
						cipdaemonport.setInBufferSize(inBufferSize);
						cipdaemonport.setOutBufferSize(outBufferSize);
						cipdaemonport.setMaxLineLength(maxLineLength);
						cipdaemonport.setLinger(linger);
						cipdaemonport.setKeepAlive(keepAlive);
						socketport[currentId] = cipdaemonport;
						cipdaemonport.setConnected(true);
					} catch (NetException _ex)
					{

					}
					return true;
				}
			} while (true);
		}
	}

	void setAcceptData(int i, boolean flag)
			throws NetException
	{
		synchronized (syncObj)
		{
			if (socketport[i] == null)
				throw new NetException(127);
			socketport[i].setAcceptData(flag);
		}
	}

	/**
	 * Only disconnecting is allowed here; passing true throws 127 because only the listener
	 * creates connections.
	 */
	void setConnected(int i, boolean flag)
			throws NetException
	{
		synchronized (syncObj)
		{
			if (flag)
				throw new NetException(127);
			if (socketport[i] == null)
				throw new NetException(127);
			socketport[i].setConnected(flag);
		}
	}

	void setConnectionBacklog(int i)
			throws NetException
	{
		// Values of zero or less become 0, which makes the listener use the default backlog.
		connectionBacklog = i <= 0 ? 0 : i;
	}

	void setDataToSend(int i, byte[] data)
			throws NetException
	{
		// A null array is passed on with length 0.
		setDataToSend(i, data, 0, data != null ? data.length : 0);
	}

	void setDataToSend(int i, byte[] data, int offset, int length)
			throws NetException
	{
		synchronized (syncObj)
		{
			if (socketport[i] == null)
				throw new NetException(127);
			socketport[i].setDataToSend(data, offset, length);
		}
	}

	void setEOL(int i, byte[] eol)
			throws NetException
	{
		setEOL(i, eol, 0, eol != null ? eol.length : 0);
	}

	void setEOL(int i, byte[] eol, int offset, int length)
			throws NetException
	{
		synchronized (syncObj)
		{
			if (socketport[i] == null)
				throw new NetException(127);
			else
				socketport[i].setEOL(eol != null ? java.util.Arrays.copyOfRange(eol, offset, offset + length) : null);
		}
	}

	void setInBufferSize(int i)
	{
		// Raised to at least 2048 (1024 becomes 2048); it applies only to connections accepted
		// later, since registerNewConnection copies it into each new port.
		inBufferSize = i >= 2048 ? i : 2048;
	}

	void setKeepAlive(boolean flag)
	{
		keepAlive = flag;
	}

	void setLinger(boolean flag)
	{
		linger = flag;
	}

	/**
	 * listening is set before the thread starts so its loop does not exit at once; if binding
	 * fails, 127 is thrown and listening stays false. Stopping wakes a blocked listener, which
	 * then closes the server socket, but it does not close existing connections.
	 */
	void setListening(boolean flag)
			throws NetException
	{
		synchronized (syncObj)
		{
			if (flag)
			{
				if (listening)
					throw new NetException(105);
				try
				{
					listenerThread = new CListenerThread(this);
					listening = true;
					listenerThread.start();
				} catch (IOException _ex)
				{
					throw new NetException(127);
				}
			} else if (listening)
				listenerThread.terminate();
			listening = flag;
		}
	}

	void setLocalHost(String s)
			throws NetException
	{
		synchronized (syncObj)
		{
			// Bind settings are locked while listening (107) because the server socket is already
			// bound.
			if (listening)
				throw new NetException(107);
			else
				localHost = s != null ? s : "";
		}
	}

	void setLocalPort(int i)
			throws NetException
	{
		synchronized (syncObj)
		{
			if (listening)
				throw new NetException(107);
			else
				localPort = i;
		}
	}

	void setMaxLineLength(int i)
	{
		// Values of zero or less are ignored and the previous length is kept.
		if (i <= 0)
		{
			return;
		} else
		{
			maxLineLength = i;
			return;
		}
	}

	void setOutBufferSize(int i)
	{
		outBufferSize = i >= 2048 ? i : 2048;
	}

	void setTimeout(int i)
	{
		synchronized (syncObj)
		{
			timeout = i;
			// Also wakes a listener blocked on a full table, which closes nothing and returns to
			// accepting.
			syncObj.notifyAll();
		}
	}

	/**
	 * The one lock shared by the daemon, its ports and the listener thread; it is supplied by the
	 * creator.
	 */
	protected Object syncObj;
	private SocketDaemon sink;
	private CListenerThread listenerThread;
	/**
	 * Indexed by connection id; null marks a free slot.
	 */
	private CSocketPortNoFirewall socketport[];
	private String localHost;
	private int localPort;
	private int inBufferSize;
	private int outBufferSize;
	private int maxLineLength;
	private boolean listening;
	private boolean linger;
	private boolean keepAlive;
	private int connectionBacklog;
	/**
	 * Where the next free-slot search begins; it is left on the last slot filled.
	 */
	private int currentId;
	private int connectionCount;
	private int timeout;

}
