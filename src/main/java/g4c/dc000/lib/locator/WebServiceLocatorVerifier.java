/*
 * Runs the given ServiceVerifiable's check each time the AlarmClock rings, using a period given in
 * minutes. The clock starts from the constructor. When the check throws, it prints the trace,
 * clears the shared WebServiceLocator cache, then passes the exception to followError.
 */
package g4c.dc000.lib.locator;

public class WebServiceLocatorVerifier implements WaitingAlarm {

	private WebServiceLocator locator = WebServiceLocator.getInstance();
	private AlarmClock myAlarmClock;
	private long serverVerifierPeriod;
	private ServiceVerifiable appSpecificServiceVerifiable;	

    public WebServiceLocatorVerifier(int serverVerifierPeriodMinutes, 
								     ServiceVerifiable appSpecificServiceVerifiable) {
		// Minutes become milliseconds: 5 gives 300000.
		this.serverVerifierPeriod = serverVerifierPeriodMinutes * 60 * 1000;
		this.appSpecificServiceVerifiable = appSpecificServiceVerifiable;			
		this.startAlarmClock();		
	}
	
	private void startAlarmClock() {

		myAlarmClock = new AlarmClock(this, this.serverVerifierPeriod);
		myAlarmClock.start();
	}	
	
	public void alarmRinging(){
		try {
			this.appSpecificServiceVerifiable.checkServices();
		}catch (Exception exc) {
			exc.printStackTrace();
			//Clean Cache and Reget the objects, and follow upon the exception
			locator.cleanCache();
			this.appSpecificServiceVerifiable.followError(exc);
		}
	}
	
	protected void finalize() throws Throwable {
		myAlarmClock.interrupt();
	}
}
