package g4c.dc000.lib.net;

import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Socket with tunnel and SOCKS firewall support
 */
public
class CSocketPort
extends SocketBase {
  /**
   * Values accepted by setFirewallType.
   */
  private static final int FIREWALL_NONE   = 0;
  private static final int FIREWALL_TUNNEL = 1;
  private static final int FIREWALL_SOCKS4 = 2;
  private static final int FIREWALL_SOCKS4A = 3;
  private static final int FIREWALL_SOCKS5 = 4;
  /**
   * SOCKS address type bytes: IPv4 and domain name.
   */
  private static final int IPV4ID          = 1;
  private static final int DOMAIN_NAME_ID  = 3;
  private static final int IDLE            = 0;
  private static final int CONNECTING      = 1;
  private static final int CONNECTED       = 2;
  private static final int DISCONNECTING   = 3;
  /**
   * SOCKS5 handshake steps, in the order they are passed through.
   */
  private static final int NOT_PERTINENT   = 0;
  private static final int WAITING_AUTHENTICATION_METHOD_TO_USE = 1;
  private static final int WAITING_AUTHENTICATION_RESULT        = 2;
  private static final int WAITING_CONNECT_REPLY               = 3;
  private static final int WAITING_BOUND_ADDRESS               = 4;
  /**
   * BLOCKING is chosen when setConnected has a nonzero start time, that is, a timeout.
   */
  private static final int BLOCKING        = 1;
  private static final int NOT_BLOCKING    = 2;

  private static final String httpVersion = "HTTP/1.0";
  /**
   * Indexed by SOCKS5 reply code; entry 0 is success and carries no text.
   */
  private static final String[] socks5Error = {
    "",
    "General SOCKS server failure.",
    "Connection not allowed by ruleset.",
    "Network unreachable.",
    "Host unreachable.",
    "Connection refused.",
    "TTL expired.",
    "Command not supported.",
    "Address type not supported."
  };
  /**
   * SOCKS4 reply codes start here; socks4Error is indexed by code minus this base.
   */
  private static final int socks4BaseCode = 90;
  private static final String[] socks4Error = {
    "",
    "Request rejected or failed.",
    "Request rejected because SOCKS server cannot connect to identd on the client.",
    "Request rejected because the client program and identd report different user-ids."
  };

  private SocketPort          sink;
  private CSocketPortNoFirewall socketPortNoFirewall;
  private int                 connectionState = IDLE;
  private int                 firewallState = NOT_PERTINENT;
  private int                 flowingState;
  private boolean             acceptData = true;
  private byte[]              eol = BYTE0;
  private int                 maxLineLength = 2048;
  private int                 firewallPort = 0;
  private String              firewallHost = "";
  private int                 remotePort = 0;
  private String              remoteHost = "";
  private String              firewallUser = "";
  private String              firewallPassword = "";
  private String              firewallAuthorization = "";
  private byte[]              firewallData = BYTE0;
  /**
   * Holds partial chunks of the proxy status line until its terminator arrives.
   */
  private StringBuffer        allDataIn = new StringBuffer();
  private String              firewallStatusLine = null;
  private int                 firewallType = FIREWALL_NONE;

  /**
   * Constructor
   * @param        socketPort
   * @param        syncObj
   */
  CSocketPort(SocketPort socketPort, Object syncObj) {
    this(socketPort, null, syncObj);
  } //End Constructor

  /**
   * Constructor
   * @param        socketPort
   * @param        socket
   * @param        syncObj
   */
  CSocketPort(SocketPort socketPort, Socket socket, Object syncObj) {
    super(syncObj);
    sink = socketPort;
    // The inner port has no sink of its own. Its events are routed through the filters below, so
    // handshake traffic can be held back from the sink.
    socketPortNoFirewall = new CSocketPortNoFirewall(null, socket, syncObj) {
      void fireConnected(NetException netException) {
        socketPortNoFirewallFireConnected(netException);
      }
      void fireDataIn(byte[] data, boolean eolIncluded) {
        socketPortNoFirewallFireDataIn(data, eolIncluded);
      }
      void fireDataOut(int len, byte[] data) {
        CSocketPort.this.fireDataOut(len, data);
      }
      void fireDisconnected(NetException netException) {
        socketPortNoFirewallFireDisconnected(netException);
      }
      void fireError(NetException netException) {
        socketPortNoFirewallFireError(netException);
      }
      void fireReadyToSend() {
        socketPortNoFirewallFireReadyToSend();
      }
    };
  } //End Constructor

  /**
   * do_Connect
   * @param        host
   * @param        port
   * @exception    NetException
   */
  void do_Connect(String host, int port)
  throws NetException {
    // Both setters throw unless the port is IDLE or DISCONNECTING, so a connect attempt never
    // starts while busy.
    setRemoteHost(host);
    setRemotePort(port);
    setConnected(true);
  } //End do_Connect

  /**
   * do_Disconnect
   * @exception    NetException
   */
  void do_Disconnect()
  throws NetException {
     setConnected(false);
  } //End do_Disconnect

  /**
   * do_Events
   * @exception    NetException
   */
  void do_Events()
  throws NetException {
  } //End do_Events

  /**
   * do_Send
   * @param        data
   * @exception    NetException
   */
  void do_Send(byte[] data)
  throws NetException {
    setDataToSend(data);
  } //End do_Send

  /**
   * fireConnected
   * @param        netException
   */
  void fireConnected(NetException netException) {
    // A null exception is reported as code 0 with message "OK".
    if (sink != null) {
      if (netException != null) {
        sink.fireConnected(netException.getCode(), netException.getMessage());
      }
      else {
        sink.fireConnected(0, "OK");
      }
    }
  } //End fireConnected

  /**
   * fireDataIn
   * @param        data
   * @param        eolIncluded
   */
  void fireDataIn(byte[] data, boolean eolIncluded) {
    if (sink != null) {
      sink.fireDataIn(data, eolIncluded);
    }
  } //End fireDataIn

  /**
   * fireDataOut
   * @param        len
   * @param        data
   */
  void fireDataOut(int len, byte[] data) {
  } //End fireDataOut

  /**
   * fireDisconnected
   * @param        netException
   */
  void fireDisconnected(NetException netException) {
    if (sink != null) {
      if (netException != null) {
        sink.fireDisconnected(netException.getCode(), netException.getMessage());
      }
      else {
        sink.fireDisconnected(0, "OK");
      }
    }
  } //End fireDisconnected

  /**
   * fireError
   * @param        netException
   */
  void fireError(NetException netException) {
    if (sink != null) {
      if (netException != null) {
        sink.fireError(netException.getCode(), netException.getMessage());
      }
      else {
        sink.fireError(0, "OK");
      }
    }
  } //End fireError

  /**
   * fireReadyToSend
   */
  void fireReadyToSend() {
    if (sink != null) {
      sink.fireReadyToSend();
    }
  } //End fireReadyToSend

  /**
   * Gets boolean value
   * @return value of acceptData
   */
  boolean getAcceptData() {
    return acceptData;
  } //End getAcceptData

  /**
   * Gets int value
   * @return value of bytesSent
   */
  int getBytesSent() {
    synchronized (syncObj) {
      // Returns 0 whenever the handshake has not completed.
      if (connectionState == CONNECTED) {
        return socketPortNoFirewall.getBytesSent();
      }
    }
    return 0;
  } //End getBytesSent

  /**
   * Gets boolean value
   * @return value of connected
   */
  boolean getConnected() {
    // True only after any proxy handshake has completed, not when the transport alone is up.
    if (connectionState == CONNECTED) {
      return true;
    }
    return false;
  } //End getConnected

  /**
   * Gets byte value
   * @return value of eol
   */
  byte[] getEOL() {
    return eol;
  } //End getEOL

  /**
   * Gets String value
   * @return value of firewallAuthorization
   */
  String getFirewallAuthorization() {
    return firewallAuthorization;
  } //End getFirewallAuthorization

  /**
   * Gets byte value
   * @return value of firewallData
   */
  byte[] getFirewallData() {
    return firewallData;
  } //End getFirewallData

  /**
   * Gets String value
   * @return value of firewallHost
   */
  String getFirewallHost() {
    return firewallHost;
  } //End getFirewallHost

  /**
   * Gets String value
   * @return value of firewallPassword
   */
  String getFirewallPassword() {
    return firewallPassword;
  } //End getFirewallPassword

  /**
   * Gets int value
   * @return value of firewallPort
   */
  int getFirewallPort() {
    return firewallPort;
  } //End getFirewallPort

  /**
   * Gets int value
   * @return value of firewallType
   */
  int getFirewallType() {
    return firewallType;
  } //End getFirewallType

  /**
   * Gets String value
   * @return value of firewallUser
   */
  String getFirewallUser() {
    return firewallUser;
  } //End getFirewallUser

  /**
   * Gets int value
   * @return value of inBufferSize
   */
  int getInBufferSize() {
    return socketPortNoFirewall.getInBufferSize();
  } //End getInBufferSize

  /**
   * Gets boolean value
   * @return value of keepAlive
   */
  boolean getKeepAlive() {
    return socketPortNoFirewall.getKeepAlive();
  } //End getKeepAlive

  /**
   * Gets boolean value
   * @return value of linger
   */
  boolean getLinger() {
    return socketPortNoFirewall.getLinger();
  } //End getLinger

  /**
   * Gets String value
   * @return value of localHost
   */
  String getLocalHost() {
    return socketPortNoFirewall.getLocalHost();
  } //End getLocalHost

  /**
   * Gets int value
   * @return value of localPort
   */
  int getLocalPort() {
    return socketPortNoFirewall.getLocalPort();
  } //End getLocalPort

  /**
   * Gets int value
   * @return value of maxLineLength
   */
  int getMaxLineLength() {
    return maxLineLength;
  } //End getMaxLineLength

  /**
   * Gets int value
   * @return value of outBufferSize
   */
  int getOutBufferSize() {
    return socketPortNoFirewall.getOutBufferSize();
  } //End getOutBufferSize

  /**
   * Gets String value
   * @return value of remoteHost
   */
  String getRemoteHost() {
    return remoteHost;
  } //End getRemoteHost

  /**
   * Gets int value
   * @return value of remotePort
   */
  int getRemotePort() {
    return remotePort;
  } //End getRemotePort

  /**
   * Builds the SOCKS address of the remote host: an IPv4 address if it parses as one,
   * otherwise a length-prefixed domain name
   * @return SOCKS address bytes
   */
  private byte[] getSocksRemoteAddress() {
    StringTokenizer stringTokenizer = new StringTokenizer(remoteHost, ".");
    byte[] data = new byte[5];
    data[0] = IPV4ID;
    int i=1;
    try {
      while (stringTokenizer.hasMoreTokens()) {
        if (i<=4) {
          int value = Integer.parseInt(stringTokenizer.nextToken());
          if (value < 0 || value > 255) {
            throw new NumberFormatException();
          }
          data[i++] = (byte) value;
        }
        else {
          // Setting i to 6 marks the host as not an IPv4 address. This covers a fifth part, a
          // non-numeric part, or a part outside 0..255.
          i = 6;
          break;
        }
      }
    }
    catch(NumberFormatException e) {
      i = 6;
    }

    if (i==6) {
      byte length = (byte) remoteHost.length();
      data = new byte[2+length];
      data[0] = DOMAIN_NAME_ID;
      data[1] = length;
      System.arraycopy(remoteHost.getBytes(), 0, data, 2, length);
    }
    return data;
  } //End getSocksRemoteAddress

  /**
   * Gets int value
   * @return value of timeout
   */
  int getTimeout() {
    return timeout;
  } //End getTimeout

  /**
   * handleSocks4DataIn
   * @param data byte[]
   * @param eolIncluded boolean
   * @throws NetException
   */
  private void handleSocks4DataIn(byte[] data, boolean eolIncluded)
  throws NetException {
    // The first byte of a SOCKS4 reply must be 0; anything else is treated as a protocol failure.
    if (data[0] != 0) {
      firewallState = NOT_PERTINENT;
      throw new NetException(508);
    }
    // A reply code equal to socks4BaseCode grants the connection. Other codes index socks4Error at
    // code minus 90; for example, 92 picks entry 2. Codes outside the table keep only the number.
    if (data[1] == socks4BaseCode) {
      connectionState = CONNECTED;
      reportConnected();
    }
    else {
      String message;
      try {
        message = new StringBuffer()
          .append(data[1])
          .append(": ")
          .append(socks4Error[data[1]-socks4BaseCode])
          .toString();
      }
      catch (ArrayIndexOutOfBoundsException e) {
        message = new StringBuffer()
          .append(data[1])
          .append(": ")
          .toString();
      }
      throw new NetException(118, message);
    }
  } //handleSocks4DataIn

  /**
   * handleSocks5DataIn
   * @param data byte[]
   * @param eolIncluded boolean
   * @throws NetException
   */
  private void handleSocks5DataIn(byte[] data, boolean eolIncluded)
  throws NetException {
    switch (data[0]) {
      case 5:  // Deliberately do nothing
        break;
      // The last SOCKS5 read starts partway through the bound address, not at a version byte. So
      // the version check is skipped only in WAITING_BOUND_ADDRESS. The user/password
      // reply (RFC 1929) has version 1.
      default:
        if (firewallState != WAITING_BOUND_ADDRESS
            && !(firewallState == WAITING_AUTHENTICATION_RESULT && data[0] == 1)) {
          firewallState = NOT_PERTINENT;
          throw new NetException(508);
        }
    }
    if (firewallState == WAITING_AUTHENTICATION_METHOD_TO_USE) {
      switch (data[1]) {
        case 0: // No authentication required
          firewallState = WAITING_CONNECT_REPLY;
          // Caps the next read at 5 bytes, enough to see the reply code, the address type and, for
          // a domain, its length.
          socketPortNoFirewall.setMaxLineLength(5);
          sendSocks5ConnectSequence();
          break;
        case 2: // Username/Password authentication sequence started
          firewallState = WAITING_AUTHENTICATION_RESULT;
          sendSocks5UserPasswordAuthenticationSequence();
          break;
        // The reply is read as a signed byte, so a method value of 0xFF arrives here as -1.
        case -1:
          firewallState = NOT_PERTINENT;
          throw new NetException(118, "No acceptable authentication methods.");
        default:
          throw new NetException(508);
      }
    }
    else if (firewallState == WAITING_AUTHENTICATION_RESULT) {
      switch (data[1]) {
        case 0: // Username/Password accepted
          firewallState = WAITING_CONNECT_REPLY;
          socketPortNoFirewall.setMaxLineLength(5);
          sendSocks5ConnectSequence();
          break;
        default:
          firewallState = NOT_PERTINENT;
          throw new NetException(118, "User "+firewallUser+" not accepted.");
      }
    }
    else if (firewallState == WAITING_CONNECT_REPLY) {
      // Nonzero reply codes index socks5Error directly. Codes outside the table, negative ones
      // included, are reported as "Unassigned".
      if (data[1] != 0) {
        firewallState = NOT_PERTINENT;
        String message;
        try {
          message = new StringBuffer()
            .append(data[1])
            .append(": ")
            .append(socks5Error[data[1]])
            .toString();
        }
        catch (ArrayIndexOutOfBoundsException e) {
          message = new StringBuffer()
            .append(data[1])
            .append(": Unassigned")
            .toString();
        }
        throw new NetException(118, message);
      }
      // The first read was capped at 5 bytes: version, reply code, reserved byte, address type and
      // the first address byte. The next read is sized to what remains. For IPv4 that is 3 address
      // bytes plus 2 port bytes, so 5. For a domain name the fifth byte is the name length n, so
      // n+2.
      firewallState = WAITING_BOUND_ADDRESS;
      // remaining bound address bytes plus the 2 port bytes
      socketPortNoFirewall.setMaxLineLength((data[3]==IPV4ID) ? 5 : data[4]+2);
    }
    else if (firewallState == WAITING_BOUND_ADDRESS) {
      connectionState = CONNECTED;
      reportConnected();
    }
  } //handleSocks5DataIn

  /**
   * handleTunnelDataIn
   * @param data byte[]
   * @param eolIncluded boolean
   * @throws NetException
   */
  private void handleTunnelDataIn(byte[] data, boolean eolIncluded)
  throws NetException {
    // The status line can arrive in several chunks. Chunks without the LF terminator are collected
    // in allDataIn until the chunk carrying the LF completes the line.
    if (firewallStatusLine == null) {
      if (eolIncluded) {
        int length = data.length;
        // The terminator is LF only (set before the request was sent), so a trailing CR is dropped
        // here.
        if (data[data.length-1] == 13) {
          --length;
        }
        firewallStatusLine = (allDataIn.length()==0) ? new String(data, 0, length) : allDataIn.toString()+new String(data, 0, length);
      }
      else {
        allDataIn.append(new String(data));
      }
    }
    else {
      // After the status line, header lines are ignored until the blank line arrives, seen as an
      // empty chunk or one that starts with CR. Only then is the status judged.
      if (eolIncluded && (data.length==0 || data[0]==13)) {
        try {
          // Index 9 is the first digit of the status code; for example, "HTTP/1.0 200 Connection
          // established" gives '2'. A status line shorter than 10 characters ends up in the catch
          // below. A first digit other than 2 or 4 neither connects nor fails here.
          if (firewallStatusLine.charAt(9) == '2') {
            connectionState = CONNECTED;
            reportConnected();
          }
          else if (firewallStatusLine.charAt(9) == '4') {
            throw new NetException(118, firewallStatusLine);
          }
        }
        catch (IndexOutOfBoundsException e) {
            throw new NetException(508);
        }
      }
    }
  } //handleTunnelDataIn

  /**
   * socketPortNoFirewallFireConnected
   * @param netException NetException
   */
  final void socketPortNoFirewallFireConnected(NetException netException) {
    if (netException != null) {
      connectionState = IDLE;
      // Only the first failure is kept; later ones do not replace it.
      if (pendingException == null) {
        pendingException = netException;
      }
      fireConnected(netException);
    }
    else {
      // With a firewall, the transport being up only starts the handshake. CONNECTED and the
      // sink's connect event come after the proxy's reply.
      try {
        switch (firewallType) {
          case FIREWALL_NONE:
            connectionState = CONNECTED;
            reportConnected();
            break;
          case FIREWALL_TUNNEL:
            // The proxy reply is read line by line. The caller's EOL and line length are restored
            // only after the handshake.
            socketPortNoFirewall.setEOL(LFB);
            // Clears status-line state left over from an earlier connection attempt.
            allDataIn.setLength(0);
            firewallStatusLine = null;
            sendTunnelConnectSequence();
            break;
          case FIREWALL_SOCKS4:
            // The SOCKS4 reply is a fixed 8 bytes.
            socketPortNoFirewall.setMaxLineLength(8);
            sendSocks4ConnectSequence();
            break;
          case FIREWALL_SOCKS4A:
            socketPortNoFirewall.setMaxLineLength(8);
            sendSocks4AConnectSequence();
            break;
          case FIREWALL_SOCKS5:
            firewallState = WAITING_AUTHENTICATION_METHOD_TO_USE;
            // The method-selection reply is exactly 2 bytes: version and chosen method.
            socketPortNoFirewall.setMaxLineLength(2);
            sendSocks5ImplementedAuthenticationMethodsSequence();
            break;
        }
      }
      catch (NetException e) {
        if (pendingException == null) {
          pendingException = e;
        }
        // In blocking mode, leaving CONNECTING ends the wait loop in setConnected. Otherwise the
        // state stays CONNECTING, so the disconnect callback reports the failure through
        // fireConnected.
        if (flowingState == BLOCKING) {
          connectionState = IDLE;
        }
        try {
          socketPortNoFirewall.setConnected(false, 0);
        }
        catch (NetException ex) { }
      }
    }
  } //End socketPortNoFirewallFireConnected

  /**
   * socketPortNoFirewallFireDataIn
   * @param data byte[]
   * @param eolIncluded boolean
   */
  final void socketPortNoFirewallFireDataIn(byte[] data, boolean eolIncluded) {
    // Before CONNECTED, incoming bytes are handshake replies and never reach the sink.
    if (connectionState == CONNECTED) {
      fireDataIn(data, eolIncluded);
    }
    else {
      // Once a handshake step has failed, further bytes are dropped while the transport closes.
      if (pendingException != null) {
        return;
      }
      try {
        switch (firewallType) {
          case FIREWALL_TUNNEL:
            handleTunnelDataIn(data, eolIncluded);
            break;
          case FIREWALL_SOCKS4:
          case FIREWALL_SOCKS4A:
            handleSocks4DataIn(data, eolIncluded);
            break;
          case FIREWALL_SOCKS5:
            handleSocks5DataIn(data, eolIncluded);
            break;
        }
      }
      catch (NetException e) {
        if (pendingException == null) {
          pendingException = e;
        }
        if (flowingState == BLOCKING) {
          connectionState = IDLE;
        }
        try {
          socketPortNoFirewall.setConnected(false, 0);
        }
        catch (NetException ex) { }
      }
    }
  } //End socketPortNoFirewallFireDataIn

  /**
   * socketPortNoFirewallFireDisconnected
   * @param netException NetException
   */
  final void socketPortNoFirewallFireDisconnected(NetException netException) {
    if (pendingException == null) {
      pendingException = netException;
    }
    // A drop during the handshake is reported as a failed connect with the recorded error, not as
    // a disconnect. If the transport gave no exception, 508 is recorded.
    if (connectionState == CONNECTING) {
      connectionState = IDLE;
      if (pendingException == null) {
        pendingException = new NetException(508);
      }
      fireConnected(pendingException);
    }
    else if (connectionState != IDLE) {
      connectionState = IDLE;
      fireDisconnected(netException);
    }
  } //End socketPortNoFirewallFireDisconnected

  /**
   * socketPortNoFirewallFireError
   * @param netException NetException
   */
  final void socketPortNoFirewallFireError(NetException netException) {
    // Errors and ready-to-send events during the handshake are not passed to the sink.
    if (connectionState == CONNECTED) {
      fireError(netException);
    }
  } //End socketPortNoFirewallFireError

  /**
   * socketPortNoFirewallFireReadyToSend
   */
  final void socketPortNoFirewallFireReadyToSend() {
    if (connectionState == CONNECTED) {
      fireReadyToSend();
    }
  } //End socketPortNoFirewallFireReadyToSend

  /**
   * reportConnected
   */
  private void reportConnected() {
    fireConnected(null);
    // Reapplies the caller's timeout, EOL, line length and data flag that the handshake had
    // overridden, then wakes threads waiting on syncObj.
    setWaitingProperties();
  } //End reportConnected

  /**
   * sendSocks4AConnectSequence
   * @throws NetException
   */
  private void sendSocks4AConnectSequence()
  throws NetException {
    try {
      sendSocks4ConnectSequence();
    }
    catch (NetException e) {
      // A 118 from the plain SOCKS4 attempt means the host is not a dotted quad. In that case the
      // host name is sent in the 4A form instead.
      if (e.getCode() == 118) {
        byte[] data = getSocksRemoteAddress();
        int socksRemoteAddressLength = data.length;
        // Size is 8 fixed bytes, then user, NUL, host name (the address minus its type and length
        // bytes), NUL. For example, user "bob" with host "example.org" gives 8+3+1+11+1 = 24.
        byte[] dataOut = new byte[8+firewallUser.length()+1+socksRemoteAddressLength-2+1];
        dataOut[0] = 4;   // version
        dataOut[1] = 1;   // tunnel
        dataOut[2] = (byte) (remotePort>>8);
        dataOut[3] = (byte) (remotePort&0xFF);
        // An address of 0.0.0.x with x nonzero tells the SOCKS4A server that a host name follows
        // the user id.
        dataOut[6] = 0;
        dataOut[5] = 0;
        dataOut[4] = 0;
        dataOut[7] = 1;
        System.arraycopy(firewallUser.getBytes(), 0, dataOut, 8, firewallUser.length());
        dataOut[8+firewallUser.length()] = 0;
        System.arraycopy(data, 2, dataOut, 8+firewallUser.length()+1, socksRemoteAddressLength-2);
        dataOut[dataOut.length-1] = 0;
        socketPortNoFirewall.setDataToSend(dataOut);
      }
      else {
        throw e;
      }
    }
  } //End sendSocks4AConnectSequence

  /**
   * sendSocks4ConnectSequence
   * @throws NetException
   */
  private void sendSocks4ConnectSequence()
  throws NetException {
    byte[] data = getSocksRemoteAddress();
    if (data[0] != IPV4ID) {
      throw new NetException(118, "Only regular ip addresses are accepted.");
    }
    // Size is 8 fixed bytes, then user, then a NUL terminator, so an empty user gives 9 bytes. The
    // port goes out high byte first; for example, 8080 is sent as 0x1F, 0x90.
    byte[] dataOut = new byte[9+firewallUser.length()];
    dataOut[0] = 4;   // version
    dataOut[1] = 1;   // tunnel
    dataOut[2] = (byte) (remotePort>>8);
    dataOut[3] = (byte) (remotePort&0xFF);
    System.arraycopy(data, 1, dataOut, 4, 4);
    System.arraycopy(firewallUser.getBytes(), 0, dataOut, 8, firewallUser.length());
    dataOut[dataOut.length-1] = 0;
    socketPortNoFirewall.setDataToSend(dataOut);
  } //End sendSocks4ConnectSequence

  /**
   * sendSocks5ConnectSequence
   * @throws NetException
   */
  private void sendSocks5ConnectSequence()
  throws NetException {
    byte[] data = getSocksRemoteAddress();
    int socksRemoteAddressLength = data.length;
    // Size is 3 header bytes, then the typed address, then 2 port bytes. An IPv4 target gives
    // 3+5+2 = 10 bytes.
    byte[] dataOut = new byte[5+socksRemoteAddressLength];
    dataOut[0] = 5;   // version
    dataOut[1] = 1;   // tunnel
    dataOut[2] = 0;   // reserved
    System.arraycopy(data, 0, dataOut, 3, socksRemoteAddressLength);
    dataOut[3+socksRemoteAddressLength] = (byte) (remotePort>>8);
    dataOut[4+socksRemoteAddressLength] = (byte) (remotePort&0xFF);
    socketPortNoFirewall.setDataToSend(dataOut);
  } //End sendSocks5ConnectSequence

  /**
   * sendSocks5ImplementedAuthenticationMethodsSequence
   * @throws NetException
   */
  private void sendSocks5ImplementedAuthenticationMethodsSequence()
  throws NetException {
    byte[] dataOut = new byte[4];
    dataOut[0] = 5;   // version
    // Both methods are offered; the server's 2-byte reply picks one, handled in
    // handleSocks5DataIn.
    dataOut[1] = 2;   // number of authentication methods supported by client
    dataOut[2] = 0;   // no authentication
    dataOut[3] = 2;   // Username/Password
    socketPortNoFirewall.setDataToSend(dataOut);
  } //End sendSocks5ImplementedAuthenticationMethodsSequence

  /**
   * sendSocks5UserPasswordAuthenticationSequence
   * @throws NetException
   */
  private void sendSocks5UserPasswordAuthenticationSequence()
  throws NetException {
    byte firewallUserLength = (byte) firewallUser.length();
    byte firewallPasswordLength = (byte) firewallPassword.length();
    // Size is 3 bytes of fixed fields plus both strings. For example, user "bob" with password
    // "pw" gives 8 bytes.
    byte[] dataOut = new byte[3+firewallUserLength+firewallPasswordLength];
    dataOut[0] = 1;   // version of the user/password sub-negotiation (RFC 1929)
    dataOut[1] = firewallUserLength;
    System.arraycopy(firewallUser.getBytes(), 0, dataOut, 2, firewallUserLength);
    dataOut[2+firewallUserLength] = firewallPasswordLength;
    System.arraycopy(firewallPassword.getBytes(), 0, dataOut, 3+firewallUserLength, firewallPasswordLength);
    socketPortNoFirewall.setDataToSend(dataOut);
  } //End sendSocks5UserPasswordAuthenticationSequence

  /**
   * sendTunnelConnectSequence
   * @exception   NetException
   */
  private void sendTunnelConnectSequence()
  throws NetException {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("CONNECT "+remoteHost+":"+remotePort);
    stringBuffer.append(" ").append(httpVersion).append("\r\n");
    if (firewallAuthorization != "") {
      stringBuffer.append("Proxy-authorization: basic "+firewallAuthorization+"\r\n");
    }
    // firewallData stays BYTE0 until a non-null value is set. Its bytes are appended verbatim, so
    // any header lines in it must carry their own CRLF before the closing blank line.
    if (firewallData != BYTE0) {
      stringBuffer.append(new String(firewallData));
    }
    // The empty line ends the request headers; the proxy answers only after it.
    stringBuffer.append("\r\n");
    socketPortNoFirewall.setDataToSend(stringBuffer.toString().getBytes());
  } //End sendTunnelConnectSequence

  /**
   * Sets boolean value
   * @param value value to assign to acceptData
   */
  void setAcceptData(boolean value) {
    synchronized (syncObj) {
      acceptData = value;
      if (connectionState == CONNECTED) {
        socketPortNoFirewall.setAcceptData(value);
      }
    }
  } //End setAcceptData

  /**
   * setConnected
   * @param        value
   * @exception    NetException
   */
  void setConnected(boolean value)
  throws NetException {
    synchronized (syncObj) {
      if (value) {
        if (connectionState == CONNECTING) {
          throw new NetException(1105);
        }
        if (connectionState == CONNECTED) {
          throw new NetException(104);
        }
      }
      // A timeout of 0 gives initTime 0, which selects non-blocking mode below.
      long initTime = (timeout==0) ? 0 : System.currentTimeMillis();
      setConnected(value, initTime);
    }
  } //End setConnected

  /**
   * setConnected
   * @param        initTime
   * @param        value
   * @exception    NetException
   */
  void setConnected(boolean value, long initTime)
  throws NetException {
    if (value) {
      // With a firewall, the transport connects to the proxy; the real target is only named inside
      // the handshake.
      if (firewallType != FIREWALL_NONE) {
        socketPortNoFirewall.setRemoteHost(firewallHost);
        socketPortNoFirewall.setRemotePort(firewallPort);
      }
      else {
        socketPortNoFirewall.setRemoteHost(remoteHost);
        socketPortNoFirewall.setRemotePort(remotePort);
      }
      connectionState = CONNECTING;
      pendingException = null;
    }
    else {
      // Disconnecting an idle transport changes no state and fires nothing.
      if (socketPortNoFirewall.isIdle()==true) {
        return;
      }
      connectionState = DISCONNECTING;
    }
    flowingState = (initTime!=0) ? BLOCKING : NOT_BLOCKING;
    // The wait loop runs until a callback moves connectionState away from this snapshot:
    // CONNECTING to CONNECTED or IDLE, DISCONNECTING to IDLE.
    int localConnectionState = connectionState;
    socketPortNoFirewall.setTimeout(timeout);
    try {
      socketPortNoFirewall.setConnected(value, initTime);
    }
    catch (NetException e) {
      connectionState = IDLE;
      throw e;
    }
    if (flowingState == BLOCKING) {
      while (localConnectionState == connectionState) {
        try {
          waitWhileProcessingEvents(initTime);
        }
        catch (NetException e) {
          // A failed wait forces IDLE and closes the transport before rethrowing.
          connectionState = IDLE;
          socketPortNoFirewall.setConnected(false, 0);
          throw e;
        }
      }
      // A handshake that failed before the loop began has already set IDLE and pendingException.
      if (value && connectionState == IDLE && pendingException != null) {
        throw pendingException;
      }
    }
  } //End setConnected

  /**
   * Sets data to send
   * @param data data
   * @exception    NetException
   */
  void setDataToSend(byte[] data)
  throws NetException {
    setDataToSend(data, 0, data.length);
  } //End setDataToSend

  /**
   * Sets data to send
   * @param data data
   * @param offset offset
   * @param length length
   * @exception    NetException
   */
  void setDataToSend(byte[] data, int offset, int length)
  throws NetException {
    synchronized (syncObj) {
      // Sending is allowed only after the handshake; handshake bytes go straight to the inner
      // port.
      if (connectionState != CONNECTED) {
        throw new NetException(1117);
      }
      socketPortNoFirewall.setDataToSend(data, offset, length);
    }
  } //End setDataToSend

  /**
   * Sets data to send
   * @param data data
   * @param offset offset
   * @param length lengthIn
   * @param initTime long
   * @param type int
   * @exception    NetException
   */
  void setDataToSend(byte[] data, int offset, int length, long initTime, int type)
  throws NetException {
    synchronized (syncObj) {
      if (connectionState != CONNECTED) {
        throw new NetException(1117);
      }
      socketPortNoFirewall.setDataToSend(data, offset, length, initTime, type);
    }
  } //End setDataToSend

  /**
   * Sets data to send
   * @param data data
   * @param initTime long
   * @param type int
   * @exception    NetException
   */
  void setDataToSend(byte[] data, long initTime, int type)
  throws NetException {
    setDataToSend(data, 0, data.length, initTime, type);
  } //End setDataToSend

  /**
   * Sets byte[] value
   * @param value value to assign to eol
   */
  void setEOL(byte[] value) {
    setEOL(value, 0, (value==null)?0:value.length);
  } //End setEOL

  /**
   * Sets byte[] value
   * @param value value to assign to eol
   * @param offset offset
   * @param length length
   */
  public void setEOL(byte[] value, int offset, int length) {
    synchronized (syncObj) {
      if (value == null) {
        eol = BYTE0;
      }
      else {
        eol = new byte[length];
        System.arraycopy(value, offset, eol, 0, length);
      }
      // During a connection attempt the inner port keeps handshake settings. The stored value is
      // applied by setWaitingProperties once connected.
      if (connectionState == CONNECTED) {
        socketPortNoFirewall.setEOL(eol);
      }
    }
  } //End setEOL

  /**
   * setFirewallAuthorization
   * @param value value to assign to firewallAuthorization
   * @exception    NetException
   */
  void setFirewallAuthorization(String value)
  throws NetException {
    synchronized (syncObj) {
      // Proxy settings are read when a connection starts, so they can change only while IDLE or
      // DISCONNECTING.
      if (!(connectionState == IDLE || connectionState == DISCONNECTING)) {
        throw new NetException(506);
      }
      firewallAuthorization = (value==null) ? "" : value;
    }
  } //End setFirewallAuthorization

  /**
   * setFirewallData
   * @param        value
   * @exception    NetException
   */
  void setFirewallData(byte[] value)
  throws NetException {
    setFirewallData(value, 0, (value!=null)?value.length : 0);
  } //End setFirewallData

  /**
   * setFirewallData
   * @param        value
   * @param        offset
   * @param        length
   * @exception    NetException
   */
  void setFirewallData(byte[] value, int offset, int length)
  throws NetException {
    synchronized (syncObj) {
      if (!(connectionState == IDLE || connectionState == DISCONNECTING)) {
        throw new NetException(507);
      }
      if (value == null) {
        firewallData = BYTE0;
      }
      else {
        firewallData = new byte[length];
        System.arraycopy(value, offset, firewallData, 0, length);
      }
    }
  } //End setFirewallData

  /**
   * Sets String value
   * @param value value to assign to firewallHost
   * @exception    NetException
   */
  void setFirewallHost(String value)
  throws NetException {
    synchronized (syncObj) {
      if (!(connectionState == IDLE || connectionState == DISCONNECTING)) {
        throw new NetException(502);
      }
      firewallHost = (value==null) ? "" : value;
    }
  } //End setFirewallHost

  /**
   * Sets String value
   * @param value value to assign to firewallPassword
   * @exception    NetException
   */
  void setFirewallPassword(String value)
  throws NetException {
    synchronized (syncObj) {
      if (!(connectionState == IDLE || connectionState == DISCONNECTING)) {
        throw new NetException(505);
      }
      firewallPassword = (value==null) ? "" : value;
      updateFirewallAuthorization();
    }
  } //End setFirewallPassword

  /**
   * Sets int value
   * @param value value to assign to firewallPort
   * @exception    NetException
   */
  void setFirewallPort(int value)
  throws NetException {
    synchronized (syncObj) {
      if (!(connectionState == IDLE || connectionState == DISCONNECTING)) {
        throw new NetException(503);
      }
      firewallPort = value;
    }
  } //End setFirewallPort

  /**
   * Sets int value
   * @param value value to assign to firewallType
   * @exception    NetException
   */
  void setFirewallType(int value)
  throws NetException {
    synchronized (syncObj) {
      if (!(connectionState == IDLE || connectionState == DISCONNECTING)) {
        throw new NetException(501);
      }
      firewallType = value;
      // A port of 0 becomes 1080, the usual SOCKS port, whichever type is chosen. A later
      // setFirewallPort still overrides it.
      if (firewallPort == 0) {
        firewallPort = 1080;
      }
    }
  } //End setFirewallType

  /**
   * Sets String value
   * @param value value to assign to firewallUser
   * @exception    NetException
   */
  void setFirewallUser(String value)
  throws NetException {
    synchronized (syncObj) {
      if (!(connectionState == IDLE || connectionState == DISCONNECTING)) {
        throw new NetException(504);
      }
      firewallUser = (value==null) ? "" : value;
      // Recomputes the authorization, replacing any value given through setFirewallAuthorization.
      updateFirewallAuthorization();
    }
  } //End setFirewallUser

  /**
   * setInBufferSize
   * @param        value
   * @exception    NetException
   */
  void setInBufferSize(int value)
  throws NetException {
    synchronized (syncObj) {
      socketPortNoFirewall.setInBufferSize(value);
    }
  } //End setInBufferSize

  /**
   * setKeepAlive
   * @param        value
   */
  void setKeepAlive(boolean value) {
    synchronized (syncObj) {
      socketPortNoFirewall.setKeepAlive(value);
    }
  } //End setKeepAlive

  /**
   * setLinger
   * @param        value
   * @exception    NetException
   */
  void setLinger(boolean value)
  throws NetException {
    synchronized (syncObj) {
      socketPortNoFirewall.setLinger(value);
    }
  } //End setLinger

  /**
   * Sets String value
   * @param value value to assign to localHost
   */
  void setLocalHost(String value)
  throws NetException {
    synchronized (syncObj) {
      socketPortNoFirewall.setLocalHost(value);
    }
  } //End setLocalHost

  /**
   * Sets int value
   * @param value value to assign to localPort
   */
  void setLocalPort(int value)
  throws NetException {
    synchronized (syncObj) {
      socketPortNoFirewall.setLocalPort(value);
    }
  } //End setLocalPort

  /**
   * Sets int value
   * @param value value to assign to maxLineLength
   */
  void setMaxLineLength(int value) {
    synchronized (syncObj) {
      maxLineLength = value;
      // Stored for later and pushed to the inner port only while connected, for the same reason as
      // the EOL.
      if (connectionState == CONNECTED) {
        socketPortNoFirewall.setMaxLineLength(value);
      }
    }
  } //End setMaxLineLength

  /**
   * setOutBufferSize
   * @param        value
   * @exception    NetException
   */
  void setOutBufferSize(int value)
  throws NetException {
    synchronized (syncObj) {
      socketPortNoFirewall.setOutBufferSize(value);
    }
  } //End setOutBufferSize

  /**
   * setRemoteHost
   * @param        value
   * @exception    NetException
   */
  void setRemoteHost(String value)
  throws NetException {
    synchronized (syncObj) {
      if (!(connectionState == IDLE || connectionState == DISCONNECTING)) {
        throw new NetException(101);
      }
      remoteHost = (value==null) ? "" : value;
    }
  } //End setRemoteHost

  /**
   * setRemotePort
   * @param        value
   * @exception    NetException
   */
  void setRemotePort(int value)
  throws NetException {
    synchronized (syncObj) {
      if (!(connectionState == IDLE || connectionState == DISCONNECTING)) {
        throw new NetException(100);
      }
      remotePort = value;
    }
  } //End setRemotePort

  /**
   * setTimeout
   * @param        value
   */
  void setTimeout(int value) {
    synchronized (syncObj) {
      timeout = value;
      // Non-positive timeouts reach the inner port only once connected. notifyAll wakes threads
      // waiting on syncObj.
      if (!(value <= 0) || connectionState == CONNECTED) {
        socketPortNoFirewall.setTimeout(value);
      }
      syncObj.notifyAll();
    }
  } //End setTimeout

  /**
   * setWaitingProperties
   */
  private void setWaitingProperties() {
    socketPortNoFirewall.setTimeout(timeout);
    socketPortNoFirewall.setEOL(eol);
    socketPortNoFirewall.setMaxLineLength(maxLineLength);
    socketPortNoFirewall.setAcceptData(acceptData);
    syncObj.notifyAll();
  } //End setWaitingProperties

  /**
   * updateFirewallAuthorization
   * Encodes "user:password" for the proxy authorization header
   */
  private void updateFirewallAuthorization() {
    // With no user and no password, no authorization header is sent.
    if (firewallUser.length() == 0 && firewallPassword.length() == 0) {
      firewallAuthorization = "";
    }
    else {
      CNetCode netCode = new CNetCode(null, new Object());
      netCode.format = 1;
      netCode.setDecodedData(new StringBuffer()
        .append(firewallUser)
        .append(":")
        .append(firewallPassword)
        .toString().getBytes());
      try {
        // A failure from setAction is ignored, and whatever encoded data results is used.
        netCode.setAction(4);
      }
      catch (NetException e) {
      }
      firewallAuthorization = new String(netCode.getEncodedData());
    }
  } //End updateFirewallAuthorization
}
