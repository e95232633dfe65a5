/*
 * Holds one alert definition: the product, suffix and version strings that identify it, a tag, and
 * a Vector of KEGC_AlertField entries counted in index. Fields are appended through the addField
 * overloads, equality looks only at the three identifying strings, and toString prints every
 * property followed by one line per field.
 */
import java.util.Enumeration;
import java.util.Vector;

public class KEGC_AlertDefinition {

  /**
   * offset is a String that no code in this class assigns, so toString prints null for it unless
   * it is set from elsewhere in the package.
   */
  String product, suffix, filetype, version, offset, tag;
  Vector fields;
  int index;

  public KEGC_AlertDefinition() {
    this("","","");
  }

  public KEGC_AlertDefinition(String product, String suffix, String version) {
      this.product = product;
      this.suffix = suffix;
      this.version = version;
      this.tag = "";
      fields = new Vector(5);
      index = 0;
  }

  public void addField() {
      // Appends a placeholder field with empty strings and offset -1, and increments index like
      // the other overloads.
      addField("","",-1,"");
  }

  public void addField(KEGC_AlertField field) {
      fields.addElement(field);
      index++;
  }

  public void addField(String name, String type, int offset, String convertTime ) {
      fields.addElement(new KEGC_AlertField(name,type,offset,convertTime));
      index++;
  }

  /**
   * Only product, suffix and version are compared; tag, offset and fields are ignored. This takes
   * a KEGC_AlertDefinition parameter, so it overloads rather than overrides Object.equals. A null
   * string in defn throws NullPointerException.
   */
  public boolean equals(KEGC_AlertDefinition defn) {
      if (defn.product.equals(this.product) &&
         (defn.suffix.equals(this.suffix)) &&
         (defn.version.equals(this.version)))
          return true;
      return false;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer(512);
    buffer.append("Product:").append(product).append("\n");
    buffer.append("Suffix:").append(suffix).append("\n");
    buffer.append("Version:").append(version).append("\n");
    buffer.append("Version Offset:").append(offset).append("\n");
    buffer.append("Tag:").append(tag).append("\n");
    buffer.append("Fields:").append(index).append("\n");
      Enumeration e;
      KEGC_AlertField field;
      e = fields.elements();
      while (e.hasMoreElements()) {
          field = (KEGC_AlertField)(e.nextElement());
          buffer.append("Field:");buffer.append(field.name);
          buffer.append(" type:");buffer.append(field.type);
          buffer.append(" offset:");buffer.append(String.valueOf(field.offset));
          buffer.append(" convertTime:");buffer.append(field.convertTime);
          buffer.append("\n");
      }
      return buffer.toString();
  }

}
