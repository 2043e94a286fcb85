/*
 * Checks services on a fixed period for the local EJB home locator: the constructor starts an
 * AlarmClock that calls alarmRinging at once and then once per period, and a failed check clears
 * the locator's cache before followError sees the exception.
 */
package g4c.dc000.lib.locator;

public class EJBLocalHomeLocatorVerifier implements WaitingAlarm {

  private EJBLocalHomeLocator locator = EJBLocalHomeLocator.getInstance();
  private AlarmClock myAlarmClock;
  private long serverVerifierPeriod;
  private ServiceVerifiable appSpecificServiceVerifiable;

  public EJBLocalHomeLocatorVerifier(int serverVerifierPeriodMinutes, ServiceVerifiable appSpecificServiceVerifiable) {
    // For example, 5 minutes gives 300000 ms; the product is computed as int, so it is exact only
    // up to 35791 minutes.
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
