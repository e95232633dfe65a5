import java.util.Vector;

/**
 * Averages the new records of the summary trackers (local.set over the .log files,
 * vldavg.set over the .vld files) into the transaction and application vectors.
 */
class KEGC_ProcessAverage {

  public static String ID=
   "@(#) $Header: /aimcvs/root/keg/KEGC_ProcessAverage.java,v 1.1 2026/12/10 devuser Exp $";

  public static String MAINT=
   "@(#) KEG350";

  public KEGC_ProcessAverage(KEGC_Client parent, Vector tran, Vector app) {
    new KEGC_Average(parent, tran, app, parent.localSet);
    new KEGC_Average(parent, tran, app, parent.vldavgSet);
  }
}
