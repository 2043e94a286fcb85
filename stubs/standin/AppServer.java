/*
 * Stand-in: the J2EE application server (WebLogic) the locator package runs on and looks resources
 * up in; not part of the project's code. No network: each server's naming service is an in-memory
 * namespace, reached in this JVM through standin.AppServerContextFactory. start() starts:
 *   - the EJB server at the ("EJBServer", "context") java.naming.provider.url, which is also the
 *     server this code runs on (the namespace of a context without a provider URL): an embedded
 *     ActiveMQ broker (vm transport, no persistence) whose queue connection factories and queues
 *     are bound under the names of the JMSSender, JMSSenderOffice, JMSSenderOfficeTest and
 *     JMSMinwonSender "jms" settings; a ServerInfoLocalHome under LOCAL_HOME; a ServerInfoHome
 *     under its class name and under REMOTE_HOME;
 *   - the office EJB server at the ("EJBServer", "officecontext") provider URL: a ServerInfoHome
 *     as above.
 * Each home answers the URL of its server. Remote homes are handed out as the objects themselves
 * (one JVM), not as IIOP stubs. As a server does for the code deployed on it, start() sets this
 * JVM's java.naming.factory.initial, so `new InitialContext()` reaches the server's namespace;
 * code that builds such a context before start() has none. stop() undoes it all.
 * In-process only: AppServer server = AppServer.start(); ... server.stop();
 */
package standin;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;
import g4c.ejb.ContextPropertiesFactory;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;
import javax.naming.Context;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;

public class AppServer {

	public static final String REMOTE_HOME = "ejb/ServerInfoHome";
	public static final String LOCAL_HOME = "ejb/ServerInfoLocalHome";

	/** alias, factory name key, queue name key of the "jms" settings */
	private static final String[][] JMS = { { "JMSSender", "queueConnectionFactoryName", "queueName" },
			{ "JMSSenderOffice", "queueConnectionFactoryName", "queueName" },
			{ "JMSSenderOfficeTest", "queueConnectionFactoryName", "queueName" },
			{ "JMSMinwonSender", "g4c.dc000.lib.locator.jmsminwon.queue.factory",
					"g4c.dc000.lib.locator.jmsminwon.queue.name" } };

	/** The namespaces of the running servers by provider URL; "" is the server this code runs on. */
	static final Map<String, Map<String, Object>> NAMESPACES = new ConcurrentHashMap<>();

	private final BrokerService broker;

	private AppServer(BrokerService broker) {
		this.broker = broker;
	}

	public static synchronized AppServer start() throws Exception {
		ContextPropertiesFactory context = new ContextPropertiesFactory();
		String url = context.getInitialContextProperties().getProperty(Context.PROVIDER_URL);
		String officeUrl = context.getOfficeInitialContextProperties().getProperty(Context.PROVIDER_URL);

		BrokerService broker = new BrokerService();
		broker.setBrokerName("appserver");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setUseShutdownHook(false);
		broker.start();
		broker.waitUntilStarted();

		Map<String, Object> local = new ConcurrentHashMap<>();
		for (String[] jms : JMS) {
			ConfigHandler settings = ConfigManager.getInstance().getConfigHandler(jms[0], "jms");
			local.put(settings.getConfig(jms[1]), new ActiveMQConnectionFactory("vm://appserver?create=false"));
			String queue = settings.getConfig(jms[2]);
			local.put(queue, new ActiveMQQueue(queue.substring(queue.lastIndexOf('/') + 1)));
		}
		local.put(LOCAL_HOME, new LocalHome(url));
		deployRemoteHome(local, url);
		Map<String, Object> office = new ConcurrentHashMap<>();
		deployRemoteHome(office, officeUrl);

		NAMESPACES.put(url, local);
		NAMESPACES.put("", local);
		NAMESPACES.put(officeUrl, office);
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, AppServerContextFactory.class.getName());
		return new AppServer(broker);
	}

	private static void deployRemoteHome(Map<String, Object> namespace, String url) {
		RemoteHome home = new RemoteHome(url);
		namespace.put(ServerInfoHome.class.getName(), home);
		namespace.put(REMOTE_HOME, home);
	}

	public synchronized void stop() throws Exception {
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		NAMESPACES.clear();
		broker.stop();
		broker.waitUntilStopped();
	}

	private static class RemoteHome implements ServerInfoHome {

		private final String url;

		RemoteHome(String url) {
			this.url = url;
		}

		public String getServerURL() {
			return url;
		}

		public EJBMetaData getEJBMetaData() throws RemoteException {
			throw new RemoteException("no EJB metadata in the stand-in");
		}

		public HomeHandle getHomeHandle() throws RemoteException {
			throw new RemoteException("no home handles in the stand-in");
		}

		public void remove(Handle handle) throws RemoveException {
			throw new RemoveException("no such bean");
		}

		public void remove(Object primaryKey) throws RemoveException {
			throw new RemoveException("no such bean");
		}
	}

	private static class LocalHome implements ServerInfoLocalHome {

		private final String url;

		LocalHome(String url) {
			this.url = url;
		}

		public String getServerURL() {
			return url;
		}

		public void remove(Object primaryKey) throws RemoveException {
			throw new RemoveException("no such bean");
		}
	}
}
