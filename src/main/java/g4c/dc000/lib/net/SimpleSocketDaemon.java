/*
 * Accepts TCP connections on a configurable host and port and keeps each one as a SimpleDaemonPort
 * in a table of 1000 slots, whose index is the connection id. setListening binds a ServerSocket in
 * a ListenerThread, which hands each accepted socket to registerNewConnection; that fills a free
 * slot, applies the daemon-wide options and fires a connected event. do_Disconnect and
 * reportDisconnected clear the slot, lower the count, fire a disconnected event and wake a
 * listener blocked on a full table. All of this shares one syncObj lock, which is also handed to
 * every port.
 */
package g4c.dc000.lib.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class SimpleSocketDaemon extends SimpleSocketDaemonEventProducer {


	/**
	 * Size of the socketport table and so the bound on ids; an id outside 0 to 999 makes the
	 * per-connection methods throw ArrayIndexOutOfBoundsException.
	 */
	private static final int MAX_CONNECTIONS = 1000;
	/**
	 * One monitor for the table, the counters, the listening flag and all ports; wait and
	 * notifyAll on it also park and wake the listener thread.
	 */
	protected Object syncObj;
	private ListenerThread listenerThread;
	private SimpleDaemonPort[] socketport = new SimpleDaemonPort[MAX_CONNECTIONS];
	private String localHost = "";
	private int localPort;
	private int inBufferSize = 2048;
	private int outBufferSize = 2048;
	private boolean linger;
	private boolean keepAlive;
	private boolean tcpNoDelay;
	private boolean listening = false;
	private int connectionBacklog;
	/**
	 * Slot where the next free-slot search begins; registerNewConnection leaves it on the slot it
	 * has just filled.
	 */
	private int currentId;
	private int connectionCount;
	private int timeout;

	/**
	 * Defaults are linger on, which a port's setLinger turns into SO_LINGER off, and keep-alive
	 * on. No-delay is off, and port 0, backlog 0 and an empty host stay until they are set.
	 */
	public SimpleSocketDaemon() {
		linger = true;
		keepAlive = true;
		timeout = 0;
		syncObj = new Object();
	}

	/**
	 * Throws 127 for an empty slot. The finally block clears the slot even if close fails, and
	 * wakes a listener waiting for a free slot. Listeners run while syncObj is held and after the
	 * slot is freed.
	 */
	public void do_Disconnect(int connectionid) throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			// The count drops before close is called, so it stays lowered even when close throws
			// and the exception propagates.
			connectionCount--;
			try{
				socketport[connectionid].close();
				System.out.println("connection closed") ;
				socketport[connectionid] = null;

				notifyDisconnectedEventFired (this,connectionid);

			}catch(IOException ioe){
				NetException ex= new NetException(ioe);
				ioe.printStackTrace();
				throw ex;
			}
			finally{
				if(socketport[connectionid]!= null ){
					socketport[connectionid] = null;
				}
				syncObj.notifyAll();
			}
		}
	}

	/**
	 * Under syncObj, as do_Disconnect. Only the first report for an id fires an event; later ones
	 * find the slot empty and return. Freeing the slot wakes a listener waiting for one.
	 */
	public void reportDisconnected(int connectionid , NetException ne ){
		synchronized(syncObj) {
			if(socketport[connectionid] == null)
				return ;

			socketport[connectionid] = null;
			connectionCount--;
			syncObj.notifyAll();

			notifyDisconnectedEventFired (this,connectionid,ne);
		}
	}

	/**
	 * Same as above, but it fires the event variant without a cause.
	 */
	public void reportDisconnected(int connectionid ){
		synchronized(syncObj) {
			if(socketport[connectionid] == null)
				return ;

			socketport[connectionid] = null;
			connectionCount--;
			syncObj.notifyAll();

			notifyDisconnectedEventFired (this,connectionid);
		}
	}


	/**
	 * Like every per-connection method below, this throws 127 for an empty slot. The check runs
	 * under syncObj, so the slot cannot be freed between the check and its use.
	 */
	public boolean getConnected(int connectionid) throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			return socketport[connectionid].getConnected();
		}
	}

	/**
	 * Counts filled slots; registerNewConnection raises it, and do_Disconnect or
	 * reportDisconnected lowers it once for each slot they free.
	 */
	public int getConnectionCount() {
		return connectionCount;
	}

	public boolean getListening() {
		return listening;
	}

	/**
	 * Scans from currentId for an empty slot, wrapping to 0 after 999, and gives up after one full
	 * lap. For example, with currentId 998 and slots 998 and 999 taken, it tries 998 and 999 and
	 * then fills slot 0. It returns true whenever an empty slot was found, and false only when all
	 * 1000 are full.
	 */
	private boolean registerNewConnection(Socket socket) {
		synchronized(syncObj) {

			int startId = this.currentId;
			do {
				if(socketport[this.currentId] == null) {
					SimpleDaemonPort socketPort = new SimpleDaemonPort(this.currentId,socket,syncObj ,this);
					try{
						socketPort.setLinger(linger);
						socketPort.setKeepAlive(keepAlive);
						socketPort.setTcpNoDelay(tcpNoDelay);
						// The port enters the table only after its options are applied, so a
						// SocketException from a setter closes the socket and leaves the slot
						// empty.
						socketport[this.currentId]= socketPort;
						connectionCount++;
						socketPort.setMonitoring(false);
						
						// The event fires while syncObj is held, so a listener that calls back
						// into the daemon re-enters the lock on the same thread.
						notifyConnectedEventFired(this,this.currentId);

					}catch(NetException ne){
						ne.printStackTrace();
					} catch (SocketException e) {
						e.printStackTrace();
						try{ socket.close(); }catch(IOException ioe){}
					}
					return true;
				}

				// advance to the next slot, wrapping around at the end of the table
				this.currentId ++;
				if(this.currentId == MAX_CONNECTIONS)
					this.currentId = 0;

			} while (this.currentId != startId);

		}
		return false;
	}

	/**
	 * Starting twice throws 105. The flag is set before the thread starts so its run loop sees
	 * true. The server socket binds in the ListenerThread constructor, and a bind failure becomes
	 * 127 and leaves the flag false.
	 */
	public void setListening(boolean listening) throws NetException  {
		synchronized(syncObj) {
			if (listening) {
				if (this.listening)
					throw new NetException(105);

				try {
					listenerThread = new ListenerThread(this);
					this.listening = listening ;
					listenerThread.start();
				} catch (IOException e) {
					throw new NetException(127);
				}
			} else if (this.listening) {
				this.listening = listening ;
				listenerThread.terminate();
			}
		}
	}

	public int getConnectionBacklog() {
		return connectionBacklog;
	}

	public int getLocalPort() {
		synchronized(syncObj) {
			// While listening, this reports the port that was actually bound, which differs from
			// localPort when localPort is 0 and the system picks a free port.
			return listening ? listenerThread.serverSocket.getLocalPort() : localPort;
		}
	}

	public String getLocalHost() {
		return localHost;
	}


	public void setConnectionBacklog(int connectionBacklog) throws NetException {
		// Negative values are stored as 0, which makes ListenerThread use the ServerSocket default
		// backlog, or 50 when a host is set.
		this.connectionBacklog = (connectionBacklog <= 0) ? 0 : connectionBacklog;

	}

	public void setLocalHost(String localHost) throws NetException{
		synchronized(syncObj) {
			// Host and port only take effect at the next bind, so changing either of them while
			// listening throws 107.
			if(listening)
				throw new NetException(107);
			this.localHost = (localHost != null)?localHost:"";
		}
	}

	public void setLocalPort(int localPort) throws NetException  {
		synchronized(syncObj) {
			if(listening)
				throw new NetException(107);
			this.localPort = localPort;
		}
	}

	public int getInBufferSize() {
		return inBufferSize;
	}

	public int getOutBufferSize() {
		return outBufferSize;
	}

	public boolean getKeepAlive() {
		return keepAlive;
	}

	public boolean getLinger () {
		return linger;
	}

	int getTimeout() {
		return timeout;
	}

	public boolean getTcpNodelay() {
		return tcpNoDelay;
	}

	public void setInBufferSize(int inBufferSize) {
		// Values under 2048 are raised to 2048; for example, 1024 gives 2048 and 4096 stays 4096.
		this.inBufferSize = inBufferSize >= 2048 ? inBufferSize : 2048;
	}

	public void setOutBufferSize(int outBufferSize) {
		this.outBufferSize = outBufferSize >=2048 ? outBufferSize : 2048;
	}

	/**
	 * The daemon-wide flags apply only to connections registered after the change; existing ports
	 * keep their options unless the per-connection setters change them.
	 */
	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public void setLinger(boolean linger) {
		this.linger = linger;
	}

	public void setTimeout(int timeout) {
		synchronized(syncObj) {
			// Wakes a listener that is waiting on a full table, so it rechecks listening and tries
			// accept again.
			this.timeout = timeout;
			syncObj.notifyAll();
		}
	}

	public void setTcpNoDelay(boolean tcpNoDelay) {
		this.tcpNoDelay = tcpNoDelay;
	}

	/**
	 * The per-connection accessors from here on check the slot under syncObj, throw 127 when it is
	 * empty, and wrap any SocketException or IOException from the port in a NetException.
	 */
	public int getSendBufferSize(int connectionid)throws NetException  {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			int size=0;
			try{
				size =  socketport[connectionid].getSendBufferSize();
			}catch( SocketException se){
				throw new NetException(se);
			}
			return size;
		}
	}

	public int getReceiveBufferSize(int connectionid)throws NetException  {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			int size=0;
			try{
				size =  socketport[connectionid].getReceiveBufferSize();
			}catch( SocketException se){
				throw new NetException(se);
			}
			return size;
		}
	}

	public boolean getKeepAlive(int connectionid)throws NetException  {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			boolean keep =false;
			try{
				keep =  socketport[connectionid].getKeepAlive();
			}catch( SocketException se){
				throw new NetException(se);
			}
			return keep;
		}
	}

	public int getSoLinger(int connectionid)throws NetException  {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			int linger =0;
			try{
				linger =  socketport[connectionid].getSoLinger();
			}catch( SocketException se){
				throw new NetException(se);
			}
			return linger;
		}
	}

	public boolean getTcpNoDelay(int connectionid)throws NetException  {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			boolean nodelay =false;
			try{
				nodelay =  socketport[connectionid].getTcpNoDelay();
			}catch( SocketException se){
				throw new NetException(se);
			}
			return nodelay;
		}
	}

	public int getSoTimeout(int connectionid)throws NetException  {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			int timeout =0;
			try{
				timeout =  socketport[connectionid].getSoTimeout();
			}catch( SocketException se){
				throw new NetException(se);
			}
			return timeout;
		}
	}

	public InetAddress getInetAddress(int connectionid)throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			return socketport[connectionid].getInetAddress();
		}
	}

	public InetAddress getLocalAddress(int connectionid)throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			return socketport[connectionid].getLocalAddress();
		}
	}

	public String getLocalHost (int connectionid)throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}

			return socketport[connectionid].getLocalAddress().getHostAddress();
		}
	}

	public int getLocalPort (int connectionid)throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			return socketport[connectionid].getLocalPort();
		}
	}

	public String getRemoteHost (int connectionid)throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}

			return socketport[connectionid].getInetAddress().getHostAddress();
		}
	}

	public int getPort (int connectionid) throws NetException  {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			return socketport[connectionid].getPort();
		}
	}

	public void setReceiveBufferSize(int connectionid,int size)throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			try{
				socketport[connectionid].setReceiveBufferSize(size);
			}catch( SocketException se){
				throw new NetException(se);
			}
		}
	}
	public void setSendBufferSize(int connectionid,int size)throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			try{
				socketport[connectionid].setSendBufferSize(size);
			}catch( SocketException se){
				throw new NetException(se);
			}
		}
	}

	public void setKeepAlive(int connectionid ,boolean on )throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			try{
				socketport[connectionid].setKeepAlive(on);
			}catch( SocketException se){
				throw new NetException(se);
			}
		}
	}

	public void setLinger(int connectionid ,boolean on )throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			try{
				socketport[connectionid].setLinger(on);
			}catch( SocketException se){
				throw new NetException(se);
			}
		}
	}

	public void setSoTimeout (int connectionid ,int timeout)throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			try{
				socketport[connectionid].setSoTimeout(timeout);
			}catch( SocketException se){
				throw new NetException(se);
			}
		}
	}

	public void setTcpNoDelay(int connectionid ,boolean on )throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			try{
				socketport[connectionid].setTcpNoDelay(on);
			}catch( SocketException se){
				throw new NetException(se);
			}
		}
	}

	/**
	 * Passes on whatever the port returns, which is null when the port's socket is gone.
	 */
	public InputStream getInputStream(int connectionid )throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			InputStream in= null;
			try{
				in = socketport[connectionid].getInputStream();
			}catch( IOException ie){
				throw new NetException(ie);
			}
			return in;
		}
	}
	public OutputStream getOutputStream(int connectionid )throws NetException {
		synchronized(syncObj) {
			if(socketport[connectionid] ==null ){
				throw new NetException(127);
			}
			OutputStream out= null;
			try{
				out = socketport[connectionid].getOutputStream();
			}catch( IOException ie){
				throw new NetException(ie);
			}
			return out;
		}
	}

	/**
	 * Owns the ServerSocket: the constructor binds it, and run accepts connections until the owner
	 * stops listening and then closes it.
	 */
	static class ListenerThread extends Thread { 
		final SimpleSocketDaemon owner;
		ServerSocket serverSocket;

		ListenerThread (SimpleSocketDaemon anOwner) throws IOException {
			owner = anOwner;
			try { 
				// An empty host binds every local address, and a backlog of 0 leaves the backlog
				// to the ServerSocket default.
				if (anOwner.localHost.length() == 0) { 
					serverSocket = anOwner.connectionBacklog != 0 ? new ServerSocket(anOwner.localPort ,anOwner.connectionBacklog)
						: new ServerSocket(anOwner.localPort);
				} else {
					// Any exception from the first attempt, such as an unknown host name or a
					// failed bind, leads to one retry on all local addresses. Only an IOException
					// from that retry reaches setListening.
					InetAddress address = InetAddress.getByName(anOwner.localHost);
					serverSocket = new ServerSocket(anOwner.localPort, (anOwner.connectionBacklog > 0) ? anOwner.connectionBacklog : 50, address);
				}
			} catch(Exception e) {
				if (anOwner.connectionBacklog > 0) {
					 serverSocket = new ServerSocket(anOwner.localPort ,anOwner.connectionBacklog);
				} else {
					 serverSocket = new ServerSocket(anOwner.localPort);
				}
				
			}
			// accept waits at most 100 ms, so run rechecks owner.listening at least that often.
			serverSocket.setSoTimeout(100);
		}
		
		public void run() {
			while (owner.listening) {
				try {
					// Accept timeouts, accept errors and interrupted waits all land in the empty
					// catch below, and the loop tries again.
					Socket socket = serverSocket.accept();
					if(!owner.registerNewConnection(socket)){
						// no free slot: close the new socket and wait until woken up
						synchronized (owner.syncObj) {
							socket.close();
							// wait() releases syncObj until terminate(), setTimeout() or a freed
							// slot calls notifyAll. The loop then rechecks listening.
							owner.syncObj.wait();
						}
					};
				} catch (Exception e) {
				}
			}
			try {
				serverSocket.close();
			}catch (IOException ignored) {}

		}
		
		/**
		 * Called from setListening while syncObj is held. It only wakes a wait on a full table,
		 * since the cleared flag is what ends the loop.
		 */
		void terminate()  { 
			owner.syncObj.notifyAll();
		}
	}
}
