/**
   Warning: an exception or average interval is missing (settings dialog).
*/

class KEGC_ExceptionAndAverageWarning extends KEGC_Warning
{
  public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_ExceptionAndAverageWarning.java,v 1.1 2026/12/10 devuser Exp $";
  public static String MAINT = "@(#) KEG350";

  public KEGC_ExceptionAndAverageWarning(KEGC_Client parent)
  {
    super(parent, "CEW");
  }
}
