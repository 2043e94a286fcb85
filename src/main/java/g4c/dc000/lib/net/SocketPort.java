/*
 * Exposes a single client socket connection as a serializable bean by forwarding properties and
 * actions to the CSocketPort held in obj, including settings for connecting through a firewall
 * whose kind is chosen by the fw constants. The constructor gives obj its defaults. connect and
 * disconnect start and end the connection, and send or setDataToSend pass outgoing bytes. Events
 * come back through the fire methods, which wrap their arguments for the single registered
 * SocketPortEventListener and drop anything it throws.
 */
package g4c.dc000.lib.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class SocketPort
implements Serializable
{
   /**
    * Defaults are empty EOL, firewall data, firewall host, password, user and remote host; ports
    * of 0; firewall type fwNone; 2048-byte buffers and line limit; keep-alive off; linger on; and
    * timeout 0. A NetException from any step skips the rest and is dropped.
    */
   public SocketPort()
   {
      try
      {
         obj = new CSocketPort(this, this);
         obj.setEOL(new byte[0]);
         obj.setFirewallData(new byte[0]);
         obj.setFirewallHost("");
         obj.setFirewallPassword("");
         obj.setFirewallPort(0);
         obj.setFirewallType(fwNone);
         obj.setFirewallUser("");
         obj.setInBufferSize(2048);
         obj.setKeepAlive(false);
         obj.setLinger(true);
         obj.setLocalPort(0);
         obj.setMaxLineLength(2048);
         obj.setOutBufferSize(2048);
         obj.setRemoteHost("");
         obj.setRemotePort(0);
         obj.setTimeout(0);
      }
      catch(NetException ex) { }
   }
   /**
    * The lickey argument is not used; this behaves like the no-argument constructor.
    */
   public SocketPort(String lickey)
   {
      this();
   }
   /**
    * Holds a single listener, replacing any earlier one; nothing here throws
    * TooManyListenersException.
    */
   public synchronized void addSocketPortEventListener(SocketPortEventListener eventListener)
      throws TooManyListenersException
   {
      eventSink = eventListener;
   }
   public void connect(String host, int port)
      throws NetException
   {
      // host and port are passed to obj as given.
      obj.do_Connect(host, port);
   }
   public void disconnect()
      throws NetException
   {
      obj.do_Disconnect();
   }
   /**
    * Does nothing without a listener; catching Throwable keeps a failing handler from unwinding
    * into the caller.
    */
   public void fireConnected(int statusCode, String description)
   {
      if(eventSink != null)
      {
         SocketPortConnectedEvent se = new SocketPortConnectedEvent(this);
         se.statusCode = statusCode;
         se.description = description;
         try { eventSink.connected(se); } catch(Throwable t) { }
      }
   }
   public void fireDataIn(byte[] text, boolean EOL)
   {
      if(eventSink != null)
      {
         SocketPortDataInEvent se = new SocketPortDataInEvent(this);
         // The caller's array is handed over by reference, so the listener sees the same buffer.
         se.text = text;
         se.EOL = EOL;
         try { eventSink.dataIn(se); } catch(Throwable t) { }
      }
   }
   public void fireDisconnected(int statusCode, String description)
   {
      if(eventSink != null)
      {
         SocketPortDisconnectedEvent se = new SocketPortDisconnectedEvent(this);
         se.statusCode = statusCode;
         se.description = description;
         try { eventSink.disconnected(se); } catch(Throwable t) { }
      }
   }
   public void fireError(int errorCode, String description)
   {
      if(eventSink != null)
      {
         SocketPortErrorEvent se = new SocketPortErrorEvent(this);
         se.errorCode = errorCode;
         se.description = description;
         try { eventSink.error(se); } catch(Throwable t) { }
      }
   }
   public void fireReadyToSend()
   {
      if(eventSink != null)
      {
         SocketPortReadyToSendEvent se = new SocketPortReadyToSendEvent(this);
         // The ready-to-send event carries only its source.
         try { eventSink.readyToSend(se); } catch(Throwable t) { }
      }
   }
   /**
    * Getters read straight from obj and declare no exception.
    */
   public int getBytesSent() { return obj.getBytesSent(); }
   public byte[] getEOL() { return obj.getEOL(); }
   public byte[] getFirewallData() { return obj.getFirewallData(); }
   public String getFirewallHost() { return obj.getFirewallHost(); }
   public String getFirewallPassword() { return obj.getFirewallPassword(); }
   public int getFirewallPort() { return obj.getFirewallPort(); }
   public int getFirewallType() { return obj.getFirewallType(); }
   public String getFirewallUser() { return obj.getFirewallUser(); }
   public int getInBufferSize() { return obj.getInBufferSize(); }
   public String getLocalHost() { return obj.getLocalHost(); }
   public int getLocalPort() { return obj.getLocalPort(); }
   public int getMaxLineLength() { return obj.getMaxLineLength(); }
   public int getOutBufferSize() { return obj.getOutBufferSize(); }
   public String getRemoteHost() { return obj.getRemoteHost(); }
   public int getRemotePort() { return obj.getRemotePort(); }
   public int getTimeout() { return obj.getTimeout(); }
   public boolean isAcceptData() { return obj.getAcceptData(); }
   public boolean isConnected() { return obj.getConnected(); }
   public boolean isKeepAlive() { return obj.getKeepAlive(); }
   public boolean isLinger() { return obj.getLinger(); }
   public synchronized void removeIpportEventListener(SocketPortEventListener eventListener)
   {
      // Clears the listener whatever argument is passed, since only one is held.
      eventSink = null;
   }
   public void send(byte[] data)
      throws NetException
   {
      obj.do_Send(data);
   }
   /**
    * The about text is accepted and ignored.
    */
   public void setAbout(String about)
   {
   }
   public void setAcceptData(boolean acceptData)
      throws NetException
   {
      obj.setAcceptData(acceptData);
   }
   public void setConnected(boolean connected)
      throws NetException
   {
      // id becomes non-null the first time connected is set to true and is not cleared here when
      // it is set to false.
      if(id == null)
         id = connected ? "" : null;
      obj.setConnected(connected);
   }
   public void setDataToSend(byte[] data)
      throws NetException
   {
      obj.setDataToSend(data);
   }
   public void setDataToSend(byte[] data, int offset, int length)
      throws NetException
   {
      // The slice bounds are forwarded unchanged to obj, as in the EOL and firewall data overloads
      // below.
      obj.setDataToSend(data, offset, length);
   }
   public void setEOL(byte[] EOL)
      throws NetException
   {
      obj.setEOL(EOL);
   }
   public void setEOL(byte[] EOL, int offset, int length)
      throws NetException
   {
      obj.setEOL(EOL, offset, length);
   }
   public void setFirewallData(byte[] firewallData)
      throws NetException
   {
      obj.setFirewallData(firewallData);
   }
   public void setFirewallData(byte[] firewallData, int offset, int length)
      throws NetException
   {
      obj.setFirewallData(firewallData, offset, length);
   }
   public void setFirewallHost(String firewallHost)
      throws NetException
   {
      obj.setFirewallHost(firewallHost);
   }
   public void setFirewallPassword(String firewallPassword)
      throws NetException
   {
      // The password travels to obj as a plain String.
      obj.setFirewallPassword(firewallPassword);
   }
   public void setFirewallPort(int firewallPort)
      throws NetException
   {
      obj.setFirewallPort(firewallPort);
   }
   public void setFirewallType(int firewallType)
      throws NetException
   {
      obj.setFirewallType(firewallType);
   }
   public void setFirewallUser(String firewallUser)
      throws NetException
   {
      obj.setFirewallUser(firewallUser);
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
   public void setRemoteHost(String remoteHost)
      throws NetException
   {
      obj.setRemoteHost(remoteHost);
   }
   public void setRemotePort(int remotePort)
      throws NetException
   {
      obj.setRemotePort(remotePort);
   }
   public void setTimeout(int timeout)
      throws NetException
   {
      obj.setTimeout(timeout);
   }
   /**
    * Values for setFirewallType; fwNone is the constructor's default.
    */
   public static final int fwNone = 0;
   public static final int fwTunnel = 1;
   public static final int fwSOCKS4 = 2;
   public static final int fwSOCKS5 = 4;
   /**
    * id and eventSink are transient, so default serialization keeps obj but not the listener or
    * this flag.
    */
   private transient String id = null;
   private CSocketPort obj = null;
   private transient SocketPortEventListener eventSink = null;
   void readObject(ObjectInputStream inSerial)
     throws ClassNotFoundException, IOException
   {
   }
   void writeObject(ObjectOutputStream outSerial)
     throws IOException
   {
   }
}
