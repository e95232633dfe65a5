/**
   ETE transactional response data object.
*/
public abstract class KEGC_ETEData
{
  /**
   * Version marker strings; they are public and not final, so any class can reassign them.
   */
  public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_ETEData.java,v 1.1.1.1 2004/09/03 16:35:30 devuser Exp $";
  public static String MAINT = "@(#) 1-LJM9,862.003,862.004";

  ///////////////////////////////////////////////////////////////////////////

  /**
     ETEWatch RTTup<Major>.
  */
  protected String version;
  /**
     Clock time since 01/01/70 (UNIX standard).
  */
  protected long timeSince70;
  protected String application;
  protected String applicationName;
  /**
     ETEWatch RTTup<TIDPID>.
  */
  protected String TIDPID;
  /**
     ETEWatch RTTup<Status>.
  */
  protected String Status;
  /**
     Response time (ms).
  */
  protected long ResponseTime;
  /**
     Browse time (ms).
  */
  protected long BrowseTime;
  /**
     ETEWatch RTTup<BrowseStatus>.
  */
  protected String BrowseStatus;
  /**
     Web page title.
  */
  protected String Title;
  /**
     ETEWatch RTTup<URL>.
  */
  protected String URL;

  /**
     ETEWatch RTTup<IPHostName>.
  */
  protected String ipHostName;
  /**
     ETEWatch RTTup<IPNetworkName>.
  */
  protected String ipNetworkName;
  /**
     ETEWatch RTTup<IPNetworkAddress>.
  */
  protected String ipNetworkAddress;

  /**
     ETEWatch RTTup<TimezoneID>.
  */
  protected String timeZoneID;
  /**
     ETEWatch RTTup<TimezoneOffset>.
  */
  protected String timeZoneOffset;
  /**
     ETEWatch RTTup<FormattedDate>.
  */
  protected String formattedDate;
  /**
     ETEWatch RTTup<FormattedTime>.
  */
  protected String formattedTime;

  /**
     Connect time (ms).
  */
  protected long connectTime;
  /**
     Download time (ms).
  */
  protected long downloadTime;

  /**
     Reserved for expansion.
  */
  protected String reserved;
  /**
     ETEWatch RTTup<ProductName>.
  */
  protected String productName;
  /**
     ETEWatch RTTup<UserID>.
  */
  protected String userID;
  /**
     ETEWatch RTTup<LogonID>.
  */
  protected String LogonID;

  /**
     ETEWatch RTTup<ClientPerformanceIndex>.
  */
  protected String clientPerformanceIndex;
  /**
     Reserved for expansion.
  */
  protected String reserved1;
  /**
     ETEWatch RTTup<SubStatus>.
  */
  protected String substatus;

  /**
     Client time (ms).
  */
  protected long clientTime;
  /**
     Network time (ms).
  */
  protected long networkTime;
  /**
     Server time (ms).
  */
  protected long serverTime;

  /**
     ETEWatch RTTup<SessionIdentifier>.
  */
  protected String applicationAttribute;
  /**
     ETEWatch RTTup<UserIdentifier>.
  */
  protected String applicationValue;

  /**
     Load time (ms).
  */
  protected long loadTime;
  /**
     Resolution time (ms).
  */
  protected long resolveTime;

  /**
     ETEWatch RTTup<Platform>.
  */
  protected String platform;
  /**
     ETEWatch RTTup<AppCPU>.
  */
  protected String appCPU;
  /**
     ETEWatch RTTup<CandleID>.
  */
  protected String candleID;
  /**
     ETEWatch RTTup<AppVersion>.
  */
  protected String appVersion;

  /**
     Verification time (ms).
  */
  protected long verificationTime;
  /**
     Server transfer time (ms).
  */
  protected long serviceTime;
  /**
     Total server time (ms).
  */
  protected long totalServerTime;

  /**
     ETEWatch RTTup<Referer>.
  */
  protected String referer;
  /**
     ETEWatch RTTup<ServerSoftware>.
  */
  protected String serverSoftware;

  /**
     Time logged into ETE Warehouse.
  */
  protected String loggedTime;
  /**
     Unique session id.
  */
  protected String sessionID;
  /**
     ETEWatch RTTup<Sub-Status>.
  */
  protected String subStatus;
  /**
     ETEWatch RTTup<AT2>.
  */
  protected String customField1;
  /**
     ETEWatch RTTup<CustomField2>.
  */
  protected String customField2;
  /**
     ETEWatch RTTup<CustomField3>.
  */
  protected String customField3;
  /**
     ETEWatch RTTup<Reserved_01>.
  */
  protected String reservedField1;
  /**
     ETEWatch RTTup<Reserved_02>.
  */
  protected String reservedField2;
  /**
     Session id.
  */
  protected String customSessionField1;

  /**
     Parsed data valid.
  */
  protected boolean valid = true;

  /**
     Transaction status descriptions.
  */
  final static String[] TRANSACTIONSTATUS =
  {
    "Unknown",
    "Paused",
    "Interrupted",
    "Continued",
    "Stopped",
    "Minimized",
    "FTPed",
    "FTPcancelled",
    "ScreenSave",
    "Complete",
    "FTPing",
    "Active",
    "Failed"
  };

  ///////////////////////////////////////////////////////////////////////////

  /**
     Returns the name of the application.

     @return name of the application (or ALL)
  */
  public String getApplication()
  {
    // Returns applicationName, not the application field, which this class never reads.
    return applicationName;
  }

  /**
     Returns the response time for the transaction.

     @return response time for the test
  */
  public int getResponseTime()
  {
    // The narrowing cast keeps only the low 32 bits, so values over Integer.MAX_VALUE ms (about
    // 24.8 days) wrap; 2147483648 comes back as -2147483648.
    return (int)ResponseTime;
  }

  /**
     Returns the transaction status.

     @return Text version of the transaction status
  */
  public String getStatus()
  {
    try
    {
      // Status is parsed as a decimal index into TRANSACTIONSTATUS, so the array order is the code
      // mapping: "9" gives "Complete" and "12" gives "Failed". Null, blank, padded or non-numeric
      // text throws NumberFormatException, and a negative value or one above 12 goes out of
      // bounds; both fall through to "Unknown".
      return TRANSACTIONSTATUS[new Integer(Status).intValue()];
    }
    catch (NumberFormatException exceptionNumberFormat)
    {
    }
    catch (ArrayIndexOutOfBoundsException exceptionIndex)
    {
    }

    // This is the same text as code 0, so callers cannot tell an unparsable code from a real code
    // 0; getStatusCode gives the raw value.
    return "Unknown";
  }
  /**
   * Returns the raw status text unchecked; it may be null or outside the table range.
   */
  public String getStatusCode()
  {
    return Status;
  }

  /**
     Returns the web page title for the transaction.

     @return web page title
  */
  public String getTitle()
  {
    return Title;
  }
  /**
     Returns the URL for the transaction.

     @return URL for the transaction
  */
  public String getURL()
  {
    return URL;
  }

  ///////////////////////////////////////////////////////////////////////////

  /**
     Returns data as a string formated for Candle ETE Warehouse tables.

     @return data in Candle ETE Warehouse table format
  */
  public abstract String toETEString();

  /**
     Returns data as a string formatted for the ETEWatch data file.

     @return data in ETEWatch data file format
  */
  public abstract String toString();

  /**
     Parsed data valid flag.

     @return true if data is valid
  */
  public boolean valid()
  {
    // Starts true and only a subclass can clear it, so an object whose parser never sets it
    // reports valid.
    return valid;
  }

  ///////////////////////////////////////////////////////////////////////////
}
