package com.rallanix.art.common;

/**
 * The KEG_Translate class provides methods that can encode and decode a 
 * String in a manner that is safe for passing as a URL parameter or for 
 * passing as EBA source code.
 * <p>
 * URL encoding replaces the characters '%', ':', '^' and ' ' (space) with
 * "%" followed by their two-digit hex code.
 * <p>
 * EBA encoding occurs by replacing all occurences of a set of characters with
 * special EBA characters that are safe for passing as source code.
 */
public class KEG_Translate
{
	public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_Translate.java,v 1.1.1.1 2004/09/03 16:36:41 devuser Exp $ ";
	public static String MAINT = "@(#) 1-35YFB, 862.007";

	public static final char C_EQU = '=';         // equals sign (standard)
	public static final char S_EQU = 0x10;        // equals sign (special)
	public static final char C_COLON = ':';       // colon (standard)
	public static final char S_COLON = 0x11;      // colon (special)
	public static final char C_SPACE = ' ';       // space (standard)
	public static final char S_SPACE = 0x12;      // space (special)
	public static final char C_BSLASH = '\\';     // backslash (standard)
	public static final char S_BSLASH = 0x13;     // backslash (special)
    public static final char C_PERCENT = '%';     // percent sign (standard)
    public static final char C_CARET   = '^';     // caret (standard)
    private static final String URL_PERCENT = "%25";
    private static final String URL_SPACE = "%20";
    private static final String URL_CARET   = "%5E";
    private static final String URL_COLON   = "%3A";
    
  // Static methods only.
  private KEG_Translate() {
    super();
  }


  /**
   * URL decodes a String.  The sequences "%25", "%20", "%3A" and "%5E" are
   * turned back into '%', ' ', ':' and '^'; all other characters are copied
   * unchanged.
   * @param  s String for URL decoding
   * @return String with the URL decoded representation of the given String.
   */
  public static String URLdecode (String s) {
    StringBuffer  buf = new StringBuffer (s.length ());
    char[]        ca = s.toCharArray ();
    int           i = 0;


    while ( i < ca.length ) {
      if (ca[i] == C_PERCENT && i + 3 <= ca.length){
        if (new String(ca, i, 3).equals(URL_PERCENT)){
           buf.append (C_PERCENT);
           i += 3;
        }else if (new String(ca, i, 3).equals(URL_SPACE)){
           buf.append (C_SPACE);
           i += 3;
        }else if (new String(ca, i, 3).equals(URL_COLON)){
           buf.append (C_COLON);
           i += 3;
        }else if (new String(ca, i, 3).equals(URL_CARET)){
           buf.append (C_CARET);
           i += 3;
        } else {
           buf.append (ca[i++]);
        }
      } else {
        buf.append (ca[i++]);
      }
    }

    return buf.toString ();
  }


  /**
   * Retrieves the URL encoded representation of the given String.
   * Only the characters '%', ':', '^' and ' ' (space) are translated;
   * all other characters are copied unchanged.
   * @param unescapedUrl String for URL encoding
   * @return String with the URL encoded representation of the given String.
   */
  public static String URLencode (String unescapedUrl) {
    StringBuffer  buf = new StringBuffer (unescapedUrl.length () + 64);
    char[]        ca = unescapedUrl.toCharArray ();

    for (int i = 0; i < ca.length ; ++i) {
      if (ca[i] == C_PERCENT) {
       buf.append (URL_PERCENT);
      } else if(ca[i] == C_COLON) {
       buf.append (URL_COLON);
      } else if(ca[i] == C_CARET) {
       buf.append (URL_CARET);
      } else if(ca[i] == C_SPACE) {
       buf.append (URL_SPACE);
      } else {
       buf.append (ca[i]);
      }
    }

    return buf.toString ();
  }


  /**
   * Decodes the EBA representation of the given string.  This will return
   * a string that contains all special EBA characters back to their
   * standard characters.
   * @param  s String for EBA decoding
   * @return String with the EBA decoded representation of the given String.
   */
  public static String decode (String s) {
    return s.replace (S_EQU, C_EQU)
         .replace (S_COLON, C_COLON)
         .replace (S_SPACE, C_SPACE)
         .replace (S_BSLASH, C_BSLASH);
  }


  /**
   * Retrieves the EBA encoded representation of the given String.
   * @param s String for the EBA encoding
   * @return String with EBA encoded representation of the given String.
   */
  public static String encode (String s) {
    return s.replace (C_EQU, S_EQU)
         .replace (C_COLON, S_COLON)
         .replace (C_SPACE, S_SPACE)
         .replace (C_BSLASH, S_BSLASH);
  }

}
