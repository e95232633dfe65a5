/**
   Warning: the TCP/IP server list is empty (settings dialog).
*/

class KEGC_ServerWarning extends KEGC_Warning
{
  public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_ServerWarning.java,v 1.1 2026/12/10 devuser Exp $";
  public static String MAINT = "@(#) KEG350";

  public KEGC_ServerWarning(KEGC_Client parent)
  {
    super(parent, "CSW");
  }
}
