/*
 * Runs the service locators against an application server started once for the class. Home
 * factories, the local home locator, the JMS locators and the web service locator are each checked
 * for lookup, caching and the cause that each failure wraps. The verifiers are checked to run a
 * check at once and, when it fails, to clear their locator's cache and pass the error to
 * followError.
 */
package g4c.dc000.lib.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;
import g4c.ejb.ContextPropertiesFactory;
import g4c.ejb.facade.G4CService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.ejb.EJBHome;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.AppServer;
import standin.ServerInfoHome;
import standin.ServerInfoLocalHome;
import standin.SoapServer;

import com.sun.net.httpserver.HttpServer;

public class LocatorTest {

	/**
	 * Key, in the JMSMinwonSender jms config, of the factory's JNDI name.
	 */
	private static final String MINWON_FACTORY = "g4c.dc000.lib.locator.jmsminwon.queue.factory";

	private static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// before any locator is loaded: they take the JVM's naming environment when built
		server = AppServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Interrupts every AlarmClock thread in the JVM, which the periodic verifiers may have
		// left running, before the server goes away.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof AlarmClock) {
				thread.interrupt();
			}
		}
		server.stop();
	}

	/**
	 * Reads a key from the (alias, "jms") configuration.
	 */
	private static String jms(String alias, String key) {
		return ConfigManager.getInstance().getConfigHandler(alias, "jms").getConfig(key);
	}

	/** lookUpHome(homeClass), or lookUpHome(homeClass, jndiName) when a name is given */
	private interface HomeLookup {
		EJBHome home(Class homeClass, String jndiName) throws HomeFactoryException;
	}

	@Test
	public void homeFactoriesLookUpNarrowAndCacheTheHomesOfTheirServer() throws Exception {
		ContextPropertiesFactory contexts = new ContextPropertiesFactory();
		// The lambdas choose the one- or two-argument lookUpHome, so one loop body serves both
		// factories.
		HomeLookup ejb = (c, n) -> n == null ? EJBHomeFactory.getFactory().lookUpHome(c)
				: EJBHomeFactory.getFactory().lookUpHome(c, n);
		HomeLookup office = (c, n) -> n == null ? OfficeEJBHomeFactory.getFactory().lookUpHome(c)
				: OfficeEJBHomeFactory.getFactory().lookUpHome(c, n);
		// Each row pairs a factory with the naming properties of its own server; the home it finds
		// must report that server's provider URL.
		Object[][] factories = { { ejb, contexts.getInitialContextProperties() },
				{ office, contexts.getOfficeInitialContextProperties() } };
		for (Object[] factory : factories) {
			HomeLookup lookup = (HomeLookup) factory[0];
			String url = ((Properties) factory[1]).getProperty(Context.PROVIDER_URL);
			ServerInfoHome byClass = (ServerInfoHome) lookup.home(ServerInfoHome.class, null);
			assertEquals(url, byClass.getServerURL());
			// A second lookup by class returns the same instance, so homes are cached.
			assertSame(byClass, lookup.home(ServerInfoHome.class, null));
			assertEquals(url, ((ServerInfoHome) lookup.home(EJBHome.class, AppServer.REMOTE_HOME)).getServerURL());
			// another bean with the same home interface, under another name
			ServerInfoHome other = (ServerInfoHome) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] { ServerInfoHome.class }, (proxy, method, args) -> "other bean");
			// Binding through the factory's own properties puts the proxy on that factory's
			// server.
			new InitialContext((Properties) factory[1]).bind("ejb/OtherServerInfoHome", other);
			// The name decides which bean comes back, even though a home of the same class is
			// already cached.
			assertSame(other, lookup.home(ServerInfoHome.class, "ejb/OtherServerInfoHome"));
			assertTrue(assertThrows(HomeFactoryException.class, () -> lookup.home(ServerInfoLocalHome.class, "no/such/home"))
					.getCause() instanceof NameNotFoundException);
			// A remote home asked for as a local home interface fails with a ClassCastException,
			// which comes back as the cause.
			assertTrue(assertThrows(HomeFactoryException.class,
					() -> lookup.home(ServerInfoLocalHome.class, AppServer.REMOTE_HOME)).getCause() instanceof ClassCastException);
		}
	}

	@Test
	public void localHomeLocatorFindsLocalHomes() throws Exception {
		EJBLocalHomeLocator locator = EJBLocalHomeLocator.getInstance();
		String url = new ContextPropertiesFactory().getInitialContextProperties().getProperty(Context.PROVIDER_URL);
		// The local home comes from the server of the main naming context.
		assertEquals(url, ((ServerInfoLocalHome) locator.getLocalHome(AppServer.LOCAL_HOME)).getServerURL());
		assertTrue(assertThrows(ServiceLocatorException.class, () -> locator.getLocalHome("no/such/home"))
				.getException() instanceof NameNotFoundException);
		assertTrue(assertThrows(ServiceLocatorException.class, () -> locator.getLocalHome(AppServer.REMOTE_HOME))
				.getException() instanceof ClassCastException);
	}

	@Test
	public void homeFactoryBuiltWhileItsServerIsUnreachableFailsAndIsBuiltOnceItIsReached() throws Exception {
		ConfigHandler context = ConfigManager.getInstance().getConfigHandler("EJBServer", "context");
		String url = context.getConfig(Context.PROVIDER_URL);
		// Clearing the cached singleton forces the next getFactory to build a new factory, here
		// against port 1, where nothing is expected to listen.
		Field singleton = EJBHomeFactory.class.getDeclaredField("aFactorySingleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		context.setConfig(Context.PROVIDER_URL, "t3://localhost:1");
		// The URL is restored in finally even when the assertion fails, because the config handler
		// is shared.
		try {
			assertTrue(assertThrows(HomeFactoryException.class, EJBHomeFactory::getFactory).getCause() instanceof CommunicationException);
		} finally {
			context.setConfig(Context.PROVIDER_URL, url);
		}
		// A build that failed leaves no instance behind, so this call builds the factory against
		// the restored URL.
		assertEquals(url, ((ServerInfoHome) EJBHomeFactory.getFactory().lookUpHome(ServerInfoHome.class)).getServerURL());
	}

	@Test
	public void jmsLocatorsGiveFactoriesOfRealQueueConnections() throws Exception {
		// Each row gives a locator, its jms config alias, and the keys of its factory name and its
		// queue name.
		Object[][] locators = { { JMSLocator.getInstance(), "JMSSender", "queueConnectionFactoryName", "queueName" },
				{ JMSMinwonLocator.getInstance(), "JMSMinwonSender", MINWON_FACTORY,
						"g4c.dc000.lib.locator.jmsminwon.queue.name" } };
		for (Object[] jms : locators) {
			JMSLocator locator = (JMSLocator) jms[0];
			String queueName = jms((String) jms[1], (String) jms[3]);
			QueueConnection connection = locator.getQueueConnectionFactory(jms((String) jms[1], (String) jms[2]))
					.createQueueConnection();
			try {
				// Without start the connection delivers no messages, and receive would wait out
				// its ten seconds.
				connection.start();
				QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
				Queue queue = (Queue) new InitialContext().lookup(queueName);
				session.createSender(queue).send(session.createTextMessage("to " + queueName));
				// The message is read back from the same queue it was sent to, which shows the
				// factory gives a working connection.
				assertEquals("to " + queueName, ((TextMessage) session.createReceiver(queue).receive(10000)).getText());
			} finally {
				connection.close();
			}
			assertTrue(assertThrows(ServiceLocatorException.class,
					() -> locator.getQueueConnectionFactory("no/such/factory")).getException() instanceof NameNotFoundException);
			// A queue name given as the factory name is found but is not a factory, so a
			// ClassCastException is wrapped.
			assertTrue(assertThrows(ServiceLocatorException.class, () -> locator.getQueueConnectionFactory(queueName))
					.getException() instanceof ClassCastException);
		}
	}

	@Test
	public void jmsVerifiablesPassAgainstTheBrokerAndFailWithoutTheirFactory() throws Exception {
		// The entries of the four arrays belong together by index.
		ServiceVerifiable[] verifiables = { new JMSVerifiable(), new JMSOfficeVerifiable(), new JMSOfficeTestVerifiable(),
				new JMSMinwonVerifiable() };
		// the locator whose cache each verifiable's verifier clears
		JMSLocator[] locators = { JMSLocator.getInstance(), JMSOfficeLocator.getInstance(),
				JMSOfficeTestLocator.getInstance(), JMSMinwonLocator.getInstance() };
		String[] factories = { jms("JMSSender", "queueConnectionFactoryName"),
				jms("JMSSenderOffice", "queueConnectionFactoryName"), jms("JMSSenderOfficeTest", "queueConnectionFactoryName"),
				jms("JMSMinwonSender", MINWON_FACTORY) };
		Context ic = new InitialContext();
		for (int i = 0; i < verifiables.length; i++) {
			ServiceVerifiable verifiable = verifiables[i];
			verifiable.checkServices();
			// The factory is kept, then unbound, and the locator's cache is cleared, so the next
			// check must look it up again and fails.
			Object factory = ic.lookup(factories[i]);
			ic.unbind(factories[i]);
			locators[i].cleanCache();
			try {
				assertTrue(assertThrows(ServiceLocatorException.class, verifiable::checkServices)
						.getException() instanceof NameNotFoundException);
			} finally {
				// Rebinding in finally keeps the factory for later rows and later tests.
				ic.bind(factories[i], factory);
			}
		}
	}

	@Test
	public void webServiceLocatorCallsTheServiceAtItsUrl() throws Exception {
		// Port 0 lets the system pick a free port; the service joins its four arguments with "|".
		HttpServer web = SoapServer.start(0, "/g4c/service", G4CService.class,
				(G4CService) (code, sender, receiver, data) -> code + "|" + sender + "|" + receiver + "|" + data);
		String url = "http://localhost:" + web.getAddress().getPort() + "/g4c/service";
		WebServiceVerifiable verifiable = new WebServiceVerifiable(url);
		try {
			G4CService service = WebServiceLocator.getInstance().getWebServiceObject(url);
			// The null receiver shows up as the text null through string concatenation.
			assertEquals("B0001|1310000|null|data", service.useSyncService("B0001", "1310000", null, "data"));
			// Stubs are cached per URL.
			assertSame(service, WebServiceLocator.getInstance().getWebServiceObject(url));
			verifiable.checkServices();
		} finally {
			web.stop(0);
		}
		// Once the server is stopped, the check throws RemoteException.
		assertThrows(RemoteException.class, verifiable::checkServices);
	}

	@Test
	public void verifiersCheckAtOnceAndOnFailureClearTheCacheAndFollowTheError() throws Exception {
		Context ic = new InitialContext();
		JMSLocator[] jmsLocators = { JMSLocator.getInstance(), JMSMinwonLocator.getInstance(),
				JMSOfficeLocator.getInstance(), JMSOfficeTestLocator.getInstance() };
		// A copy of the real factory goes under a name that no config uses. It is cached in each
		// locator and then unbound, which tells a cached answer from a fresh lookup.
		ic.bind("test/factory", ic.lookup(jms("JMSSender", "queueConnectionFactoryName")));
		for (JMSLocator locator : jmsLocators) {
			locator.getQueueConnectionFactory("test/factory");
		}
		ic.unbind("test/factory");
		for (JMSLocator locator : jmsLocators) {
			// The name is still found after unbinding, so the answer came from each locator's
			// cache.
			assertNotNull(locator.getQueueConnectionFactory("test/factory"));
		}
		String url = "http://localhost:1/g4c/service";
		// The stub got here is compared at the end with the one got after the verifiers have run.
		G4CService service = WebServiceLocator.getInstance().getWebServiceObject(url);

		final Exception lost = new Exception("service lost");
		// One count for each of the seven verifiers set up below.
		final CountDownLatch followed = new CountDownLatch(7);
		ServiceVerifiable failing = new ServiceVerifiable() {
			public void checkServices() throws Exception {
				throw lost;
			}

			public void followError(Exception exc) {
				// Counts only the exception that this check throws; any other error passed to
				// followError does not count.
				if (exc == lost) {
					followed.countDown();
				}
			}
		};
		// every minute: only the check at the start runs during the test
		new JMSLocatorVerifier(1, failing);
		new JMSMinwonLocatorVerifier(1, failing);
		new JMSOfficeLocatorVerifier(1, failing);
		new JMSOfficeTestLocatorVerifier(1, failing);
		new EJBRemoteHomeLocatorVerifier(1, failing);
		EJBLocalHomeLocator.setVerifier(1, failing);
		WebServiceLocator.setVerifier(1, failing);
		// Waits up to ten seconds for seven followed errors, one per verifier from its check at
		// the start.
		assertTrue(followed.await(10, TimeUnit.SECONDS));

		// The failed check cleared each JMS cache, so the unbound name now fails.
		for (JMSLocator locator : jmsLocators) {
			assertThrows(ServiceLocatorException.class, () -> locator.getQueueConnectionFactory("test/factory"));
		}
		// The web service cache was cleared as well, so the same URL gives a new stub.
		assertNotSame(service, WebServiceLocator.getInstance().getWebServiceObject(url));
	}
}
