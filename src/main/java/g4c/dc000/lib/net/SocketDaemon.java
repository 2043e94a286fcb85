/*
 * Exposes a listening socket server as a serializable bean by forwarding properties and actions to
 * the CSocketDaemon held in obj, with per-connection calls addressed by connectionId. That
 * CSocketDaemon receives this object for both of its constructor arguments. The fire methods wrap
 * their arguments in the matching event object and pass it to the single registered
 * SocketDaemonEventListener. Anything the listener throws is caught inside the fire method, so a
 * failing handler does not reach the code that raised the event.
 */
package g4c.dc000.lib.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class SocketDaemon
implements Serializable
{
   /**
    * Defaults are 2048 bytes for the in buffer, out buffer and maximum line length, keep-alive
    * off, linger on and local port 0; if any step throws NetException the later steps are skipped
    * and the exception is dropped.
    */
   public SocketDaemon()
   {
      try
      {
         obj = new CSocketDaemon(this, this);
         obj.setInBufferSize(2048);
         obj.setKeepAlive(false);
         obj.setLinger(true);
         obj.setLocalPort(0);
         obj.setMaxLineLength(2048);
         obj.setOutBufferSize(2048);
      }
      catch(NetException ex) { }
   }
   /**
    * The lickey argument is not used; this behaves like the no-argument constructor.
    */
   public SocketDaemon(String lickey)
   {
      this();
   }
   /**
    * Holds a single listener, replacing any earlier one; nothing here throws
    * TooManyListenersException.
    */
   public synchronized void addSocketDaemonEventListener(SocketDaemonEventListener eventListener)
      throws TooManyListenersException
   {
      eventSink = eventListener;
   }
   public void disconnect(int connectionId)
      throws NetException
   {
      obj.do_Disconnect(connectionId);
   }
   /**
    * Does nothing without a listener; catching Throwable keeps a failing handler from unwinding
    * into the caller.
    */
   public void fireConnected(int connectionId, int statusCode, String description)
   {
      if(eventSink != null)
      {
         SocketDaemonConnectedEvent se = new SocketDaemonConnectedEvent(this);
         se.connectionId = connectionId;
         se.statusCode = statusCode;
         se.description = description;
         try { eventSink.connected(se); } catch(Throwable t) { }
      }
   }
   public void fireConnectionRequest(boolean accept)
   {
      if(eventSink != null)
      {
         // The listener receives accept exactly as passed in.
         SocketDaemonConnectionRequestEvent se = new SocketDaemonConnectionRequestEvent(this);
         se.accept = accept;
         try { eventSink.connectionRequest(se); } catch(Throwable t) { }
      }
   }
   public void fireDataIn(int connectionId, byte[] text, boolean EOL)
   {
      if(eventSink != null)
      {
         SocketDaemonDataInEvent se = new SocketDaemonDataInEvent(this);
         se.connectionId = connectionId;
         // The caller's array is handed over by reference, so the listener sees the same buffer.
         se.text = text;
         se.EOL = EOL;
         try { eventSink.dataIn(se); } catch(Throwable t) { }
      }
   }
   public void fireDisconnected(int connectionId, int statusCode, String description)
   {
      if(eventSink != null)
      {
         // Same pattern as fireConnected, carrying the status and description for the closed
         // connection.
         SocketDaemonDisconnectedEvent se = new SocketDaemonDisconnectedEvent(this);
         se.connectionId = connectionId;
         se.statusCode = statusCode;
         se.description = description;
         try { eventSink.disconnected(se); } catch(Throwable t) { }
      }
   }
   public void fireError(int errorCode, String description)
   {
      if(eventSink != null)
      {
         SocketDaemonErrorEvent se = new SocketDaemonErrorEvent(this);
         se.errorCode = errorCode;
         se.description = description;
         try { eventSink.error(se); } catch(Throwable t) { }
      }
   }
   public void fireReadyToSend(int connectionId)
   {
      if(eventSink != null)
      {
         SocketDaemonReadyToSendEvent se = new SocketDaemonReadyToSendEvent(this);
         se.connectionId = connectionId;
         try { eventSink.readyToSend(se); } catch(Throwable t) { }
      }
   }
   public int getBytesSent(int connectionId)
      throws NetException
   {
      return obj.getBytesSent(connectionId);
   }
   /**
    * Server-wide getters take no connectionId and declare no exception, unlike the per-connection
    * ones.
    */
   public int getConnectionBacklog() { return obj.getConnectionBacklog(); }
   public int getConnectionCount() { return obj.getConnectionCount(); }
   public byte[] getEOL(int connectionId)
      throws NetException
   {
      return obj.getEOL(connectionId);
   }
   public int getInBufferSize() { return obj.getInBufferSize(); }
   public String getLocalAddress(int connectionId)
      throws NetException
   {
      return obj.getLocalAddress(connectionId);
   }
   public String getLocalHost() { return obj.getLocalHost(); }
   public int getLocalPort() { return obj.getLocalPort(); }
   public int getMaxLineLength() { return obj.getMaxLineLength(); }
   public int getOutBufferSize() { return obj.getOutBufferSize(); }
   public String getRemoteHost(int connectionId)
      throws NetException
   {
      return obj.getRemoteHost(connectionId);
   }
   public int getRemotePort(int connectionId)
      throws NetException
   {
      return obj.getRemotePort(connectionId);
   }
   public boolean isAcceptData(int connectionId)
      throws NetException
   {
      return obj.getAcceptData(connectionId);
   }
   public boolean isConnected(int connectionId)
      throws NetException
   {
      return obj.getConnected(connectionId);
   }
   public boolean isKeepAlive() { return obj.getKeepAlive(); }
   public boolean isLinger() { return obj.getLinger(); }
   public boolean isListening() { return obj.getListening(); }
   public synchronized void removeIpdaemonEventListener(SocketDaemonEventListener eventListener)
   {
      // Clears the listener whatever argument is passed, since only one is held.
      eventSink = null;
   }
   public void send(int connectionId, byte[] data)
      throws NetException
   {
      obj.do_Send(connectionId, data);
   }
   public void setAcceptData(int connectionId, boolean acceptData)
      throws NetException
   {
      obj.setAcceptData(connectionId, acceptData);
   }
   public void setConnected(int connectionId, boolean connected)
      throws NetException
   {
      obj.setConnected(connectionId, connected);
   }
   public void setConnectionBacklog(int connectionBacklog)
      throws NetException
   {
      obj.setConnectionBacklog(connectionBacklog);
   }
   public void setDataToSend(int connectionId, byte[] data)
      throws NetException
   {
      obj.setDataToSend(connectionId, data);
   }
   public void setDataToSend(int connectionId, byte[] data, int offset, int length)
      throws NetException
   {
      // The slice bounds are forwarded unchanged to obj.
      obj.setDataToSend(connectionId, data, offset, length);
   }
   public void setEOL(int connectionId, byte[] EOL)
      throws NetException
   {
      obj.setEOL(connectionId, EOL);
   }
   public void setEOL(int connectionId, byte[] EOL, int offset, int length)
      throws NetException
   {
      obj.setEOL(connectionId, EOL, offset, length);
   }
   public void setInBufferSize(int inBufferSize)
      throws NetException
   {
      obj.setInBufferSize(inBufferSize);
   }
   public void setKeepAlive(boolean keepAlive)
      throws NetException
   {
      obj.setKeepAlive(keepAlive);
   }
   public void setLinger(boolean linger)
      throws NetException
   {
      obj.setLinger(linger);
   }
   public void setListening(boolean listening)
      throws NetException
   {
      // id becomes non-null the first time listening is switched on and is not cleared here when
      // it is switched off.
      if(id == null)
         id = listening ? "" : null;
      obj.setListening(listening);
   }
   public void setLocalHost(String localHost)
      throws NetException
   {
      obj.setLocalHost(localHost);
   }
   public void setLocalPort(int localPort)
      throws NetException
   {
      obj.setLocalPort(localPort);
   }
   public void setMaxLineLength(int maxLineLength)
      throws NetException
   {
      obj.setMaxLineLength(maxLineLength);
   }
   public void setOutBufferSize(int outBufferSize)
      throws NetException
   {
      obj.setOutBufferSize(outBufferSize);
   }
   public void setTimeout(int timeout)
      throws NetException
   {
      obj.setTimeout(timeout);
   }
   /**
    * id and eventSink are transient, so default serialization keeps obj but not the listener or
    * this flag.
    */
   private transient String id = null;
   private CSocketDaemon obj = null;
   private transient SocketDaemonEventListener eventSink = null;
   void readObject(ObjectInputStream inSerial)
     throws ClassNotFoundException, IOException
   {
   }
   void writeObject(ObjectOutputStream outSerial)
     throws IOException
   {
   }
}
