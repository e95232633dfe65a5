import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Splits a '^' delimited record of a data file into its fields as
 * StringTokenizer does, but also returns the empty fields, so that the
 * fields after an empty one keep their places.
 */
public class KEGC_FieldTokenizer extends StringTokenizer {

  public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_FieldTokenizer.java,v 1.1 2026/12/11 devuser Exp $";
  public static String MAINT = "@(#) KEG350";

  private String[] fields;
  private int next = 0;

  public KEGC_FieldTokenizer(String record) {
    super("");
    // The limit -1 keeps trailing empty fields, so "a^^b^" gives four fields ("a", "", "b", ""),
    // not three.
    fields = record.split("\\^", -1);
  }

  public boolean hasMoreTokens() {
    return next < fields.length;
  }

  public String nextToken() {
    if (next >= fields.length) {
      throw new NoSuchElementException();
    }
    return fields[next++];
  }

  public int countTokens() {
    return fields.length - next;
  }
}
