package g4c.dc000.lib.locator;

/**
 * Eager singleton like JMSLocator, with a cache of its own.
 */
public class JMSMinwonLocator extends JMSLocator {

  private static JMSMinwonLocator me;

  static {

    try {

      me = new JMSMinwonLocator();

    } catch (ServiceLocatorException se) {

      se.printStackTrace();

    }

  }

  private JMSMinwonLocator() throws ServiceLocatorException {

    super();

  }

  public static JMSMinwonLocator getInstance() {

    return me;

  }

}
