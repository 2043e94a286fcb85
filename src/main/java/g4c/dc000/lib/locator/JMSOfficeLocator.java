package g4c.dc000.lib.locator;

/**
 * Eager singleton like JMSLocator, with a cache of its own.
 */
public class JMSOfficeLocator extends JMSLocator {

  private static JMSOfficeLocator me;

  static {

    try {

      me = new JMSOfficeLocator();

    } catch (ServiceLocatorException se) {

      se.printStackTrace();

    }

  }

  private JMSOfficeLocator() throws ServiceLocatorException {

    super();

  }

  public static JMSOfficeLocator getInstance() {

    return me;

  }

}
