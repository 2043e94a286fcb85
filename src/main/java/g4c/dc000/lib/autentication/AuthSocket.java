/*
 * Wraps a client TCP socket with session bookkeeping for a pool. connect opens the socket and
 * stamps the creation and last-access times, initHandShake marks it valid, and access refreshes
 * the last-access time. The pool's life-cycle check reads the validity, the lifetime and the
 * last-access time to decide whether an idle socket is reused or dropped. close and dispose
 * release the socket; dispose logs a close failure instead of throwing it.
 */
package g4c.dc000.lib.autentication;

import g4c.dc000.lib.activity.Disposable;
import g4c.dc000.lib.log.Logger;
import g4c.dc000.service.Adaptable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class AuthSocket
	implements Adaptable, Disposable {

	private static final int DISCONNECTED = 1;
	private static final int CONNECTED = 2;

	private int id;
	private int connectionState;
	private Socket socket;
	
		/**
		 * Milliseconds since the epoch, set by connect or setCreationTime.
		 */
		private long im_lCreationTime;
		private boolean im_bIsNew = false;
		private boolean im_bIsValid = false;
		/**
		 * Field initializers run in order before any constructor body, so this copies 0, not a
		 * real time; connect and setCreationTime both overwrite it.
		 */
		private long im_lLastAccessedTime = im_lCreationTime;
		/**
		 * The pool's check reads this as seconds and drops the socket once whole idle seconds
		 * reach it; a negative value disables expiry.
		 */
		private int im_iLifeTimeInterval = 1140; // 19 minute

		public void connect(String host, int port) throws IOException, UnknownHostException {
			socket = new Socket(host, port);
			connectionState = CONNECTED;
			// One timestamp feeds both fields, so a fresh socket starts with zero idle time.
			long timeNow = System.currentTimeMillis();
			im_lCreationTime = timeNow;
			im_lLastAccessedTime = timeNow;
			im_bIsNew = true;
		}

		public void close() throws IOException {
			try {
				if (socket != null) {
					// If close throws, socket stays non-null and connectionState stays CONNECTED,
					// and the exception reaches the caller.
					socket.close();
					connectionState = DISCONNECTED;
					socket = null;
				}
			} catch (IOException ioe) {
				throw ioe; // TODO: verify if this should not be ignored.
			}
		}

		/**
		 * A close failure is logged rather than thrown, and the finally block drops any remaining
		 * socket reference, so the factory's decommission sees no close exception.
		 */
		public void dispose() {
			try {
				close();
			} catch (IOException ioe) {
				Logger.err.println(ioe);
			} finally {
				if (socket != null) {
					socket = null;
				}
			}
		}

		/**
		 * Sets the valid flag without any exchange over the socket; the factory calls it last
		 * during creation, and isNew and getLifeTimeInterval throw until the flag is set.
		 */
		public void initHandShake() {
			//Sostituire con il connettore che verifica l'utente al database
			im_bIsValid = true;
		}

		/**
		 * Refreshes the stamp the pool measures idle time from; e.g. with lifetime 1140 and last
		 * access 1140000 ms ago, timeIdle is 1140 and the socket is dropped.
		 */
		public void access() {
			long timeNow = System.currentTimeMillis();
			im_lLastAccessedTime = timeNow;
		}

		public long getCreationTime() {
			return im_lCreationTime;
		}

		/**
		 * Also resets the last-access time, so idle time restarts from the given instant.
		 */
		public void setCreationTime(long time) {
			im_lCreationTime = time;
			im_lLastAccessedTime = time;
		}		

		public boolean isValid() {
			return im_bIsValid;
		}

		public void setValid(boolean isValid) {
			im_bIsValid = isValid;
		}

		/**
		 * Throws before initHandShake or after setValid(false).
		 */
		public boolean isNew() {
			if (!im_bIsValid) {
			    throw new IllegalStateException("invalidated");
			}
			return im_bIsNew;
		}

		public void setNew(boolean isNew) {
			im_bIsNew = isNew;
		}

		public int getLifeTimeInterval() {
			if (!im_bIsValid) {
				throw new IllegalStateException("invalidated");
			}
			return im_iLifeTimeInterval;
		}

		public void setLifeTimeInterval(int interval) {		
			im_iLifeTimeInterval = interval;
		}

		public long getLastAccessedTime() {
			return im_lLastAccessedTime;
		}

		public void setLastAccessedtime(long time) {		
			im_lLastAccessedTime = time;
		}
                
                /**
                 * This and the option accessors below dereference socket without a check, so they
                 * need connect to have run and close not yet; otherwise they throw
                 * NullPointerException.
                 */
                public int getSendBufferSize() throws SocketException {
				 int size = socket.getSendBufferSize();
				 return size;
				}
                int getReceiveBufferSize() throws SocketException {
                    return socket.getReceiveBufferSize();
				}
             boolean getKeepAlive() throws SocketException {
                    return socket.getKeepAlive();
				}

             public int getSoLinger() throws SocketException {
					int linger = socket.getSoLinger();
					return linger;
				}
				public boolean getTcpNoDelay() throws SocketException {
					 boolean noDelay = socket.getTcpNoDelay();
					 return noDelay;
				}
				public int getSoTimeout() throws SocketException {
					 int timeout = socket.getSoTimeout();
					 return timeout;
				}
				public InetAddress getInetAddress() {
					 InetAddress address = socket.getInetAddress();
					 return address;
				}
				                public InetAddress getLocalAddress() {
					 InetAddress address = socket.getLocalAddress();
					 return address;
				}
              public String getLocalHost() {
                    return socket.getLocalAddress().getHostAddress();
              }
             public int getLocalPort() {
                    return socket.getLocalPort();
              }
             public String getRemoteHost() {
                    return socket.getInetAddress().getHostAddress();
              }
              int getPort() {
                    return socket.getPort();
              }

             public void setReceiveBufferSize(int size) throws SocketException {
                     socket.setReceiveBufferSize(size);
              }
              public void setSendBufferSize(int size) throws SocketException {
                     socket.setSendBufferSize(size);
              }
             public void setKeepAlive(boolean flag) throws SocketException {
                     socket.setKeepAlive(flag);
              }
              /**
               * Linger time is fixed at 0 seconds, so with flag true, close discards unsent data
               * and resets the connection instead of a normal shutdown.
               */
              public void setLinger(boolean flag) throws SocketException {
                     socket.setSoLinger(flag,0);
              }
              public void setSoTimeout(int timeout) throws SocketException {
                     socket.setSoTimeout(timeout);
              }
					public void setTcpNoDelay(boolean on) throws SocketException {
						  socket.setTcpNoDelay(on);
					}
	
	/**
	 * Unlike the option accessors, this returns null when no socket is held, so callers must check
	 * for null; getOutputStream follows the same rule.
	 */
	public InputStream getInputStream() throws IOException {
			if (this.socket!=null){
				InputStream is = this.socket.getInputStream();
				return is;
			}
		else {
				return null;
			}
	}

	public OutputStream getOutputStream() throws IOException {
		if (this.socket!=null){
			OutputStream os = this.socket.getOutputStream();
			return os;
		}
		else {
			return null;
		}
	}

}
