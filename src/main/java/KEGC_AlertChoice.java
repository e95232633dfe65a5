/**
 * One choice of a field of the alert definitions (kegalert.xml): a name and its value.
 */
public class KEGC_AlertChoice {

  public static String ID=
   "@(#) $Header: /aimcvs/root/keg/KEGC_AlertChoice.java,v 1.1 2026/12/10 devuser Exp $";

  public static String MAINT=
   "@(#) KEG350";

  public String name;

  public String value;

  public void setName(String name)   {  this.name = name; }
  public void setValue(String value) {  this.value = value; }

  public String toString() {
    return "Choice name:" + name + " Value=" + value;
  }
}
