package g4c.dc000.lib.locator;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

/**
 * Given a set of JMS Info, check whether a JMS Connection can be made 
 * through the configured JMS Connection Factory.
 */
public class JMSOfficeTestVerifiable implements ServiceVerifiable {

	private String queueConnectionFactoryName;
	private String queueName;


	public JMSOfficeTestVerifiable() {
		
		/**
		 * loads information from the JDF config file that contains 
		 * JMS related information
		 */		 
		ConfigHandler chandle = ConfigManager.getInstance().getConfigHandler("JMSSenderOfficeTest","jms");
		// The factory name read here, from the "JMSSenderOfficeTest" entry of the "jms" config, is
		// the one checkServices looks up.
		this.queueConnectionFactoryName = chandle.getConfig("queueConnectionFactoryName");
		this.queueName = chandle.getConfig("queueName");
	}

	/**
	 * check to see if a JMS Connection can be made to its JMS server. 
	 * If any exception thrown, it's not able to find at least one 
	 * of the required jms resources.
	 */
	public void checkServices() throws Exception {
		JMSOfficeTestLocator __locator = JMSOfficeTestLocator.getInstance();	
		
		QueueConnectionFactory __qcfactory = __locator.getQueueConnectionFactory(this.queueConnectionFactoryName);
		// Opening and closing one connection is the whole check. A failed factory lookup or
		// connect propagates as the exception that marks the service as lost.
		QueueConnection __qconnection = __qcfactory.createQueueConnection();
		__qconnection.close();
	}
	/**
	 * called when any JMS Exception happens (presumably following failed 
	 * checkServices). Does nothing here.
	 */
	public void followError(Exception exc) {	
	}
}
