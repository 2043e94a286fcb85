package g4c.dc000.lib.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Class CSocketPortNoFirewall
 * 
 * The client-oriented implementation of the SocketPort component.
 */

public class CSocketPortNoFirewall extends SocketBase
{
	/**
	 * Virtual storey 'Connection':
	 * - IDLE      - value at init and after disconnection
	 * Indicates that the connection is off;
	 * - CONNECTING - value set by the method that causes connection
	 * setting up on the remote host;
	 * - CONNECTED  - basic value that applies after a successful attempt
	 * to connect to the remote host;
	 * - DISCONNECTING - short-term value when closing the connection.
	 * Indicates that the reader and writer threads are switched
	 * to the standby mode and take no data.
	 */
	private int connectionState = IDLE;
	private static final int
	IDLE = 1,
	CONNECTING = 2,
	CONNECTED = 3,
	DISCONNECTING = 4;
	/**
	 * Virtual storey 'Data Transfer in a Connection': 
	 * - BLOCKING  - initial value; also set after a blocking sending
	 * of data ends, normally or with an exception;
	 * - NOT_BLOCKING - value after a non-blocking sending of data;
	 * - WAITING_TO_RESEND  - value while a blocking sending waits until
	 * the writer can take the rest of the data;
	 * - RESEND - value at which a blocking sending tries to pass
	 * the (rest of the) data to the writer;
	 * - WAITING_TO_INTERRUPT - value set to interrupt a pending blocking
	 * sending; the waiting thread resets it when the sending ends.
	 */
	private int sendingState = BLOCKING;
	private static final int
	BLOCKING = 0,
	NOT_BLOCKING = 1,
	// The "intermediate" conditions of sending data.
	WAITING_TO_RESEND = 2,
	RESEND = 3,
	WAITING_TO_INTERRUPT = 4;


	private String remoteHost = "";
	private int remotePort = 0;
	private String localHost = "";
	private int localPort = 0;
	private int inBufferSize = 2048;
	private int outBufferSize = 2048;
	private byte []eol = SocketBase.BYTE0;
	private int maxLineLength = 2048;
	private boolean acceptData = true;
	private boolean linger = true;
	private boolean keepAlive = false;
	private boolean dirtyAttempt;


	private int bytesSent = 0;
	private int reuseTimeout = 1;
	/**
	 *A blocking mode flag.
	 *<li>The value <i>0</i> means that the current operation blocks the current thread
	 *until it is completed;
	 *<li>The value <i>1</i> means that the current operation does not block the current
	 *thread and its result is reported through events.
	 */
	private int flowingState;

	/**
	 * The reference to the object that connects the socket to the hierarchy
	 * of SocketPort successors.
	 * Used for firing events handlers.
	 */
	private SocketPort sink;

	/**
	 * Socket
	 */
	private Socket socket;

	/**
	 * ReaderThread
	 */
	private ReaderThread readerThread;

	/**
	 * WriterThread
	 */
	private WriterThread writerThread;


	/**
	 * The constructor.
	 * @param port
	 * @param lock
	 */
	CSocketPortNoFirewall(SocketPort port, Object lock)
	{
		this(port, null, lock);
	}

	/**
	 * The constructor.
	 * @param port
	 * @param newSocket
	 * @param lock
	 */
	CSocketPortNoFirewall(SocketPort port, Socket newSocket, Object lock)
	{
		super(lock);
		sink = port;
		socket = newSocket;
	}

	/**
	 * doConnect
	 */
	private void doConnect()
	{
		connectionState = CONNECTING;
		sendingState = BLOCKING;
		// replace a reader thread that is still busy
		if (readerThread != null && !readerThread.isReady())
		{
			readerThread.beTerminating();
			readerThread = null;
		}
		if (readerThread == null)
		{
			readerThread = new ReaderThread(this);
			readerThread.start();
		}
		// The old writer is silenced before it stops, so closing the previous socket fires no
		// disconnection event.
		if (writerThread != null)
		{
			writerThread.beSilent();
			writerThread.beStanding();
		}
		// The new thread cannot pass its state checks before this, because the caller holds
		// syncObj and those checks take the same lock.
		readerThread.beRunning(socket);
	}
	/**
	 * doDisconnect
	 */
	private void doDisconnect()
	{
		connectionState = DISCONNECTING;
		if (readerThread != null)
			readerThread.beStanding();
		if (writerThread != null)
			writerThread.beStanding();
		socket = null;
	}

	/**
	 * fireConnected
	 */
	void fireConnected(NetException netException)
	{
		if (sink == null)
			return;
		if (netException != null)
			sink.fireConnected(netException.getCode(), netException.getMessage());
		else
			sink.fireConnected(0, "OK");
	}

	/**
	 * fireDataIn
	 * @param data
	 * @param ready
	 */
	void fireDataIn(byte [] data, boolean ready)
	{
		if (sink != null)
			sink.fireDataIn(data, ready);
	}

	/**
	 * fireDataOut
	 */
	void fireDataOut(int len, byte [] data)
	{
	}

	/**
	 * fireDisconnected
	 * @param netException
	 */
	void fireDisconnected(NetException netException)
	{
		if (sink == null)
			return;
		if (netException != null)
			sink.fireDisconnected(netException.getCode(), netException.getMessage());
		else
			sink.fireDisconnected(0, "OK");
	}

	/**
	 * fireError
	 * @param netException
	 */
	void fireError(NetException netException)
	{
		if (sink == null)
			return;
		if (netException != null)
			sink.fireError(netException.getCode(), netException.getMessage());
		else
			sink.fireError(0, "OK");
	}

	/**
	 * fireReadyToSend
	 */
	void fireReadyToSend()
	{
		if (sink != null)
			sink.fireReadyToSend();
	}

	/**
	 * getAcceptData
	 * @return 
	 */
	boolean getAcceptData()
	{
		return acceptData;
	}

	/**
	 * getBytesSent
	 * @return 
	 */
	int getBytesSent()
	{
		synchronized (syncObj)
		{
			if (connectionState != CONNECTED)
				return 0;
			// A blocking send reports its total over all retries; a non-blocking one reports only
			// the last write's accepted bytes.
			return (sendingState != NOT_BLOCKING)
					? bytesSent
							: writerThread.getBytesSent();
		}
	}

	/**
	 * getConnected
	 * @return 
	 */
	boolean getConnected()
	{
		if (connectionState == CONNECTED)
			return true;
		return false;
	}

	/**
	 * getEOL
	 * @return 
	 */
	byte[] getEOL()
	{
		return eol;
	}

	/**
	 * getInBufferSize
	 * @return 
	 */
	int getInBufferSize()
	{
		return inBufferSize;
	}

	/**
	 * getKeepAlive
	 * @return 
	 */
	boolean getKeepAlive()
	{
		return keepAlive;
	}

	/**
	 * getLinger
	 * @return 
	 */
	boolean getLinger()
	{
		return linger;
	}

	/**
	 * getLocalHost
	 * @return 
	 */
	String getLocalHost()
	{
		synchronized (syncObj)
		{
			// While connected the live socket's addresses are returned; otherwise the configured
			// ones are.
			if (connectionState == CONNECTED)
			{
				return socket.getLocalAddress().getHostAddress();
			}
			return localHost;
		}
	}

	/**
	 * getLocalPort
	 * @return 
	 */
	int getLocalPort()
	{
		synchronized (syncObj)
		{
			if (connectionState == CONNECTED)
			{
				return socket.getLocalPort();
			}
			return localPort;
		}
	}

	/**
	 * getMaxLineLength
	 * @return 
	 */
	int getMaxLineLength()
	{
		return maxLineLength;
	}

	/**
	 * getOutBufferSize
	 * @return 
	 */
	int getOutBufferSize()
	{
		return outBufferSize;
	}

	/**
	 * getRemoteHost
	 * @return 
	 */
	String getRemoteHost()
	{
		synchronized (syncObj)
		{
			if (connectionState == CONNECTED)
			{
				return socket.getInetAddress().getHostAddress();
			}
			return remoteHost;
		}
	}

	/**
	 * getRemotePort
	 * @return 
	 */
	int getRemotePort()
	{
		synchronized (syncObj)
		{
			if (connectionState == CONNECTED)
			{
				return socket.getPort();
			}
			return remotePort;
		}
	}

	/**
	 * isIdle
	 * @return 
	 */
	boolean isIdle()
	{
		if (connectionState == IDLE)
			return true;
		return false;
	}

	/**
	 * reportConnectionFailure
	 */
	private void reportConnectionFailure(NetException netException)
	{
		connectionState = IDLE;
		if (flowingState == BLOCKING)
		{
			// In blocking mode only the first failure is kept for the waiting caller, and no event
			// fires.
			if (pendingException == null)
				pendingException = netException;
			syncObj.notifyAll();
		}
		else
			fireConnected(netException);
	}

	/**
	 * reportConnectionSuccess
	 */
	private void reportConnectionSuccess()
	{
		connectionState = CONNECTED;
		syncObj.notifyAll();
		// Waiters are woken before events fire.
		fireConnected(null);
		reportReadyToSend();
	}

	/**
	 * reportCreatedSocket
	 */
	private void reportCreatedSocket(Socket newSocket)
	{
		socket = newSocket;
		// replace a writer thread that is still busy
		if (writerThread != null && !writerThread.isReady())
		{
			writerThread.beTerminating();
			writerThread = null;
		}
		if (writerThread == null)
		{
			writerThread = new WriterThread(this);
			writerThread.start();
		}
		writerThread.beRunning(newSocket);
	}

	/**
	 * reportDisconnection
	 */
	private void reportDisconnection(NetException netException)
	{
		// A blocked sender is resumed so its retry meets the closed connection.
		if (sendingState == WAITING_TO_RESEND)
			sendingState = RESEND;
		if (flowingState == BLOCKING && pendingException == null)
			pendingException = netException;
		// The disconnection event fires only when a disconnection was under way.
		boolean toFire = (connectionState == DISCONNECTING);
		connectionState = IDLE;
		if (toFire)
		{
			if (flowingState != BLOCKING)
				fireDisconnected(netException);
			else
				fireDisconnected(pendingException);
		}
		syncObj.notifyAll();
	}

	/**
	 * reportReadyToSend
	 */
	private void reportReadyToSend()
	{
		// A blocked send is resumed instead of firing ready-to-send.
		if (sendingState == WAITING_TO_RESEND)
			sendingState = RESEND;
		else
			fireReadyToSend();
		syncObj.notifyAll();
	}

	/**
	 * setAcceptData
	 * @param newVal
	 */
	public void setAcceptData(boolean newVal)
	{
		synchronized (syncObj)
		{
			acceptData = newVal;
			// Turning acceptance on wakes the reader, and if data is buffered it may be delivered
			// as one piece.
			if (connectionState != CONNECTED || !newVal)
				return;
			readerThread.beRelaxingMaxLineLength();
			syncObj.notifyAll();
		}
	}

	/**
	 * setConnected
	 * @param newVal
	 * @exception NetException
	 */
	public void setConnected(boolean newVal) throws NetException
	{
		synchronized (syncObj)
		{
			if (newVal)
			{
				if (connectionState == CONNECTING)
					throw new NetException(1105);
				if (connectionState == CONNECTED)
					throw new NetException(104);
			}
			long startTime = 0;
			if (timeout != 0)
				startTime = System.currentTimeMillis();
			setConnected(newVal, startTime);
		}
	}

	/**
	 * setConnected
	 * @param newVal
	 * @param startTime
	 * @exception NetException
	 */
	public void setConnected(boolean newVal, long startTime) throws NetException
	{
		// The caller must hold syncObj because this method waits on it and notifies it. A pending
		// blocking send is interrupted and waited for, so it ends before the connection changes.
		if (sendingState == RESEND || sendingState == WAITING_TO_RESEND)
		{
			sendingState = WAITING_TO_INTERRUPT;
			while (sendingState == WAITING_TO_INTERRUPT)
				try { syncObj.wait(); }
			catch (InterruptedException e) {}
		}
		// A nonzero start time, meaning a timeout is set, makes this call wait for the outcome;
		// zero reports the outcome through events.
		flowingState = (startTime != 0) ? BLOCKING : NOT_BLOCKING;
		if (newVal)
		{
			pendingException = null;
			doConnect();
		}
		else
		{
			// Disconnecting an idle port does nothing.
			if (connectionState == IDLE)
				return;
			doDisconnect();
		}
		if (flowingState != BLOCKING)
			return;
		// Waits until the reader or writer moves the state off CONNECTING or DISCONNECTING. Without
		// linger, doDisconnect has already closed the socket and set IDLE.
		int state = newVal ? CONNECTING : DISCONNECTING;
		while (state == connectionState)
		{
			try
			{
				waitWhileProcessingEvents(startTime);
			}
			catch (NetException netException)
			{
				// On timeout or failure the connection is dropped before the exception is passed
				// on.
				doDisconnect();
				throw netException;
			}
		}
	}

	/**
	 * setDataToSend
	 * @param data
	 * @exception NetException
	 */
	public void setDataToSend(byte [] data) throws NetException
	{
		if (data == null)
			return;
		setDataToSend(data, 0, data.length);
	}

	/**
	 * setDataToSend
	 * @param data
	 * @param offset
	 * @param len
	 * @exception NetException
	 */
	public void setDataToSend(byte [] data, int offset, int len) throws NetException
	{
		synchronized (syncObj)
		{
			if (sendingState == RESEND
					|| sendingState == WAITING_TO_RESEND
					|| sendingState == WAITING_TO_INTERRUPT)
			{
				// A send attempted while a blocking send is pending is rejected and spoils the
				// pending send's byte count.
				dirtyAttempt = true;
				throw new NetException(135);
			}
			if (data == null)
				return;
			if (timeout == 0)
				try { trySetDataToSend(data, offset, len, REPORT_NOTHING); }
			finally
			{
				// NOT_BLOCKING is set even after a partial write, so getBytesSent then reports the
				// writer's count from the last write.
				sendingState = NOT_BLOCKING;
			}
			else
			{
				setDataToSend(data, offset, len, System.currentTimeMillis(), REPORT_NOTHING);
				return;
			}
		}
	}

	/**
	 * setDataToSend
	 * @param data
	 * @param offset
	 * @param len
	 * @param startTime
	 * @param dataOutMode
	 * @exception NetException
	 */
	public void setDataToSend(byte [] data, int offset, int len, long startTime,
			int dataOutMode) throws NetException
	{
		// timeout is in seconds. A timeout of 5 started at time t gives a deadline of t + 5000 ms.
		long timeLeft = startTime + timeout * 1000 - System.currentTimeMillis();
		if (timeLeft <= 0)
			throw new NetException(201);
		bytesSent = 0;
		dirtyAttempt = false;
		sendingState = RESEND;
		int total = 0;
		try
		{
			for (;;)
			{
				if (sendingState == RESEND)
				{
					try
					{
						trySetDataToSend(data, offset, len, dataOutMode);
						total += writerThread.getBytesSent();
						return;
					}
					catch (NetException e)
					{
						if (e.getCode() != 135)
							throw e;
						// partially accepted: skip the accepted bytes and wait to resend the rest
						int sent = writerThread.getBytesSent();
						offset += sent;
						len -= sent;
						// Sending 5000 bytes with 2048 free accepts 2048, and the retry starts at
						// offset 2048 with 2952 bytes.
						total += sent;
					}
					// Waits until reportReadyToSend or reportDisconnection sets RESEND, or
					// setConnected sets WAITING_TO_INTERRUPT.
					sendingState = WAITING_TO_RESEND;
				}
				else
				{
					if (sendingState == WAITING_TO_INTERRUPT)
						return;
				}
				waitWhileProcessingEvents(startTime);
			}
		}
		finally
		{
			// dirtyAttempt marks a send rejected while this one was pending. In that case
			// bytesSent stays 0. setConnected may be waiting for this send to end.
			sendingState = BLOCKING;
			syncObj.notifyAll();
			if (!dirtyAttempt)
				bytesSent = total;
		}
	}

	/**
	 * setEOL
	 * @param val
	 */
	public void setEOL(byte[] val)
	{
		synchronized (syncObj)
		{
			// null means no EOL, so lines are split only by length.
			eol = (val != null) ? val : SocketBase.BYTE0;
			if (connectionState != CONNECTED)
				return;
			// The reader applies the new EOL on its next pass; notifying wakes it if it is
			// waiting.
			readerThread.setEOL(eol);
			syncObj.notifyAll();
		}
	}

	/**
	 * setInBufferSize
	 * @param size
	 * @exception NetException
	 */
	public void setInBufferSize(int size) throws NetException
	{
		synchronized (syncObj)
		{
			inBufferSize = size;
			if (connectionState != CONNECTED)
				return;
			try
			{
				SocketHelper.socketSetReceiveBufferSize(socket, size);
			}
			catch (SocketException e)
			{
				throw new NetException(e);
			}
		}
	}

	/**
	 * setKeepAlive
	 * @param newVal
	 */
	public void setKeepAlive(boolean newVal)
	{
		synchronized (syncObj)
		{
			keepAlive = newVal;
		}
	}

	/**
	 * setLinger
	 * @param newVal
	 * @exception NetException
	 */
	public void setLinger(boolean newVal) throws NetException
	{
		synchronized (syncObj)
		{
			linger = newVal;
			if (connectionState != CONNECTED)
				return;
			try
			{
				// Turning linger off enables SO_LINGER with a zero timeout, so close discards
				// unsent data.
				socket.setSoLinger(!newVal, 0);
			}
			catch (IOException e)
			{
				throw new NetException(e);
			}
		}
	}

	/**
	 * setLocalHost
	 * @param val
	 * @exception NetException
	 */
	public void setLocalHost(String val) throws NetException
	{
		synchronized (syncObj)
		{
			// Addresses can change only while no connection is up or being made.
			if (connectionState != IDLE && connectionState != DISCONNECTING)
				throw new NetException(1119);
			localHost = (val != null) ? val : "";
		}
	}

	/**
	 * setLocalPort
	 * @param val
	 * @exception NetException
	 */
	public void setLocalPort(int val) throws NetException
	{
		synchronized (syncObj)
		{
			if (connectionState != IDLE && connectionState != DISCONNECTING)
				throw new NetException(106);
			localPort = val;
		}
	}

	/**
	 * setMaxLineLength
	 * @param val
	 */
	public void setMaxLineLength(int val)
	{
		synchronized (syncObj)
		{
			// Zero and negative values are ignored.
			if (val <= 0)
				return;
			maxLineLength = val;
			if (connectionState != CONNECTED)
				return;
			readerThread.setMaxLineLength(val);
			syncObj.notifyAll();
		}
	}

	/**
	 * setOutBufferSize
	 * @param size
	 * @exception NetException
	 */
	public void setOutBufferSize(int size) throws NetException
	{
		synchronized (syncObj)
		{
			outBufferSize = size;
			if (connectionState != CONNECTED)
				return;
			try
			{
				SocketHelper.socketSetSendBufferSize(socket, size);
				writerThread.updateBufferSize();
			}
			catch (SocketException e)
			{
				throw new NetException(e);
			}
		}
	}

	/**
	 * setRemoteHost
	 * @param val
	 * @exception NetException
	 */
	public void setRemoteHost(String val) throws NetException
	{
		synchronized (syncObj)
		{
			if (connectionState != IDLE && connectionState != DISCONNECTING)
				throw new NetException(101);
			remoteHost = (val != null) ? val : "";
		}
	}

	/**
	 * setRemotePort
	 * @param val
	 * @exception NetException
	 */
	public void setRemotePort(int val) throws NetException
	{
		synchronized (syncObj)
		{
			if (connectionState != IDLE && connectionState != DISCONNECTING)
				throw new NetException(100);
			remotePort = val;
		}
	}

	/**
	 * setReuseTimeout
	 * @param val
	 */
	public void setReuseTimeout(int val)
	{
		synchronized (syncObj)
		{
			// Negative reuse timeouts count as 0.
			reuseTimeout = (val <= 0) ? 0 : val;
		}
	}

	/**
	 * trySetDataToSend
	 * @param data
	 * @param offset
	 * @param len
	 * @param dataOutMode 1 fires no data-out event, 2 passes a copy of the
	 * accepted bytes, any other value passes an empty array
	 * @exception NetException
	 */
	public void trySetDataToSend(byte [] data, int offset, int len, int dataOutMode) throws NetException
	{
		// Fails with 1117 when not connected, so a send resumed after a disconnection ends with an
		// exception.
		if (connectionState != CONNECTED)
			throw new NetException(1117);
		try
		{
			writerThread.write(data, offset, len);
		}
		finally
		{
			if (dataOutMode != REPORT_NOTHING)
			{
				int copyLen = writerThread.getBytesSent();
				byte[] copyData = SocketBase.BYTE0;
				if (dataOutMode == REPORT_DATA_SENT)
				{
					copyData = new byte[copyLen];
					System.arraycopy(data, offset, copyData, 0, copyLen);
				}
				fireDataOut(copyLen, copyData);
			}
			syncObj.notifyAll();
		}
	}

	/**
	 * Class ReaderThread
	 */
	private static class ReaderThread extends Thread
	{
		/**
		 *Virtual storey 'Socket State in the Stream Thread'.
		 */
		/**
		 *The initialization is performed.
		 */
		private static final int GOING_TO_RUN = 1;
		/**
		 *Operating.
		 */
		private static final int RUNNING = 2;
		/**
		 *Going to stop operating.
		 */
		private static final int GOING_TO_SLEEP = 3;
		/**
		 *Off operation.
		 */
		private static final int SLEEPING = 4;
		/**
		 *Threads off.
		 */
		private static final int TERMINATING = 5;
		/**
		 * A variable for the above conditions.
		 */
		private int state;

		/**
		 * The socket passed by the <i>beRunning()</i> method or created
		 * in the <i>tryToConnect()</i> method.
		 */
		private Socket socket;

		private InputStream is;

		/**
		 * The value of the <i>EOL</i> property to be applied.
		 */
		private byte [] waitingEol;
		/**
		 * The value of the <i>MaxLineLength</i> property to be applied.
		 */
		private int waitingMaxLineLength;
		/**
		 * The maximum line length currently in use.
		 */
		private int currentMaxLineLength;
		private boolean waitingToRelax;
		private boolean dataIsValid;
		private boolean isReady;
		private byte [] inBuffer;

		/**
		 * Indicates that the buffer has to be searched for a complete line.
		 */
		private boolean check;
		private int begin;
		private int middle;
		private int end;

		private boolean beRelaxingMaxLineLength()
		{
			// Relaxing is requested only when data is buffered. The flag is returned so callers
			// know whether another pass is needed.
			return waitingToRelax = (sum(end, -begin) != 0);
		}

		/**
		 * The <i>beRunning</i> method switches a thread into an active mode.
		 */
		private void beRunning(Socket s)
		{
			socket = s;
			state = GOING_TO_RUN;
			outer.syncObj.notifyAll();
		}

		private void beStanding()
		{
			if (state == TERMINATING)
				return;
			state = SLEEPING;
			outer.syncObj.notifyAll();
		}

		/**
		 * The <i>beTerminating</i> method switches a thread into a shutdown mode.
		 */
		private void beTerminating()
		{
			state = TERMINATING;
		}

		/**
		 * Each connection gets a fresh buffer sized from the current properties.
		 */
		private void doRestart()
		{
			state = RUNNING;

			waitingEol = outer.eol;
			waitingMaxLineLength = outer.getMaxLineLength();

			currentMaxLineLength = waitingMaxLineLength;
			waitingToRelax = false;
			dataIsValid = true;
			// One slot more than the line limit keeps begin == end meaning empty, so a full buffer
			// still holds a whole maximum line.
			inBuffer = new byte[currentMaxLineLength + 1];
			check = false;
			begin = 0;
			middle = 0;
			end = 0;
		}

		/**
		 * Takes a line terminated by the EOL from the ring buffer.
		 * @return the line without the EOL, or <i>null</i> if none is complete.
		 */
		private byte[] getLineEOL()
		{
			if (outer.eol.length == 0)
				return null;
			int i = 0;
			// The first call checks the current middle and later calls step one byte, so a scan
			// resumes where the previous one stopped.
			while (nextMiddle(i))
			{
				i = 1;
				int j = middle, k;
				for (k = 0; k < outer.eol.length; ++k, j = sum(j, 1))
					if (inBuffer[j] != outer.eol[k])
						break;
				if (k == outer.eol.length)
				{
					// j is just past the EOL, so this is the line length without it. With begin 2
					// and a two-byte EOL at 5, j is 7 and len is 3.
					int len = sum(j, -begin) - outer.eol.length;
					byte [] bb = new byte[len];
					transfer(bb, len);
					// begin moves only when the line is delivered; middle marks where the line
					// ends.
					middle = j;
					return bb;
				}
			}
			return null;
		}

		/**
		 * Takes a line of the maximum length, or all buffered data if no EOL
		 * is set, from the ring buffer.
		 * @return the line, or <i>null</i> if there is none.
		 */
		private byte[] getLineMaxLength()
		{
			// A line that reaches the limit without an EOL is delivered in pieces of
			// currentMaxLineLength, flagged as not ready.
			if ((sum(end, -begin) >= currentMaxLineLength))
			{
				byte [] bb = new byte[currentMaxLineLength];
				transfer(bb, currentMaxLineLength);
				middle = sum(begin, currentMaxLineLength);
				return bb;
			}
			// With no EOL set, everything buffered is delivered at once.
			if (outer.eol.length != 0 || begin == end)
				return null;
			int len = sum(end, -begin);
			byte [] bb = new byte[len];
			transfer(bb, len);
			middle = end;
			return bb;
		}

		/**
		 * The <i>isReady()</i> method enables to see whether are there conditions for the
		 * launching or the restarting of the thread before thread's start.
		 * @return <i>true<i> to run the thread;
		 * @return <i>false<i> otherwise.
		 */
		private boolean isReady()
		{
			if (isReady && state!= TERMINATING)
				return true;
			return false;
		}

		/**
		 * The <i>monitor</i> method continuously monitors data arriving to the host
		 * and pass them to the higher level.
		 */
		private void monitorDataIn()
		{
			boolean isContinuing = true;
			NetException netException = null;
			for (;;)
			{
				synchronized (outer.syncObj)
				{
					if (state != RUNNING)
						return;
					if (!dataIsValid || waitingToRelax)
						renewBreakingConditions();
				}
				// check is set only by new data or renewed conditions, so an unchanged buffer is
				// not rescanned.
				if (check)
				{
					byte [] bb = getLineEOL();
					if (bb != null)
					{
						tryToFireDataIn(bb, true);
						continue;
					}
					bb = getLineMaxLength();
					if (bb != null)
					{
						tryToFireDataIn(bb, false);
						continue;
					}
					check = false;
				}
				try
				{
					// After end of stream or an error no more reads happen; the loop only drains
					// what is buffered.
					if (isContinuing)
						isContinuing = readData();
				}
				catch (IOException e)
				{
					isContinuing = false;
					netException = new NetException(e);
				}
				if (isContinuing)
					continue;
				synchronized (outer.syncObj)
				{
					if (!dataIsValid)
						continue;
					// At end of stream, bytes still buffered are delivered as one piece before the
					// connection is closed.
					if (beRelaxingMaxLineLength())
						continue;
				}
				if (netException != null)
					tryToFireError(netException);
				synchronized (outer.syncObj)
				{
					if (state != RUNNING)
						continue;
					try
					{
						// In blocking mode the read error becomes the exception the waiting caller
						// sees, unless one is already recorded.
						if (outer.pendingException == null && outer.connectionState == CONNECTED)
							outer.pendingException = netException;
						// startTime 0 makes this disconnection non-blocking, so the reader never
						// waits for a state change it is meant to cause. The lock is held here, as
						// the two-argument setConnected requires.
						outer.setConnected(false, 0);
					}
					catch (NetException e) {}
				}
			}
		}

		/**
		 * The <i>nextMiddle</i> method is used for searching of a delimiter in a buffer.
		 * @param i - the offset to move the search position by.
		 * @return <i>true</i> if enough data for the EOL remains after the new position;
		 * @return <i>false</i> otherwise.
		 */
		private boolean nextMiddle(int i)
		{
			middle = sum(middle, i);
			if (sum(end, -middle) >= outer.eol.length)
				return true;
			return false;
		}

		/**
		 * The <i>readData</i> method fills the internal buffer with an input data.
		 * @return <i>true<i> to continue data collecting;
		 * @return <i>false<i> otherwise.
		 */
		private boolean readData() throws IOException
		{
			if (end >= begin)
			{
				int i = inBuffer.length - end;
				// With begin at 0, filling to the array end would wrap end onto begin and make the
				// buffer look empty, so one slot is left free.
				if (begin == 0)
					--i;
				try
				{
					i = is.read(inBuffer, end, i);
				}
				catch (InterruptedIOException e)
				{
					// A read timeout is not an end of data, so collecting continues.
					return true;
				}
				if (i == -1)
					return false;
				end = sum(end, i);
				check = true;
			}
			if (end < begin)
			{
				// Reads only up to the slot before begin, for the same reason.
				int i = begin - end - 1;
				try
				{
					i = is.read(inBuffer, end, i);
				}
				catch (InterruptedIOException e)
				{
					return true;
				}
				if (i == -1)
					return false;
				end += i;
				check = true;
			}
			return true;
		}

		private void renewBreakingConditions()
		{
			// Relaxing sets the limit to the bytes already buffered so they can leave as one
			// piece; otherwise the waiting limit is applied.
			currentMaxLineLength = waitingToRelax
					? sum(end, -begin) : waitingMaxLineLength;
					if (currentMaxLineLength + 1 > inBuffer.length)
					{
						byte[] bb = new byte[currentMaxLineLength + 1];
						// The data is copied to the start of the larger array before begin and end
						// are reset, because transfer reads the old positions.
						transfer(bb, sum(end, -begin));
						end = sum(end, -begin);
						begin = 0;
						inBuffer = bb;
					}
					outer.eol = waitingEol;
					// The buffer is rescanned from begin under the new EOL and limit.
					middle = begin;
					check = true;
					dataIsValid = true;
					waitingToRelax = false;
		}

		/**
		 * The <i>run</i> method executes the launching of the thread.
		 */
		public void run()
		{
			while (state != TERMINATING)
			{
				tryToConnect();
				monitorDataIn(); // to close connection
				waitForReuse();
			}
		}

		private void setEOL(byte[] eol)
		{
			waitingEol = eol;
			dataIsValid = false;
		}

		private void setMaxLineLength(int maxLineLength)
		{
			waitingMaxLineLength = maxLineLength;
			waitingToRelax = false;
			dataIsValid = false;
		}

		/**
		 * Wraps an index into the ring buffer. It is valid only while the offset's magnitude is
		 * below inBuffer.length. With length 10, sum(3, -7) gives 6, the number of bytes from
		 * begin 7 around to end 3.
		 */
		private int sum(int index, int offset)
		{
			int result = index + offset;
			if (result < 0)
				result += inBuffer.length;
			else
				if (result >= inBuffer.length)
					result -= inBuffer.length;
			return result;
		}

		/**
		 * Copies len bytes from begin, wrapping at the array end. With length 10, begin 8 and len
		 * 4, bytes 8-9 and then 0-1 are copied.
		 */
		private void transfer(byte[] bb, int len)
		{
			if (end > begin)
				System.arraycopy(inBuffer, begin, bb, 0, len);
			else
				if (begin + len <= inBuffer.length)
					System.arraycopy(inBuffer, begin, bb, 0, len);
				else
				{
					System.arraycopy(inBuffer, begin, bb, 0, inBuffer.length - begin);
					int overLap = len - (inBuffer.length - begin);
					System.arraycopy(inBuffer, 0, bb, inBuffer.length - begin, overLap);
				}
		}
		/**
		 * A set of necessary activities for the launching of the thread.
		 */
		private void tryToConnect()
		{
			synchronized (outer.syncObj)
			{
				if (state != RUNNING)
					return;
			}
			// A socket given to the constructor is used as is; the reader connects only when it
			// holds none.
			boolean created = socket == null;
			try
			{
				if (created)
				{
					// An empty remote host fails through the IOException path, like an unknown
					// host.
					if (outer.remoteHost.length() == 0)
						throw new UnknownHostException("\"\"");
					synchronized (outer.syncObj)
					{
						if (state != RUNNING)
							return;
						// Cleared while connecting outside the lock, so doConnect does not reuse a
						// thread stuck here.
						isReady = false;
					}
					try
					{
						// Binding falls back from the configured local host to the default local
						// address, and then to no local binding.
						InetAddress localhost = (outer.localHost.length() != 0)
								? InetAddress.getByName(outer.localHost)
										: InetAddress.getLocalHost();
						socket = new Socket(outer.remoteHost, outer.remotePort,
								localhost, outer.localPort);
					}
					catch (Exception e)
					{
						try
						{
							InetAddress localhost = InetAddress.getLocalHost();
							socket = new Socket(outer.remoteHost, outer.remotePort,
									localhost, outer.localPort);
						}
						catch (Exception f)
						{
							socket = new Socket(outer.remoteHost, outer.remotePort);
						}
					}
				}
				SocketHelper.socketSetSendBufferSize(socket, outer.outBufferSize);
				SocketHelper.socketSetReceiveBufferSize(socket, outer.inBufferSize);
				if (!outer.getLinger())
					socket.setSoLinger(true, 0);
				// Reads wake every 100 ms with a SocketTimeoutException, which is an
				// InterruptedIOException. The loop then rechecks the state under the lock instead
				// of blocking after a disconnect request.
				socket.setSoTimeout(100);
				socket.setTcpNoDelay(true);
				socket.setKeepAlive(outer.keepAlive);
				is = socket.getInputStream();
				synchronized (outer.syncObj)
				{
					// The writer is created before success is reported, so the ready-to-send event
					// that follows can be acted on.
					if (state == RUNNING)
						outer.reportCreatedSocket(socket);
					if (state == RUNNING)
						outer.reportConnectionSuccess();
					else
					if (created)
					{
						// A connection that completes after the request was withdrawn is closed,
						// but only if this thread created it.
						try { socket.close(); }
						catch (IOException f) {}
					}
					isReady = true;
				}
			}
			catch (IOException e)
			{
				if (created && socket != null)
				{
					try { socket.close(); }
					catch (IOException f) {}
				}
				synchronized (outer.syncObj)
				{
					if (state == RUNNING)
					{
						outer.reportConnectionFailure(new NetException(e));
						// SLEEPING makes the monitor loop return at once.
						state = SLEEPING;
					}
					isReady = true;
				}
			}
			// The writer keeps the socket and closes it; the reader drops its reference.
			socket = null;
		}

		private void tryToFireDataIn(byte[] bb, boolean eolFound)
		{
			synchronized (outer.syncObj)
			{
				if (state != RUNNING)
					return;
				if (!outer.acceptData || !dataIsValid)
				{
					// The reader waits until setAcceptData or a property change notifies the lock.
					if (!outer.acceptData)
						try { outer.syncObj.wait(); }
					catch (InterruptedException e) {}
					// An undelivered line stays buffered, and resetting middle makes the next scan
					// find it again.
					middle = begin;
				}
				else
				{
					// Consumes the delivered line before the event, so a handler that changes the
					// port's properties sees only what is still buffered.
					begin = middle;
					outer.fireDataIn(bb, eolFound);
					if (currentMaxLineLength != waitingMaxLineLength)
						renewBreakingConditions();
				}
			}
		}

		private void tryToFireError(NetException netException)
		{
			synchronized (outer.syncObj)
			{
				if (state == RUNNING)
					outer.fireError(netException);
			}
		}

		/**
		 * The <i>waitForReuse</i> method waits an opportunity to use the socket again.
		 */
		private void waitForReuse()
		{
			synchronized (outer.syncObj)
			{
				long startTime = System.currentTimeMillis();
				long timeLeft;
				for (;;)
				{
					// reuseTimeout is in milliseconds. An idle thread ends once it elapses, and a
					// later connection then starts a new thread.
					timeLeft = startTime + outer.reuseTimeout
							- System.currentTimeMillis();
					if (state == GOING_TO_RUN)
					{
						doRestart();
						return;
					}
					if (timeLeft <= 0)
					{
						state = TERMINATING;
						return;
					}
					state = SLEEPING;
					try
					{
						outer.syncObj.wait(timeLeft);
					}
					catch (InterruptedException e) {}
				}
			}
		}
		/**
		 * A reference to the enclosing <i>CSocketPortNoFirewall</i> object.
		 */
		private CSocketPortNoFirewall outer;
		/**
		 * The constructor initializes the internal variables.
		 * @param container
		 */
		ReaderThread(CSocketPortNoFirewall container)
		{
			super();
			outer = container;
			state = SLEEPING;
			socket = null;
			isReady = true;
		}
	}

	/**
	 * WriterThread class
	 */
	private static class WriterThread extends Thread
	{
		/**
		 *Virtual storey 'Socket State in the Stream Thread'.
		 */
		/**
		 *The initialization is performed.
		 */
		private static final int GOING_TO_RUN = 1;
		/**
		 *Operating.
		 */
		private static final int RUNNING = 2;
		/**
		 *Going to stop operating once the buffered data is written.
		 */
		private static final int GOING_TO_SLEEP = 3;
		/**
		 *Off operation.
		 */
		private static final int SLEEPING = 4;
		/**
		 *Threads off.
		 */
		private static final int TERMINATING = 5;
		/**
		 * A variable for the above conditions.
		 */
		private int state;

		/**
		 * The socket passed by the <i>beRunning()</i> method.
		 */
		private Socket socket;

		/**
		 * The OutputStream.
		 */
		private OutputStream os;
		/**
		 * The number of bytes taken by the last write.
		 */
		private int bytesSent;

		private byte [][] dataBuffer;
		private byte [] fillingBuffer;
		private int fillingBufferIndex;
		private byte bufferIndex;

		/**
		 * The <b>true</b> value causes the ready-to-send state to be reported
		 * once the buffered data is written.
		 */
		private boolean toReportReadyToSend;

		/**
		 * The <b>true</b> value allows the thread to report errors,
		 * disconnection and readiness to send.
		 */
		private boolean fire;

		/**
		 * The <b>true</b> value causes the  method to update the array of
		 * data-filling buffers.
		 */
		private boolean toUpdateBufferSize;

		// <editor-fold defaultstate="collapsed" desc="Methods">

		/**
		 * The <i>beRunning</i> method switches a thread into an active mode.
		 */
		private void beRunning(Socket s)
		{
			socket = s;
			state = GOING_TO_RUN;
			bytesSent = 0;
			dataBuffer = new byte[2][outer.outBufferSize];
			bufferIndex = 0;
			fillingBuffer = dataBuffer[bufferIndex];
			fillingBufferIndex = 0;
			toUpdateBufferSize = false;
			toReportReadyToSend = false;
			fire = true;
			try
			{
				// If the output stream cannot be opened, an error is reported and the writer then
				// ends in waitForReuse.
				os = s.getOutputStream();
			} catch (IOException e)
			{
				os = null;
				outer.fireError(new NetException(e));
			};
		}

		private void beSilent()
		{
			fire = false;
		}

		private void beStanding()
		{
			if (state == TERMINATING)
				return;
			state = GOING_TO_SLEEP;
			// With linger off the socket is closed at once, without writing the buffered data.
			if (!outer.linger && socket != null)
				doDisconnect();
			outer.syncObj.notifyAll();
		}

		/**
		 * The <i>beTerminating</i> method switches a thread into a shutdown mode.
		 */
		private void beTerminating()
		{
			state = TERMINATING;
			fire = false;
		}

		private void doDisconnect()
		{
			NetException netException = null;
			try
			{
				socket.close();
			} catch (IOException e)
			{
				netException = new NetException(e);
			};
			socket = null;
			synchronized (outer.syncObj)
			{
				if (fire)
					outer.reportDisconnection(netException);
			};
		}

		private int getBytesSent()
		{
			return bytesSent;
		}

		/**
		 * The <i>isReady()</i> method enables to see whether are there conditions for the
		 * launching or the restarting of the thread before thread's start.
		 * @return <i>true<i> to run the thread;
		 * @return <i>false<i> otherwise.
		 */
		private boolean isReady()
		{
			if (state == SLEEPING)
				return true;
			return false;
		}

		/**
		 * The <i>monitor</i> method continuously writes the buffered outgoing data
		 * to the socket.
		 */
		private void monitorDataOut()
		{
			for (;;)
			{
				synchronized (outer.syncObj)
				{
					// Returns only when no data is left, so a writer going to sleep writes out its
					// buffer first.
					if (fillingBufferIndex == 0)
					{
						if (state != RUNNING)
							return;
						try
						{
							outer.syncObj.wait();
						} catch (InterruptedException e) {};
					};
					if (toUpdateBufferSize)
					{
						toUpdateBufferSize = false;
						// The new size takes effect at the next swap; the buffer being filled
						// keeps its size.
						dataBuffer = new byte[2][outer.outBufferSize];
					}
				}
				if (fillingBufferIndex > 0)
					try
				{
						byte[] bbuffer;
						int bsize;
						synchronized (outer.syncObj)
						{
							bbuffer = fillingBuffer;
							bsize = fillingBufferIndex;
							// The full buffer is swapped out under the lock and written outside
							// it, so senders can fill the other buffer meanwhile. bufferIndex
							// toggles between 0 and 1.
							bufferIndex = (byte) (1 - bufferIndex);
							fillingBuffer = dataBuffer[bufferIndex];
							fillingBufferIndex = 0;
						}
						os.write(bbuffer, 0, bsize);
						tryToReportReadyToSend();
				} catch (IOException e)
				{
					synchronized (outer.syncObj)
					{
						if (fire)
							outer.fireError(new NetException(e));
					}
				};
			}
		}

		/**
		 * The <i>run</i> method executes the launching of the thread.
		 */
		public void run()
		{
			while (state != TERMINATING)
			{
				waitForReuse();
				monitorDataOut();
				synchronized (outer.syncObj)
				{
					// After draining, the writer closes the socket.
					if (socket != null)
						doDisconnect();
				}
			}
		}

		private void tryToReportReadyToSend()
		{
			synchronized (outer.syncObj)
			{
				if (fire && toReportReadyToSend)
				{
					toReportReadyToSend = false;
					outer.reportReadyToSend();
				}
			}
		}

		/**
		 * The <i>updateBufferSize</i> method updates the array of data-filling
		 * buffers.
		 */
		private void updateBufferSize()
		{
			toUpdateBufferSize = true;
		}

		/**
		 * The <i>waitForReuse</i> method waits an opportunity to use the socket again.
		 */
		private void waitForReuse()
		{
			synchronized (outer.syncObj)
			{
				long startTime = System.currentTimeMillis();
				long timeLeft;
				for (;;)
				{
					// An idle writer ends after reuseTimeout milliseconds, and doConnect then
					// starts a new one.
					timeLeft = startTime + outer.reuseTimeout
							- System.currentTimeMillis();
					if (state == GOING_TO_RUN)
					{
						// A socket whose output stream could not be opened ends the writer.
						state = (os != null) ? RUNNING : TERMINATING;
						return;
					}
					if (timeLeft <= 0)
					{
						state = TERMINATING;
						return;
					}
					state = SLEEPING;
					try
					{
						outer.syncObj.wait(timeLeft);
					}
					catch (InterruptedException e) {}
				}
			}
		}

		/**
		 * Method write
		 * @param data
		 * @exception NetException
		 */
		private void write(byte[] data) throws NetException
		{
			bytesSent = Math.min(fillingBuffer.length - fillingBufferIndex, data.length);
			System.arraycopy(data, 0, fillingBuffer, fillingBufferIndex, bytesSent);
			fillingBufferIndex += bytesSent;
			if (bytesSent >= data.length)
				return;
			toReportReadyToSend = true;
			throw new NetException(135);
		}

		/**
		 * Method write
		 * @param data
		 * @param offset
		 * @param len
		 * @exception NetException
		 */
		private void write(byte[] data, int offset, int len) throws NetException
		{
			// Takes as much as fits in the filling buffer, and bytesSent records that count. If
			// not all of it fits, NetException 135 asks the caller to resend the rest after
			// ready-to-send.
			bytesSent = Math.min(fillingBuffer.length - fillingBufferIndex, len);
			System.arraycopy(data, offset, fillingBuffer, fillingBufferIndex, bytesSent);
			fillingBufferIndex += bytesSent;
			if (bytesSent >= len)
				return;
			toReportReadyToSend = true;
			throw new NetException(135);
		}

		// </editor-fold>
		// <editor-fold defaultstate="collapsed" desc="Fields">

		/**
		 * A reference to the enclosing <i>CSocketPortNoFirewall</i> object.
		 */
		private CSocketPortNoFirewall outer;

		/**
		 * The constructor initializes the internal variables.
		 * @param container
		 */
		WriterThread(CSocketPortNoFirewall container)
		{
			super();
			outer = container;
			state = SLEEPING;
			fire = true;
		}
		// </editor-fold>
	}

}
