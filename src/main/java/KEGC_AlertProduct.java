/*
 * Represents a product as a name and suffix plus its alert files. addAlertFile appends to the
 * public alert_files Vector and increments count, and toString prints the product header followed
 * by each file's text, which in turn holds its records.
 */
import java.util.Enumeration;
import java.util.Vector;

/**
 * An Alert_Product consists of a product name and suffix, and 0..n alert files
 */
public class KEGC_AlertProduct{

  public String name;
  public String suffix;
  public Vector alert_files;
  public int count;

  public KEGC_AlertProduct() {
    alert_files =  new Vector(3);
    count = 0;
  }

  public void addAlertFile(KEGC_AlertFile f) {
    // count stays equal to alert_files.size() only if files are added through this method.
    count++;
    alert_files.addElement(f);
  }

  public int getFileCount() {return count;}

  public String getName(){return name;}

  public String getSuffix(){return suffix;}

  public void setName(String name){this.name= name;}

  public void setSuffix(String suffix) { this.suffix = suffix;}

  public String  toString() {
	StringBuffer buffer = new StringBuffer(512);
    // No newline follows the name, so name "X" and suffix "y" print as "Product name:XProduct
    // suffix:y" on one line.
    buffer.append("Product name:").append(name);
    buffer.append("Product suffix:").append(suffix).append("\n");
                Enumeration e = alert_files.elements();
                while (e.hasMoreElements()) {
                    buffer.append(((KEGC_AlertFile)e.nextElement()).toString());
                    buffer.append("\n");
                };
    return (buffer.toString());
  }
}
