/*
 * Hands out JMS queue connection factories by JNDI name, looking each up once through one
 * InitialContext and caching it in a synchronized map. One instance is built when the class loads;
 * subclasses build their own, each with its own context and cache.
 */
package g4c.dc000.lib.locator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jms.QueueConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Eager singleton for JMS queue connection factories, looked up by JNDI name and cached.
 */
public class JMSLocator {

  private InitialContext ic;
  private Map cache;
  private static JMSLocator me;

  static {

    try {

      me = new JMSLocator();

    } catch (ServiceLocatorException se) {

      // On a naming failure the trace is printed and me stays null, so getInstance then returns
      // null.
      se.printStackTrace();

    }

  }

  protected JMSLocator() throws ServiceLocatorException {

    try {

      this.ic = new InitialContext();
      cache = Collections.synchronizedMap(new HashMap());

    } catch (NamingException ne) {

      throw new ServiceLocatorException(ne);

    }

  }

  public static JMSLocator getInstance() {

    return me;

  }

  public QueueConnectionFactory getQueueConnectionFactory(String qConnFactoryName) throws ServiceLocatorException {

    QueueConnectionFactory factory = (QueueConnectionFactory) cache.get(qConnFactoryName);

    try {

      if (factory == null) {

        // An object that is not a QueueConnectionFactory fails the cast; that is wrapped below
        // like a naming error.
        factory = (QueueConnectionFactory) ic.lookup(qConnFactoryName);
        cache.put(qConnFactoryName, factory);

      }

      return factory;

    } catch (NamingException ne) {

      throw new ServiceLocatorException(ne);

    } catch (ClassCastException e) {

      throw new ServiceLocatorException(e);

    }

  }

  public void cleanCache() {

    cache.clear();

  }

}
