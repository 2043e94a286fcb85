/*
 * Runs a socket server and hands each accepted connection to a pooled SocketListener on its own
 * thread. initialize must run first: it reads the port, backlog and pool bounds from the
 * "socket"/"default" configuration, registers the daemon event listener and builds the static
 * pool. Until then start and stop return without doing anything. start turns on listening. Each
 * connect event stores a Request in a vector indexed by connection id and starts a
 * DispatcherThread. A disconnect event nulls that slot.
 */
package g4c.db160.resident.socket;

import g4c.db160.resident.socket.pool.SocketListenerFactory;
import g4c.dc000.lib.concurrent.Lock;
import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;
import g4c.dc000.lib.log.Logger;
import g4c.dc000.lib.net.NetException;
import g4c.dc000.lib.net.SimpleSocketDaemon;
import g4c.dc000.lib.net.SimpleSocketDaemonEventListener;
import g4c.dc000.lib.net.SocketDaemonConnectedEvent;
import g4c.dc000.lib.net.SocketDaemonDisconnectedEvent;
import g4c.dc000.lib.pool.HardResourceLimitingPool;
import g4c.dc000.socketserver.Request;

import java.util.Vector;

public class SocketServer {
	private boolean im_bInitialized = false;
	private boolean im_bStartted = false;
	/**
	 * Serializes start and stop; each releases it in its finally block.
	 */
	private Lock m_oMutex = new Lock();

	private int m_iPort;
	private int m_iBackLog;
	
	/**
	 * Static so that SocketListener can return itself through SocketServer.pool after a request.
	 * It is null until initialize assigns it.
	 */
	public static HardResourceLimitingPool pool;
	
	//소켓 요청상태 정의(연결되었음, 이미 연결되어 있음 , 작업중, 작업완료)
	public static final int REQSTAT_CONNECTED		 = 0;
	public static final int REQSTAT_ALREDY_CONNECTED = 1;
	public static final int REQSTAT_WORKING			 = 2;
	public static final int REQSTAT_WORK_DONE		 = 3;
	
	//요청 정보를 저장할 Vector
	private Vector requests = new Vector();
	
	//SimpleSocketDaemon(소켓데몬)
	private SimpleSocketDaemon socketdaemon = new SimpleSocketDaemon();

	/**
	 * SocketServer 초기화 작업
	 */
	public void initialize() throws Exception{
		//Initialize
		im_bInitialized = true;
		//Configuration Handler
		ConfigHandler chandle = ConfigManager.getInstance().getConfigHandler("socket", "default");

		//Local port number setting
		m_iPort = Integer.parseInt(chandle.getConfig("localPort"));

		//Connection backlog setting
		m_iBackLog = Integer.parseInt(chandle.getConfig("backLog"));

		//Add listener
		socketdaemon.addSimpleSocketDaemonEventListener(new SimpleSocketDaemonEventListener() {
			public void connected(SocketDaemonConnectedEvent e) {
				socketdaemon_connected(e);
			}
			public void disconnected(SocketDaemonDisconnectedEvent e) {
				socketdaemon_disconnected(e);
			}
		});
		//Pool 설정
		int min = Integer.parseInt(chandle.getConfig("pool.init"));
		// pool.init, pool.max and pool.timeout go to the pool constructor in that order as min,
		// max and timeout; a value that is not an integer makes parseInt throw.
		int max = Integer.parseInt(chandle.getConfig("pool.max"));
		int timeout = Integer.parseInt(chandle.getConfig("pool.timeout"));

		//SocketPool 생성및 초기화
		pool = new HardResourceLimitingPool(new SocketListenerFactory(), min, max, timeout);
		pool.initialize();
	}

	/**
	 * SocketServer 기동 작업
	 */
	public void start() throws Exception {		
		
		//초기화가 안된경우(initialize() 함수를 call하지 않은경우)
		if(!im_bInitialized){
			// Reports on stdout and returns normally rather than throwing.
			System.out.println("SocketServer가 초기화되지 않았음...");
			return;
		}

		try {
			//Lock
			m_oMutex.lock();
			
			//시작 상태 설정
			if(!im_bStartted){
				im_bStartted = true;
			}

			//Local port number setting
			socketdaemon.setLocalPort(m_iPort);
			
			//Connection backlog setting
			socketdaemon.setConnectionBacklog(m_iBackLog);
			
			//소켓 데몬 start 
			socketdaemon.setListening(true);

			Logger.info.println(new StringBuffer()
											.append("SocketServer Local Socket Service Port :")
											.append(socketdaemon.getLocalPort()).toString());

			Logger.info.println("SocketServer Start.");
			
			System.out.println("SocketServer Start.");
			
		} catch (InterruptedException ie){
			// Only an interrupt while locking is caught here; daemon exceptions propagate after
			// the unlock.
			Logger.err.println("SocketServer 시작중 오류...", ie);
		}
		finally {
			//unlock
			m_oMutex.unlock();
		}
	}
	
	/**
	 * SocketServer 중지 작업
	 */
	public void stop() throws Exception {
		//초기화가 안된경우
		if(!im_bInitialized){
			return;
		}

		try	{
			//Mutex lock
			m_oMutex.lock();
			if(!im_bStartted){
				im_bStartted = false;
			}	
			// Runs whenever initialize has been called, whether or not start was.
			socketdaemon.setListening(false);
		}
		catch (InterruptedException ie) {
			ie.printStackTrace();
		}	
		finally {
			//unlock
			m_oMutex.unlock();
		}
	}
	
	public void disconnect(int cid) {
		try{
			// Any NetException from the daemon is swallowed.
			socketdaemon.do_Disconnect(cid);
		}catch(NetException e){}
	}
	
	public int currentConnectionCount() {
		return socketdaemon.getConnectionCount();
	}
	
	public void socketdaemon_connected(SocketDaemonConnectedEvent e) {
		//Socket 연결에러 확인(status code / 0 : 에러메세지 없음)
		if (e.statusCode != 0){
			return;
		}
        // The vector grows to cid+1 before setElementAt so the index is valid. For example, cid 5
        // with size 2 becomes size 6, and slots 2 to 4 stay null.
        int cid = e.connectionId;	// connection id
		//SocketServer 소켓 요청에 관한 정보를 가지고 있는 클래스
        Request request = new Request(cid);
		//SocketServer 소켓데몬 설정
        request.setDaemon(socketdaemon);
        
		//connection id 가 들어갈 자리가 있는지 확인
        if ( cid >= requests.size()) {
			//크기 늘림
            requests.setSize(cid+1);
        }
		//정보 저장
        requests.setElementAt(request, cid);
        //Thread
        new DispatcherThread(this, request).start();
	}
	
	//네트워크 접속이 끊긴경우 처리
	public void socketdaemon_disconnected(SocketDaemonDisconnectedEvent e) {
		//요청정보를 null로 초기화
		requests.setElementAt(null, e.connectionId);
	}
	
	public static void main(String[] args) {
	 	SocketServer server = new SocketServer();
	 	try {	
	 		server.initialize();
	 		// After start returns, all further work is driven by the daemon's connect events.
	 		server.start();
	 	} catch (Exception ex) {
	 		ex.printStackTrace();
	     }
    }

	//DispatcherThread 
	static class DispatcherThread extends Thread {
		int cid;
		Request request;
        final SocketServer socketServer;

		public DispatcherThread(SocketServer server, Request request) {
            this.socketServer = server;
            this.request = request;
            this.cid = request.connectionId;	// connection id
        }

		public void run() {
			SocketListener listener = null;
			try {
				
				// The cast relies on SocketListenerFactory producing SocketListener objects.
				listener = (SocketListener)pool.get();
				listener.setInitialInfo(request);
			
				// The listener runs on its own thread, so this dispatcher ends at once; the
				// listener closes the connection and returns itself to the pool when it finishes.
				new Thread(listener).start();
                
			} catch (Exception ex) {
				Logger.err.println("SocketListener dispatch 오류...", ex);
                // If the pool gave no listener, the raw connection is dropped through the daemon.
                // Otherwise closeConnection also disconnects, and the finally block returns the
                // listener to the pool even if closing throws.
                if (listener != null) {
					try {
						listener.closeConnection();
                    } catch(Exception e) {
                    } finally {
						pool.put(listener);
					}
				} else {
					try {
						socketServer.socketdaemon.do_Disconnect(cid);
					}catch(NetException e){}
				}
			}
		}
	}
}
