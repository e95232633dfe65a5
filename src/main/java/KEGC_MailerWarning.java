/**
   Warning: an e-Mail setting is missing (settings dialog).
*/

class KEGC_MailerWarning extends KEGC_Warning
{
  public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_MailerWarning.java,v 1.1 2026/12/10 devuser Exp $";
  public static String MAINT = "@(#) KEG350";

  public KEGC_MailerWarning(KEGC_Client parent)
  {
    super(parent, "CMW");
  }
}
