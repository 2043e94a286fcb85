package g4c.dc000.lib.locator;

/**
 * WebServiceLocatorVerifier hands itself to an AlarmClock, so each ring runs one service check.
 */
public interface WaitingAlarm {

	/**
	 * called when the alarm goes off
	 */
	public void alarmRinging();
}
