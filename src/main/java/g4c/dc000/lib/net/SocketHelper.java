/*
 * Wraps java.net socket calls for connecting, buffer sizes, time-to-live and packet data in static
 * package-private methods. Each method passes its arguments through unchanged and lets the
 * library's exceptions propagate to the caller.
 */
package g4c.dc000.lib.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

public class SocketHelper
{
   /**
    * Once connected, the datagram socket only sends to and receives from this address and port.
    */
   static void datagramSocketConnect(DatagramSocket ds, InetAddress address, int port)
      throws IllegalArgumentException, SecurityException
   {
      ds.connect(address, port);
   }
   static int datagramSocketGetReceiveBufferSize(DatagramSocket ds)
      throws SocketException
   {
      return ds.getReceiveBufferSize();
   }
   static int datagramSocketGetSendBufferSize(DatagramSocket ds)
      throws SocketException
   {
      return ds.getSendBufferSize();
   }
   /**
    * The requested size is a hint to the operating system, so the matching getter may report a
    * different value.
    */
   static void datagramSocketSetReceiveBufferSize(DatagramSocket ds, int size)
      throws SocketException
   {
      ds.setReceiveBufferSize(size);
   }
   static void datagramSocketSetSendBufferSize(DatagramSocket ds, int size)
      throws SocketException
   {
      ds.setSendBufferSize(size);
   }
   /**
    * Time-to-live limits how many network hops outgoing multicast packets may travel.
    */
   static int multicastSocketGetTimeToLive(MulticastSocket ms) throws IOException
   {
      return ms.getTimeToLive();
   }
   static void multicastSocketSetTimeToLive(MulticastSocket ms, int ttl)
      throws IOException
   {
      ms.setTimeToLive(ttl);
   }
   /**
    * The packet then uses len bytes of buf starting at off for its next send or receive.
    */
   static void setData(DatagramPacket dp, byte[] buf, int off, int len)
   {
      dp.setData(buf, off, len);
   }
   static int socketGetReceiveBufferSize(Socket s) throws SocketException
   {
      return s.getReceiveBufferSize();
   }
   static int socketGetSendBufferSize(Socket s) throws SocketException
   {
      return s.getSendBufferSize();
   }
   static void socketSetReceiveBufferSize(Socket s, int size)
      throws SocketException
   {
      s.setReceiveBufferSize(size);
   }
   static void socketSetSendBufferSize(Socket s, int size)
      throws SocketException
   {
      s.setSendBufferSize(size);
   }
}
