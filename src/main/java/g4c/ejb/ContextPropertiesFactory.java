package g4c.ejb;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import java.util.Enumeration;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * The JNDI environment of the EJB server and of the office EJB server, read from the
 * ("EJBServer", "context") and ("EJBServer", "officecontext") configurations: every
 * <code>java.naming.*</code> entry of the file.
 */
public class ContextPropertiesFactory {

	public ContextPropertiesFactory() {
	}

	public Properties getInitialContextProperties() {
		return getProperties("context");
	}

	public Properties getOfficeInitialContextProperties() throws NamingException {
		return getProperties("officecontext");
	}

	private Properties getProperties(String name) {
		ConfigHandler config = ConfigManager.getInstance().getConfigHandler("EJBServer", name);
		Properties prop = new Properties();
		for (Enumeration e = config.getEntry(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith("java.naming.")) {
				prop.put(key, config.getConfig(key));
			}
		}
		return prop;
	}
}
