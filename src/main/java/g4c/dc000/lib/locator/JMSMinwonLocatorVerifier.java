/*
 * Checks JMSMinwonLocator on a fixed period: construction starts an AlarmClock that calls
 * alarmRinging at once and then each period, and any exception from checkServices clears that
 * locator's cache and is passed to followError.
 */
package g4c.dc000.lib.locator;

public class JMSMinwonLocatorVerifier implements WaitingAlarm {

  private JMSMinwonLocator locator = JMSMinwonLocator.getInstance();
  private AlarmClock myAlarmClock;
  private long serverVerifierPeriod;
  private ServiceVerifiable appSpecificServiceVerifiable;

  public JMSMinwonLocatorVerifier(int serverVerifierPeriodMinutes, ServiceVerifiable appSpecificServiceVerifiable) {
    // For example, 1 minute gives 60000 ms; the product is int, so it stays exact only up to 35791
    // minutes.
    serverVerifierPeriod = serverVerifierPeriodMinutes * 60 * 1000;
    this.appSpecificServiceVerifiable = appSpecificServiceVerifiable;
    startAlarmClock();
  }

  private void startAlarmClock() {
    myAlarmClock = new AlarmClock(this, serverVerifierPeriod);
    myAlarmClock.start();
  }

  public void alarmRinging() {
    try {
      appSpecificServiceVerifiable.checkServices();
    } catch (Exception exc) {
      locator.cleanCache();
      appSpecificServiceVerifiable.followError(exc);
    }
  }

  protected void finalize() throws Throwable {
    myAlarmClock.interrupt();
  }

}
