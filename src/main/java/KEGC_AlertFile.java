/*
 * Groups the alert records that share one file suffix. addRecord appends to the public
 * alert_records Vector and increments count, and toString prints the suffix followed by each
 * record's own text.
 */
import java.util.Enumeration;
import java.util.Vector;

/**
 * An alert file has a suffix and 0..n alert records
 */
public class KEGC_AlertFile {

  public String suffix;
  public Vector alert_records;
  /**
   * count equals alert_records.size() only while records are added through addRecord, since the
   * Vector itself is public.
   */
  public int count;

  public KEGC_AlertFile() {
    alert_records = new Vector(3);
    count = 0;
  }

  public void addRecord(KEGC_AlertRecord r){
    alert_records.addElement(r);
    count++;
  }

  public int getRecordCount() {return count;}

  public String getSuffix() {return suffix;}

  public void setSuffix(String suffix) {this.suffix = suffix;}

  public String  toString() {
    StringBuffer buffer = new StringBuffer(512);
    buffer.append("File: Suffix=");
    buffer.append(suffix).append("\n");
                Enumeration e = alert_records.elements();
                while (e.hasMoreElements()) {
                    buffer.append(((KEGC_AlertRecord)e.nextElement()).toString());
                    buffer.append("\n");
                };
    return buffer.toString();
  }
}
