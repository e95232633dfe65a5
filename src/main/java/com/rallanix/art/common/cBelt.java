/*
 * Validates licence keys and keeps the result of the last check in its fields, which the getters
 * then report. A full key is at least 60 characters, read as three 20-character segments. The
 * second and third segments must each hash to zero. Eight characters from fixed positions in the
 * second segment give a yyyyMMdd date, and eight from the third give the client limit. The
 * 20-character variants check a single segment. getLastMessage turns the numeric status left by
 * the last check into text.
 */
package com.rallanix.art.common;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * Decode and validate Belt key
 *
 */
public class cBelt 
{
  public static final String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/cBelt.java,v 1.3 2004/12/08 02:25:10 jdoe Exp $";
  public static final String MAINT = "@(#) KEG350";

  final static int KEY_HEAD_LEN = 4;
  final static int CHK_DATE_NUM = 8;
  final static int CUST_NUM_LEN = 8;
  final static int PRO_CODE_LEN = 8;
  final static int KEY_ENC_LAST = 17;
  final static int GEN_KEY_LEN = 20;
  final static int FULL_KEY_LEN = GEN_KEY_LEN*3;
  /**
   * Character positions inside one 20-character segment that get8Chars reads in this order; the
   * highest is 15, so a segment needs at least 16 characters.
   */
  final static int chk_date[] = {1,12,7,15,6,13,11,3};
  final static int KEY_OFFSET = GEN_KEY_LEN;
  final static int PRO_KEY_LEN = GEN_KEY_LEN * 2;
  final static int CLIENT_OFFSET = PRO_KEY_LEN;
  
  /**
   * Status code read by getLastMessage: 0 valid, 1 invalid, 2 file problem, 4 wrong 20-char
   * length, 5 hashes matched but the date has passed.
   */
  private int validKey = 1;
  private int daysLeft = 0;
  private int clientLimit = 0;
  private String softLevel = "";
  private String fullKey = "";
  private boolean isKeyValid = false;

  /**
   *
   *
   *  Read input from File as a stream
   */
  public cBelt(File infile) 
  {
    super();
    try
    {
      RandomAccessFile in = new RandomAccessFile (infile, "r");
      // An empty file makes readLine return null, so validateKey throws and the catch below
      // records status 2.
      fullKey = in.readLine();
      validateKey(fullKey);
    }
    catch (Exception e)
    {
      isKeyValid = false;
      validKey = 2;
    }
  }


  /**
   *
   *
   *  Validate the given key
   */
  public cBelt(String instr) 
  {
    super();
    validateKey(instr);
  }


  /**
   *
   *
   *  Default constructor
   */
  public cBelt() 
  {
    super();
  }


  /**
   *
   *
   * Method to compute the days left until the date in belt
   *
   */
  private int daysleft(String chk_date) 
  {
    int days, year, month, day, yearchk, monthchk, daychk;
    Date today = new Date();
    String strDate = (new SimpleDateFormat("yyyyMMdd")).format(today);

    // The deprecated Date constructor takes the year minus 1900 and a zero-based month, hence the
    // offsets.
    year    = Integer.parseInt(chk_date.substring(0,4)) - 1900;
    month   = Integer.parseInt(chk_date.substring(4,6)) - 1;
    day     = Integer.parseInt(chk_date.substring(6,8));

    yearchk  = Integer.parseInt(strDate.substring(0,4)) - 1900;  
    monthchk = Integer.parseInt(strDate.substring(4,6)) - 1;  
    daychk   = Integer.parseInt(strDate.substring(6,8));  

    // Both dates use 23:59:59 so the difference is whole days; a check date one day after today
    // gives 1, and today itself gives 0.
    Date track_dt = new Date(year, month, day, 23, 59, 59);
    Date today_dt = new Date(yearchk, monthchk, daychk, 23, 59, 59);

    // Milliseconds are divided down to days, and the int cast truncates toward zero.
    days = (int)((track_dt.getTime() - today_dt.getTime())/86400/1000);
    return days;
    
  }


  /**
   *
   *
   * Get the 8 characters at the check positions
   *
   */
  private String get8Chars(String chk_key) 
  {
    String found = "";
    for (int i=0;i<8;i++)
      found = found + chk_key.charAt(chk_date[i]);
    
    return found;
    
  }


  /**
   *
   *
   * get client limit
   *
   */
  public int getClientLimit() 
  {
    return clientLimit;
    
  }


  /**
   *
   *
   * get days left
   *
   */
  public int getDaysLeft() 
  {
    return daysLeft;
    
  }


  /**
   *
   *
   * get full key
   *
   */
  public String getFullKey() 
  {
    return fullKey;
    
  }


  /**
   *
   *
   * get key valid
   *
   */
  public boolean getIsKeyValid() 
  {
    return isKeyValid;
    
  }


  /**
   *
   *
   * get last message returned by validation
   *
   */
  public String getLastMessage() 
  {
    String retMsg = "";

    switch (validKey)
    {
      case 0:
        retMsg = "Valid Key"; break;
      case 1:
        retMsg = "Invalid Key"; break;
      case 2:
        retMsg = "License Key file not found"; break;
      case 3:
        retMsg = "Invalid Key Length"; break;
      case 4:
        retMsg = "License Key not 20 characters"; break;
      case 5:
        retMsg = "Valid Hash but date expired"; break;
      default:
        retMsg = "Unreferenced Key Error"; break;
    }
    return retMsg;

  }


  /**
   *
   *
   * get software level
   *
   */
  public String getSoftLevel() 
  {

    return softLevel;
    
  }


  /**
   *
   *
   * getSoftwareLevel
   *
   */
  private String getSoftwareLevel(String s) 
  {
    String found = "";
    found = found + s.charAt(4);

    return found;
  }



  /**
   *
   *
   * get last valid key
   *
   */
  public int getValidKey() 
  {
    return validKey;
    
  }


  /**
   *
   *
   *
   * Method to hash passed string. 
   * Returns zero if valid
   */
  private int hash_funcP(String instring) 
  {
    int hashcode = 0;
      int chk_End_Of_Key = 99;
      // XORs the digit value (char minus '0') of the first 18 characters, indices 0 to 17; for
      // example '1','3','2' gives 1^3=2, then 2^2=0.
      for (int i=0;i<KEY_ENC_LAST+1;i++) 
        hashcode ^= instring.charAt(i) - '0';
    // Keeps only the low 7 bits, so a segment passes only when the XOR's low 7 bits are all zero.
    hashcode = hashcode & 127;
    return hashcode;
  }



  /**
   *
   *
   *  Validate 20 chars.
   */
  public boolean validate20Chars(String fullKey) 
  {
    String fileChk_Part1  = "";
    int chk_End_Of_Key = 1;
    daysLeft = 0;
    clientLimit = 0;
    validKey = 1;
    isKeyValid = false;
    
    if (fullKey.length() != GEN_KEY_LEN)
    {
      validKey = 4;
      isKeyValid = false;
      return isKeyValid;
    }

    // Only the 7-bit hash is checked here, so the check characters are not parsed and daysLeft and
    // clientLimit stay 0.
    if (hash_funcP(fullKey) == 0)
    {
      isKeyValid = true;
      validKey = 0;
    }
    
    return isKeyValid;
  }


  /**
   *
   *
   *  Validate 20 chars with client limit encoded within the characters
   */
  public boolean validate20CharsWithClientLimit(String fullKey) 
  {
    String fileChk_Part1  = "";
    int chk_End_Of_Key = 1;
    daysLeft = 0;
    clientLimit = 0;
    validKey = 1;
    isKeyValid = false;

    if (fullKey.length() != GEN_KEY_LEN)
    {
      validKey = 4;
      return isKeyValid;
    }
    
    if (hash_funcP(fullKey) == 0)
    {
      isKeyValid = true;
      validKey = 0;
      // Check characters that are not digits make parseInt throw NumberFormatException, which this
      // method does not catch.
      clientLimit = Integer.parseInt(get8Chars(fullKey));
    }
    
    return isKeyValid;
  }


  /**
   *
   *
   *  Validate 20 chars. Note that this method builds
   *  a full key string from the given 
   *  partial key and hands it off to "validateKey".
   */
  public boolean validate20CharsWithDate(String fullKey) 
  {
    String fileChk_Part1  = "";
    int chk_End_Of_Key = 1;

    if (fullKey.length() != GEN_KEY_LEN)
    {
      daysLeft = 0;
      clientLimit = 0;
      validKey = 4;
      isKeyValid = false;
      return isKeyValid;
    }
    
    // Repeating the segment three times makes it the second and third segments of a full key, so
    // it supplies both the date and the client limit.
    validateKey(fullKey + fullKey + fullKey);
    
    // The client limit parsed by validateKey is discarded, because this form carries only a date.
    clientLimit = 0;
    return isKeyValid;
  }


  /**
   *
   *
   *  Validate key with date return (true or false)
   */
  public boolean validateKey(String fullKey) 
  {
    String levelChkPart  = "";
    String clientLevelPart  = "";
    String callingLevel  = "";
    String clientCkPart = "";
    int levelHash = 0;
    int clientHash = 0;
    daysLeft = 0;
    clientLimit = 0;
    validKey = 1;
    isKeyValid = false;
    
    // A short key leaves status 1 and does not replace the stored fullKey; characters past the
    // 60th are ignored.
    if (fullKey.length() < FULL_KEY_LEN)
      return isKeyValid;
    
    this.fullKey = fullKey;

    // The first 20 characters are never examined; only the second and third segments are hashed.
    levelChkPart = this.fullKey.substring(KEY_OFFSET, CLIENT_OFFSET);
    clientCkPart = this.fullKey.substring(CLIENT_OFFSET, CLIENT_OFFSET + GEN_KEY_LEN);

    levelHash = hash_funcP(levelChkPart);
    clientHash = hash_funcP(clientCkPart);

    if (levelHash == 0 && clientHash == 0)
    {
      daysLeft = daysleft(get8Chars(levelChkPart));
      clientLimit = Integer.parseInt(get8Chars(clientCkPart));
      // softLevel is not reset at the start of this method, so a failed check keeps the value from
      // an earlier successful one.
      softLevel = getSoftwareLevel(levelChkPart);
      // Zero or fewer days left (a date of today or earlier) gives status 5 even though both
      // hashes matched.
      if (daysLeft > 0)
      {
        validKey = 0;
        isKeyValid = true;
      }
      else
        validKey = 5;
    }

    return isKeyValid;
    
  }


  /**
   *
   *
   * Method to append a message line to a file
   *
   */
  public void writeMsg(File outfile, String msg) 
  {
    try
    {
      RandomAccessFile out = new RandomAccessFile(outfile, "rw");
      // Seeking to the current length makes the write append to existing content.
      out.seek(out.length());
      // writeBytes writes only the low byte of each char.
      out.writeBytes(msg + "\r\n");
      out.close();
    }
    catch (Exception e)
    {
      System.out.println(e.toString());
    }
  }
}
