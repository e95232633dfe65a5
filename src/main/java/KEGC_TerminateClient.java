/**
 * Ends the client after a delay (the -send mode).
 */
class KEGC_TerminateClient extends Thread {

  public static String ID=
   "@(#) $Header: /aimcvs/root/keg/KEGC_TerminateClient.java,v 1.1 2026/12/10 devuser Exp $";

  public static String MAINT=
   "@(#) KEG350";

  private KEGC_Client parent;
  /**
   * Delay in milliseconds, as passed to Thread.sleep.
   */
  private int time;

  public KEGC_TerminateClient(KEGC_Client parent, int time) {
    this.parent = parent;
    this.time = time;
  }

  /**
   * Sleeps, then calls ProcessExit; an interrupt cuts the wait short and is logged, and the exit
   * still happens.
   */
  public void run() {
    try {
      sleep(time);
    } catch (InterruptedException e) {
      parent.putStackTrace(e);
    }
    parent.ProcessExit();
  }
}
