/*
 * Wraps one accepted socket for the daemon. It tracks a connected or idle state, forwards socket
 * options and stream access to the socket, and can run a background thread that polls the
 * connection once a second. State changes and the monitor switch lock on the syncObj handed in by
 * the daemon, so the port and the daemon serialize on one monitor. When the monitor or a caller
 * finds the link gone, reportDisConnected marks the port idle, stops monitoring and hands the id
 * to the daemon, which frees the slot and fires the event.
 */
package g4c.dc000.lib.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class SimpleDaemonPort{

	/**
	 * The two values held in connectionState; a port starts CONNECTED only when it is given a
	 * non-null socket.
	 */
	private final static int IDLE = 1;
	private final static int CONNECTED = 2;

	private Socket socket;
	private int connectionState;
	private int id;
	/**
	 * Lock shared with the owning daemon; close, setConnectionState and setMonitoring all
	 * synchronize on it, and terminate calls notifyAll on it.
	 */
	Object syncObj;
	SimpleSocketDaemon daemon;

	ConnectionMonitorThread monitoringThread;
	/**
	 * Read by the monitor thread without the lock, so it is volatile; it is true while a
	 * ConnectionMonitorThread is meant to keep running.
	 */
	volatile boolean monitoring;

	/**
	 * Builds an idle port with no socket and id 0.
	 */
	SimpleDaemonPort(Object syncObject ,SimpleSocketDaemon daemon){
		this((Socket)null,syncObject,daemon);
	}
	
	/**
	 * Used by the daemon's registerNewConnection; anId is the slot index in its table and is the
	 * value reportDisConnected passes back.
	 */
	SimpleDaemonPort(int anId ,Socket socket, Object syncObject ,SimpleSocketDaemon daemon){
		this(socket,syncObject,daemon);
		this.id = anId;
		this.monitoring = false;
	}

	SimpleDaemonPort(Socket socket , Object syncObject ,SimpleSocketDaemon daemon){
		this.syncObj = syncObject;
		this.daemon = daemon;
		if(socket == null )
			this.connectionState = IDLE;
		else
			connectionState = CONNECTED;
		this.socket = socket;
	}

	/**
	 * Marks the port idle and stops the monitor before closing, all under syncObj. A NetException
	 * from setMonitoring is swallowed. An IOException from close propagates, and in that case
	 * socket keeps its old value.
	 */
	public void close() throws IOException{

		synchronized(syncObj){
			setConnectionState(IDLE);
			try{
				setMonitoring(false);
				if(socket != null){
					socket.close();
					socket = null;
				}
			}catch(NetException ne){
			}catch(IOException ie){
				throw ie;
			}
		}
	}	

	boolean getConnected(){
		if(connectionState == CONNECTED)
			return true;
		else
			return false;
	}

	boolean isIdle(){
		if(connectionState == IDLE)
			return true;
		else
			return false;
	}

	void setConnectionState(int state){
		synchronized(syncObj){
			connectionState = state;
		}
	}

	/**
	 * Unlike close, this updates connectionState without the lock and leaves the socket open. It
	 * stops the monitor and then, in finally, always passes the id and cause to the daemon, which
	 * ignores a report for a slot that is already empty.
	 */
	void reportDisConnected(int connectionid ,NetException ne ){
		if(connectionState == CONNECTED )
			connectionState = IDLE;
		try{
			if(monitoring){
				setMonitoring(false);
			}
		}catch(NetException exception){

		}finally{
			daemon.reportDisconnected(connectionid ,ne);
		}
	}

	/**
	 * Same as above, but the daemon fires the event variant that carries no exception.
	 */
	void reportDisConnected(int connectionid ){
		if(connectionState == CONNECTED )
			connectionState = IDLE;
		try{
			if(monitoring){
				setMonitoring(false);
			}
		}catch(NetException exception){

		}finally{
			daemon.reportDisconnected(connectionid );
		}
	}


	boolean getMonitoring(){
		return monitoring;
	}

	/**
	 * Turning on while already on throws 105; otherwise it starts a fresh thread bound to this
	 * port. Turning off clears the flag and calls terminate. The thread sees the cleared flag on
	 * its next check and exits, and a thread that has been replaced by a newer one exits by
	 * comparing itself with monitoringThread.
	 */
	void setMonitoring(boolean on)throws NetException{

		synchronized(syncObj){
			if(on){
				if(monitoring ){
					throw new NetException(105);
				}
				monitoringThread = new ConnectionMonitorThread(this);
				monitoringThread.start();
			}else{
				if(monitoring && monitoringThread != null)
					monitoringThread.terminate();
			}
			monitoring = on;
		}
	}

	/**
	 * The socket accessors from here on forward straight to the socket and assume one is set,
	 * unlike the stream getters, which return null when there is none.
	 */
	public int getSendBufferSize() throws SocketException {
		return socket.getSendBufferSize();
	}

	int getReceiveBufferSize() throws SocketException {
		return socket.getReceiveBufferSize();
	}

	boolean getKeepAlive() throws SocketException {
		return socket.getKeepAlive();
	}

	public int getSoLinger() throws SocketException {
		return socket.getSoLinger();
	}

	public boolean getTcpNoDelay() throws SocketException {
		return socket.getTcpNoDelay();
	}
	public int getSoTimeout() throws SocketException{
		return socket.getSoTimeout();
	}

	public InetAddress getInetAddress(){
		return socket.getInetAddress();
	}

	public InetAddress getLocalAddress(){
		return socket.getLocalAddress();
	}

	public String getLocalHost (){
		return socket.getLocalAddress().getHostAddress();
	}

	public int getLocalPort (){
		return socket.getLocalPort();
	}

	public String getRemoteHost (){
		return socket.getInetAddress().getHostAddress();
	}

	int getPort (){
		return socket.getPort();
	}

	public void setReceiveBufferSize(int size)throws SocketException{
		socket.setReceiveBufferSize(size);
	}

	public void setSendBufferSize(int size)throws SocketException{
		socket.setSendBufferSize(size);
	}

	public void setKeepAlive(boolean on)throws SocketException{
		socket.setKeepAlive(on);
	}

	/**
	 * As in CSocketPortNoFirewall, false enables SO_LINGER with a zero timeout, so close resets the
	 * connection and drops unsent data; true closes gracefully.
	 */
	public void setLinger(boolean on)throws SocketException{
		socket.setSoLinger(!on,0);
	}

	public void setSoTimeout (int timeout)throws SocketException{
		socket.setSoTimeout(timeout);
	}

	public void setTcpNoDelay(boolean on)throws SocketException{
		socket.setTcpNoDelay(on);
	}

	/**
	 * Returns null rather than throwing once close has cleared the socket or when the port was
	 * built without one; the monitor treats null as a lost connection.
	 */
	public InputStream getInputStream() throws IOException{
		if(socket != null)
			return socket.getInputStream();
		else
			return null;
	}
	public OutputStream getOutputStream() throws IOException{
		if(socket != null)
			return socket.getOutputStream();
		else
			return null;
	}

	/**
	 * Polls its owner once a second until monitoring goes false or the owner starts another
	 * monitor. Each pass prints diagnostics, reads available() and then rewrites linger, timeout,
	 * keep-alive and buffer sizes. A null stream reports disconnection and stops. An IOException
	 * from any step reports disconnection with the cause, and that report clears monitoring and so
	 * ends the loop.
	 */
	static class ConnectionMonitorThread extends Thread{

		final SimpleDaemonPort owner;

		public void run(){
			while(owner.monitoring){
				try{
					// An interrupt only cuts the sleep short; the flag checks below decide whether
					// to go on.
					Thread.sleep(1000);
				}catch(InterruptedException l_exception){
				}
				// Stopped, or replaced by a newer monitor, while asleep.
				if(!owner.monitoring || owner.monitoringThread != this)
					break;
				try{
					System.out.println("Connection Check : " + owner.id);

					InputStream is = owner.getInputStream();

					if(is != null){
						int ava = is.available();
						System.out.println("Connection Check 1: " + owner.id + " : available " + ava) ;
						// After this report the rest of the pass still runs; the cleared flag ends
						// the loop at the next while check.
						if(ava < 0){
							System.out.println("Connection Check 2: " + owner.id) ;
							owner.reportDisConnected(owner.id);
						}

					}else{
						owner.reportDisConnected(owner.id);
						break;
					}
					 {
						int linger = owner.getSoLinger () ;
						System.out.println("Connection Check 3: " + owner.id + " : linger " + linger) ;
					}
					 {
						int timeout = owner.getSoTimeout();
						System.out.println("Connection Check 4: " + owner.id + " : timeout " + timeout) ;
					}
					// setLinger(true) turns SO_LINGER off, so close returns at once; a timeout of
					// 0 makes reads block with no limit.
					owner.setLinger(true);
					System.out.println("Connection Check 5: " + owner.id + " : setlinger ") ;
					owner.setSoTimeout(0);
					System.out.println("Connection Check 6: " + owner.id + " : setSoTimeout ") ;
					owner.setKeepAlive(false);
					System.out.println("Connection Check 7: " + owner.id + " : setKeepAlive ") ;
					 {
						int sizeReceive = owner.getReceiveBufferSize() ;
						int sizeSend = owner.getSendBufferSize();
						System.out.println("Connection Check 8: " + owner.id + " : getReceiveBufferSize " + sizeReceive + " : getSendBufferSize " + sizeSend);
					}
					// Fixed 2048-byte buffers, the same figure the daemon uses as its minimum
					// buffer size.
					owner.setReceiveBufferSize(2048);
					System.out.println("Connection Check 9: " + owner.id + " : setReceiveBufferSize 2048 ") ;
					owner.setSendBufferSize(2048);
					System.out.println("Connection Check 10: " + owner.id + " : setSendBufferSize 2048 ") ;

					 {
						String rh = owner.getRemoteHost ();
						int port = owner.getPort();
						System.out.println("Connection Check 11: " + owner.id + " getRemoteHost : " + rh +" : getPort " + port) ;
					}
				}catch(IOException ie){
					System.out.println("Connection Check 6: " + owner.id + " : ocurred Exception " + ie.getMessage()) ;
					owner.reportDisConnected(owner.id , new NetException(ie));
				}
			}
		}
		
		/**
		 * This only wakes threads waiting on syncObj, and the caller must hold syncObj, as
		 * setMonitoring does, or notifyAll throws IllegalMonitorStateException. The monitor itself
		 * stops because the flag is cleared, not because of this call.
		 */
		void terminate(){
			owner.syncObj.notifyAll();
		}

		ConnectionMonitorThread(SimpleDaemonPort owner){
			this.owner = owner;
		}

	}

}
