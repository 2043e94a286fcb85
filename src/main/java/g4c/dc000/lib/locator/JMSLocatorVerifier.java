/*
 * Checks JMSLocator on a fixed period: the constructor starts an AlarmClock that calls
 * alarmRinging at once and then each period, and a failed checkServices clears the locator's cache
 * before followError gets the exception.
 */
package g4c.dc000.lib.locator;

public class JMSLocatorVerifier implements WaitingAlarm {

  private JMSLocator locator = JMSLocator.getInstance();
  private AlarmClock myAlarmClock;
  private long serverVerifierPeriod;
  private ServiceVerifiable appSpecificServiceVerifiable;

  public JMSLocatorVerifier(int serverVerifierPeriodMinutes, ServiceVerifiable appSpecificServiceVerifiable) {
    // For example, 10 minutes gives 600000 ms; the int product is exact only up to 35791 minutes.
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
