import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Network information of the client: the hardware address of its interface.
 */
class KEGC_NetInfo {

  public static String ID=
   "@(#) $Header: /aimcvs/root/keg/KEGC_NetInfo.java,v 1.1 2026/12/10 devuser Exp $";

  public static String MAINT=
   "@(#) KEG350";

  private KEGC_Client parent;

  public KEGC_NetInfo(KEGC_Client parent) {
    this.parent = parent;
  }

  /**
   * The hardware address (as 00-11-22-33-44-55) of the interface of the client's address;
   * when that one has none (loopback), of the first interface that has one; null if none.
   */
  public String getPhysicalAddress() {
    try {
      NetworkInterface ni = NetworkInterface.getByInetAddress(parent.getInetAddr());
      byte[] mac = (ni == null) ? null : ni.getHardwareAddress();
      for (Enumeration e = NetworkInterface.getNetworkInterfaces(); mac == null && e.hasMoreElements(); ) {
        mac = ((NetworkInterface) e.nextElement()).getHardwareAddress();
      }
      if (mac == null) {
        return null;
      }
      StringBuffer address = new StringBuffer();
      for (int i = 0; i < mac.length; i++) {
        address.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i]));
      }
      return address.toString();
    } catch (Exception e) {
      parent.putStackTrace(e);
      return null;
    }
  }
}
