/**
 * A sleeper class
 * <br>
 * This class runs in it's own thread and does nothing
 * more than put a Sleep(ms) call with a priority of
 * Thread.MIN_PRIORITY
 */

class KEGC_Sleep
    extends Thread {

  private int time;

  public KEGC_Sleep(int t) {
    time = t;
  }

  private KEGC_Client parent = KEGC_Client.sharedInstance();

  public void run() {
    try {

      // Minimum priority means this thread, which only sleeps, yields to everything else.
      setPriority(Thread.MIN_PRIORITY);

      try {
        sleep(time);
      }
      catch (InterruptedException e1) {
        // An interrupt only ends the sleep early; its message is logged in debug mode.
        if (parent.isDebug())
          parent.logText(e1.getMessage());
      }
    }
    catch (Exception e) {
      parent.putStackTrace(e);
    }
  }

}
