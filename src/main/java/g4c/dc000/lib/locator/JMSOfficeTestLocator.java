package g4c.dc000.lib.locator;

/**
 * Eager singleton like JMSLocator, with a cache of its own.
 */
public class JMSOfficeTestLocator extends JMSLocator {

  private static JMSOfficeTestLocator me;

  static {

    try {

      me = new JMSOfficeTestLocator();

    } catch (ServiceLocatorException se) {

      se.printStackTrace();

    }

  }

  private JMSOfficeTestLocator() throws ServiceLocatorException {

    super();

  }

  public static JMSOfficeTestLocator getInstance() {

    return me;

  }

}
