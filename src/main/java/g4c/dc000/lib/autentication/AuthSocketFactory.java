/*
 * Creates pooled AuthSocket instances and tears them down. newInstance builds either a plain
 * AuthSocket or an instance of the named class. It connects it to the configured host and port,
 * applies linger and read timeout, then marks it valid. Failures after connecting dispose the
 * socket before rethrowing, and decommission disposes any AuthSocket handed back.
 */
package g4c.dc000.lib.autentication;

import g4c.dc000.lib.log.Logger;
import g4c.dc000.lib.pool.ObjectFactory;

  public class AuthSocketFactory
     implements ObjectFactory {

   /**
    * Host and port passed to connect for every new socket.
    */
   private final String localHost;
   private final int localPort; /**Port Number of the Daemon ConnectionStartup*/
   private final boolean linger;
   /**
    * Read timeout in milliseconds for setSoTimeout; 0 makes reads block indefinitely.
    */
   private final int timeout;
   /**
    * Fully qualified name of an AuthSocket subclass with an accessible no-argument constructor;
    * null selects AuthSocket itself.
    */
   private final String connectionClass;

   // lazy Class variable
   static Class authSocketClass;

   public AuthSocketFactory
      (String localHost, int localPort, boolean linger, int timeout) {

      this.localHost = localHost;
      this.localPort = localPort;
      this.linger = linger;
      this.timeout = timeout;

			this.connectionClass = null;

   } // constructor

   public AuthSocketFactory
      (String localHost, int localPort, boolean linger, int timeout, String connectionClass) {

      this.localHost = localHost;
      this.localPort = localPort;
      this.linger = linger;
      this.timeout = timeout;

      this.connectionClass = connectionClass;

   } // constructor

   public Object newInstance() throws Exception {
      AuthSocket authConnection = null;
				if (connectionClass == null) {
						authConnection = new AuthSocket();
				}
				else {
				try {
				// An unresolvable connectionClass name leads to a
				// ClassNotFoundException
				Class clazz = Class.forName(connectionClass);

				// A problem instantiating the assumed AuthSocket subclass
				// is logged and thrown to the caller
				
				authConnection = (AuthSocket)clazz.newInstance();
				} 
				catch (Exception e) {
						Logger.debug.println(this, "Exception in AuthSocketFactory.newInstance:");
						Logger.debug.println(this, e);
						throw e;
				}
				}

				// A connect failure propagates with no cleanup, since the socket field is not
				// assigned when the Socket constructor throws; later failures dispose the
				// connected socket first.
				authConnection.connect(localHost, localPort);				
				try {
        authConnection.setLinger(linger);
        authConnection.setSoTimeout(timeout);
				authConnection.initHandShake();
				}
				catch (Exception e) {
						authConnection.dispose();
						throw e;
				}
        Logger.debug.println(this, "AuthSocket object created");
        return authConnection;
   } // newInstance

   public Class getCreatedClass() {
      // The class is resolved once and cached in the static field; a lookup failure becomes an
      // unchecked NoClassDefFoundError.
      Class c = authSocketClass;
      if (c == null) {
    	   try {
						c = Class.forName("g4c.dc000.lib.autentication.AuthSocket");
		      }
					catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
	      authSocketClass = c;
      }
   return c;
   }

   public void decommission(Object object) throws Exception {

      if (object instanceof AuthSocket) {
         ((AuthSocket)object).dispose();
      }
      object = null;
   }

}
