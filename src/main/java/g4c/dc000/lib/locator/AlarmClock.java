/*
 * Thread that calls alarmRinging at once, then again after each sleep, until interrupted.
 */
package g4c.dc000.lib.locator;

public class AlarmClock extends Thread {

  private long milisecondsPeriod;
  private WaitingAlarm objectWaiting;

  public AlarmClock(WaitingAlarm objWaiting, long milisecondsPeriod) {
    this.objectWaiting = objWaiting;
    this.milisecondsPeriod = milisecondsPeriod;
    this.setPriority(Thread.MIN_PRIORITY);
  }

  public void run() {

    do {

      objectWaiting.alarmRinging();

      try {

        Thread.sleep(milisecondsPeriod);

      } catch (InterruptedException e) {
        // An interrupt during alarmRinging also ends the loop, because the next sleep then throws
        // at once.
        break;
      }

    } while (true);

  }
}
