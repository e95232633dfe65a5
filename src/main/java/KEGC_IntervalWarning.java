/**
   Warning: the average interval does not fit the summary send interval (settings dialog).
*/

class KEGC_IntervalWarning extends KEGC_Warning
{
  public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_IntervalWarning.java,v 1.1 2026/12/10 devuser Exp $";
  public static String MAINT = "@(#) KEG350";

  public KEGC_IntervalWarning(KEGC_Client parent)
  {
    super(parent, "CIW");
  }
}
