/*
 * Holds one alert record: a version defaulting to "*", a tag, an integer offset, a generic flag,
 * and a Vector of KEGC_AlertField entries counted in count. setLegacy stores the inverse of its
 * argument in generic. toString prints the flag, version and tag, then one line per field.
 */
import java.util.Enumeration;
import java.util.Vector;

/**
 * An Alert_Record has a version number, a tag, and 0..n alert
 * fields.
 */

public class KEGC_AlertRecord {

  public boolean generic = false;
    public String version = "*";
    public int offset;
    public String tag = "";
    public Vector alert_fields;
    public int count;

  public KEGC_AlertRecord() {
    alert_fields = new Vector(4);
    count = 0;
  }

  public void addField(KEGC_AlertField field) {
    alert_fields.addElement(field);
    count++;
  }

  public int getCount() {return count;}

  public int getOffset() { return offset;}

  public String getTag() { return tag;}

  public String getVersion() { return version;}

  public boolean isGeneric() { return generic;}

  public void setGeneric(boolean generic) {this.generic = generic;}

  /**
   * Legacy and generic are two views of the same flag: setLegacy(true) leaves generic false.
   */
  public void setLegacy(boolean legacy) {this.generic = (!legacy);}

  public void setOffset(int offset) { this.offset = offset;}

  /**
   * Parses a decimal string, so "12" sets offset to 12. On a value like "abc", the message is
   * printed and offset keeps its previous value, which is 0 for a new record.
   */
  public void setOffset(String offset) {
    try{
      this.offset = Integer.parseInt(offset);
    } catch (NumberFormatException n) {
      System.out.println("Invalid version offset: ");
    }
  }

  public void setTag(String tag) { this.tag = tag;}

  public void setVersion(String version) { this.version = version;}

  /**
   * The offset is not included in this output.
   */
  public String  toString () {
	StringBuffer buffer = new StringBuffer(512);
    buffer.append("Record: Generic=").append(generic);
    buffer.append(" Version=").append(version);
    buffer.append(" Tag=").append(tag).append("\n");
                Enumeration e = alert_fields.elements();
                while (e.hasMoreElements()) {
                    buffer.append(((KEGC_AlertField)e.nextElement()).toString());
                    buffer.append("\n");
                };
    return buffer.toString();
  }
}
