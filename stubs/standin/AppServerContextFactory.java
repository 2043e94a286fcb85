/*
 * Stand-in: the JNDI initial context factory of the application server (WebLogic's
 * weblogic.jndi.WLInitialContextFactory); not part of the project's code. Its contexts reach,
 * in this JVM, the in-memory namespace of the standin.AppServer server named by the environment's
 * java.naming.provider.url, or without one the server this code runs on. They do lookup, bind
 * and unbind of flat names; a name not bound is a NameNotFoundException, a server not running a
 * CommunicationException.
 */
package standin;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class AppServerContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		Object url = environment.get(Context.PROVIDER_URL);
		final String server = url == null ? "" : url.toString();
		namespace(server);
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
				(proxy, method, args) -> {
					// looked up at each call, so a context outlives a restart of its server
					Map<String, Object> namespace = namespace(server);
					String name = args == null || args.length == 0 ? null : String.valueOf(args[0]);
					switch (method.getName()) {
					case "lookup":
						Object bound = namespace.get(name);
						if (bound == null) {
							throw new NameNotFoundException(name);
						}
						return bound;
					case "bind":
						if (namespace.putIfAbsent(name, args[1]) != null) {
							throw new NameAlreadyBoundException(name);
						}
						return null;
					case "unbind":
						namespace.remove(name);
						return null;
					case "close":
						return null;
					default:
						throw new OperationNotSupportedException(method.getName());
					}
				});
	}

	private static Map<String, Object> namespace(String server) throws NamingException {
		Map<String, Object> namespace = AppServer.NAMESPACES.get(server);
		if (namespace == null) {
			throw new CommunicationException("no application server running at "
					+ (server.isEmpty() ? "this JVM" : server));
		}
		return namespace;
	}
}
