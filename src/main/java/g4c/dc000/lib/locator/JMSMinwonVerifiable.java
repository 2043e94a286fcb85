/*
 * Tests the queue service by reading a connection factory name from the jms configuration,
 * fetching that factory through JMSMinwonLocator and opening and closing one connection. Any
 * exception escapes checkServices to the verifier that calls it, which then clears the locator's
 * cache.
 */
package g4c.dc000.lib.locator;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

public class JMSMinwonVerifiable implements ServiceVerifiable {

  private String queueConnectionFactoryName;
  private String queueName;

  public JMSMinwonVerifiable() {
    // Names are read once here, so each check uses the values from construction time.
    ConfigHandler chandle = ConfigManager.getInstance().getConfigHandler("JMSMinwonSender", "jms");
    queueConnectionFactoryName = chandle.getConfig("g4c.dc000.lib.locator.jmsminwon.queue.factory");
    queueName = chandle.getConfig("g4c.dc000.lib.locator.jmsminwon.queue.name");
  }

  public void checkServices() throws Exception {

    JMSMinwonLocator locator = JMSMinwonLocator.getInstance();
    QueueConnectionFactory factory = locator.getQueueConnectionFactory(queueConnectionFactoryName);
    // Opening a real connection checks that the factory can reach its provider, not only that it
    // was found.
    QueueConnection connection = factory.createQueueConnection();

    connection.close();

  }

  public void followError(Exception exc) {

  }

}
