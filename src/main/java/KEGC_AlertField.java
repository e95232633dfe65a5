import java.util.Enumeration;
import java.util.Vector;

/**
 * A KEG Alert field consisting of a name, type, and default value,
 * and associated choices.
 */

public class KEGC_AlertField {

  public static String ID=
        "$Id: KEGC_AlertField.java,v 1.1.1.1 2004/09/03 16:35:23 asmith Exp $";

  public static String MAINT=
	"";

 /**
  * The name of the field used in the message data directory
  */
  public String name;
 /**
  * The type of the field.
  */
  public Class type;
 /**
  * The offset into the alert file where the field information can be found.
  */
  public int offset;

 /**
  * The format of the date fields.
  */
  public String convertTime;

 /**
  * The default value of the field
  */
  public Object value;

 /**
  * All the value choices available for this field
  */
  public Vector choices;
 /**
  * How many value choices there are.
  */
  public int count;

 /**
  * Creates an empty field with no choices
  */
  public KEGC_AlertField() {
    // Starts with room for 3 choices; the Vector grows as needed.
    choices = new Vector(3);
  }

 /**
  * Creates a field with the specified name, type, offset and time format.
  */
  public KEGC_AlertField(String name, String type, int offset, String convertTime) {
    this.name = name;
    try {
      // An unknown class name is only reported, so type stays null, which toString prints as null.
      this.type = Class.forName(type);
    } catch (ClassNotFoundException c) {
	System.out.println("Invalid type specification");
    }
    this.offset = offset;
    this.convertTime= convertTime;
    choices = new Vector(3);
  }

  /**
   * count matches choices.size() only while choices are added through this method.
   */
  public void addChoice (KEGC_AlertChoice choice) {
    choices.addElement(choice);
    count++;
  }

  public String getConvertTime()   {  return convertTime; }
  public String getName()          {   return name; }
  public int    getOffset()        {   return offset; }
  public Class  getType()         {   return type; }

  public void setConvertTime(String  convertTime)  {  this.convertTime = convertTime; }
  public void setName(String        name)   {  this.name = name; }
  public void setOffset(int         offset) {  this.offset = offset; }
  public void setType(Class         type)   {  this.type = type; }


  /**
   * Lists the field's attributes on one line, then each choice on its own line.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(512);
    buffer.append("Field name:").append(name);
    buffer.append(" Type=").append(type == null ? null : type.getName());
    buffer.append(" Offset=").append(offset);
    buffer.append(" ConvertTime=").append(convertTime).append("\n");
                Enumeration e = choices.elements();
                while (e.hasMoreElements()) {
                    buffer.append(((KEGC_AlertChoice)e.nextElement()).toString());
                    buffer.append("\n");
                };
    return buffer.toString();
   }
}
