/*
 * Holds per-connection state for the socket server: an id, remote host, integer status starting at
 * zero, and the daemon attached through setDaemon.
 */
package g4c.dc000.socketserver;

import g4c.dc000.lib.net.SimpleSocketDaemon;

public class Request {
    public int connectionId;
    public String remotehost;
    public int status;
    public SimpleSocketDaemon daemon;

    public Request(int connectionId) {
        this.connectionId = connectionId;
        // Until assigned, remotehost and daemon stay null, so getDaemon returns null before
        // setDaemon runs.
        status = 0;
    }

    public void setDaemon(SimpleSocketDaemon daemon){
        this.daemon=daemon;
    }

    public SimpleSocketDaemon getDaemon(){
        return this.daemon;
    }
}
