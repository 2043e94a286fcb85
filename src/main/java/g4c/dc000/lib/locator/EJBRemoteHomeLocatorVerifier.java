/*
 * Checks the remote EJB home locator on a fixed period: construction starts an AlarmClock thread
 * that calls alarmRinging immediately and then once per period, and an exception from the check
 * makes it clear the locator's cache and then call followError.
 */
package g4c.dc000.lib.locator;

public class EJBRemoteHomeLocatorVerifier implements WaitingAlarm {

  private EJBRemoteHomeLocator locator = EJBRemoteHomeLocator.getInstance();
  private AlarmClock myAlarmClock;
  private long serverVerifierPeriod;
  private ServiceVerifiable appSpecificServiceVerifiable;

  public EJBRemoteHomeLocatorVerifier(int serverVerifierPeriodMinutes, ServiceVerifiable appSpecificServiceVerifiable) {
    // For example, 2 minutes gives 120000 ms; the int product is exact only up to 35791 minutes.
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
