/*
 * Supplies shared waiting and timing logic for socket classes. Each call to
 * waitWhileProcessingEvents either dispatches one queued AWT event or waits on syncObj for at most
 * 50 ms, so it returns quickly and can be called repeatedly until a deadline.
 * notifyAllAndEventsProcessor and setTimeout wake threads waiting on syncObj. A NetException
 * stored in pendingException is rethrown by the next wait. eq holds the AWT system event queue
 * only while event processing is on.
 */
package g4c.dc000.lib.net;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;

public class SocketBase
{
   public SocketBase(Object syncObj)
   {
      super();
      this.syncObj = syncObj;
      // Event processing starts switched on; if the system queue cannot be obtained the
      // NetException is dropped and eq stays null, so waits only sleep on syncObj.
      try { setProcessAWTEvents(true); }
      catch(NetException ex) { }
   }
   public boolean getProcessAWTEvents()
   {
      if(eq != null)
         return true;
      return false;
   }
   int getTimeout() { return timeout; }
   /**
    * Notify all on syncObj and post empty event.
    */
   public void notifyAllAndEventsProcessor()
   {
      // The empty event gives code reading the AWT queue something to handle; notifyAll needs the
      // caller to hold syncObj's monitor or it throws IllegalMonitorStateException.
      if(eq != null)
         eq.postEvent(AWTEventHelper.getEmptyEvent(this));
      syncObj.notifyAll();
   }
   public void setProcessAWTEvents(boolean processAWTEvents)
      throws NetException
   {
      // Turning on fetches the queue only when none is held, catching any Throwable from the
      // toolkit and reporting a still-null queue as NetException(600); turning off just drops the
      // reference.
      if(processAWTEvents && eq == null)
      {
         try { eq = Toolkit.getDefaultToolkit().getSystemEventQueue(); }
         catch(Throwable ex) { }
         if(eq == null) throw new NetException(600);
      }
      else if(!processAWTEvents) eq = null;
   }
   void setTimeout(int timeout)
   {
      // Holding the lock makes notifyAll legal and wakes waiters so they recompute their remaining
      // time with the new timeout.
      synchronized(syncObj)
      {
         this.timeout = timeout;
         syncObj.notifyAll();
      }
   }
   /**
    * The caller must hold syncObj's monitor because of the wait below; t is a start time in
    * milliseconds and timeout is in seconds.
    */
   protected void waitWhileProcessingEvents(long t)
      throws NetException
   {
      if(pendingException != null)
         throw pendingException;
      // With t = 10000, timeout = 5 and the clock at 12000, timeLeft is 3000, later capped to 50.
      int timeLeft = (int)(t + timeout * 1000 - System.currentTimeMillis());
      if(timeLeft <= 0)
         throw new NetException(201);
      // One queued event is dispatched instead of sleeping when eq is set and either jdk equals 1
      // or this is the dispatch thread; the early return skips the wait.
      if(eq != null && (jdk == 1 || AWTEventHelper.isDispatchThread()))
      {
         AWTEvent e = null;
         try { if(eq.peekEvent() != null) e = eq.getNextEvent(); }
         catch(InterruptedException ex) { }
         if(e != null)
         {
            AWTEventHelper.doDispatch(e);
            return;
         }
      }
      // The 50 ms cap makes callers recheck the deadline and pendingException often even when no
      // notify arrives.
      if(timeLeft > 50)
         timeLeft = 50;
      try { syncObj.wait(timeLeft); }
      catch(InterruptedException ex) { }
      // Another thread may have set pendingException while this one waited.
      if(pendingException != null)
         throw pendingException;
   }
   /**
    * Same steps as the overload above, but the caller passes the remaining milliseconds directly.
    */
   protected void waitWhileProcessingEvents(int timeLeft)
      throws NetException
   {
      if(pendingException != null)
         throw pendingException;
      if(timeLeft <= 0)
         throw new NetException(201);
      if(eq != null && (jdk == 1 || AWTEventHelper.isDispatchThread()))
      {
         AWTEvent e = null;
         try { if(eq.peekEvent() != null) e = eq.getNextEvent(); }
         catch(InterruptedException ex) { }
         if(e != null)
         {
            AWTEventHelper.doDispatch(e);
            return;
         }
      }
      if(timeLeft > 50)
         timeLeft = 50;
      try { syncObj.wait(timeLeft); }
      catch(InterruptedException ex) { }
      if(pendingException != null)
         throw pendingException;
   }
   protected static final byte[] BYTE0 = new byte[0];
   protected static final String CRS = "\r";
   protected static final String LFS = "\n";
   protected static final String CRLFS = "\r\n";
   protected static final byte[] CRB = CRS.getBytes();
   protected static final byte[] LFB = LFS.getBytes();
   protected static final byte[] CRLFB = CRLFS.getBytes();
   static boolean useJDK12 = true;
   static int jdk = 3;
   protected static final int REPORT_NOTHING = 1;
   protected static final int REPORT_DATA_SENT = 2;
   protected static final int REPORT_BYTES_SENT = 3;
   private EventQueue eq;
   protected Object syncObj;
   protected NetException pendingException;
   protected int timeout = 0;
}
