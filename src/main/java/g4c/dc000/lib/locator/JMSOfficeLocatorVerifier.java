/*
 * Checks JMSOfficeLocator on a fixed period: the constructor starts an AlarmClock that calls
 * alarmRinging at once and then each period, and any exception from checkServices clears the
 * locator's cache before followError receives it.
 */
package g4c.dc000.lib.locator;

public class JMSOfficeLocatorVerifier implements WaitingAlarm {

  private JMSOfficeLocator locator = JMSOfficeLocator.getInstance();
  private AlarmClock myAlarmClock;
  private long serverVerifierPeriod;
  private ServiceVerifiable appSpecificServiceVerifiable;

  public JMSOfficeLocatorVerifier(int serverVerifierPeriodMinutes, ServiceVerifiable appSpecificServiceVerifiable) {
    // For example, 3 minutes gives 180000 ms; the int product is exact only up to 35791 minutes.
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
