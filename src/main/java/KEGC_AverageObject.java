/*
 * Carries one averaged response record for an application or a transaction and moves it to and
 * from ^ delimited text. The string constructor reads 21 tokens through KEGC_FieldTokenizer, keeps
 * some and discards others, and on any exception empties every field and clears the flag that
 * isValid reports. Interval, count, min, max and total are never read from text; only their
 * setters fill them. toApplication and toTransaction write the fields back out, and the
 * transaction form adds Title and URL after max.
 */
import com.rallanix.art.common.KEG_Date;
import com.rallanix.art.common.KEG_InstanceManager;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Parent;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

/** Holds averaged response data for an application or a transaction
    and converts it to ^ delimited strings.
*/

public class KEGC_AverageObject implements KEG_ResourceTable{

    public static String ID =
	"@(#) $Header: /aimcvs/root/keg/KEGC_AverageObject.java,v 1.1.1.1 2004/09/03 16:35:24 jsmith Exp $";
    public static String MAINT =
        "@(#) 1-11V4E,862.004,862.007";

    /**
     * Taken from KEG_InstanceManager at construction; the parsing constructor uses it to decide
     * whether to log a failure and to print its stack trace.
     */
    private KEG_Parent parent;
    private ResourceBundle res;

    /**
     * Text fields start as empty strings rather than null, so getters and the string writers give
     * "" for anything not yet set.
     */
    private String Application;
    private String ApplicationName;
    private String Title;
    private String URL;
    private String ipHostName;
    private String ipNetworkName;
    private String ipAddress;
    private String timeZoneID;
    private String timeZoneOffset;
    private String formattedDate;
    private String formattedTime;
    private String reserved;

    /**
     * Numeric fields start at zero; the time values come either from setters or from
     * KEG_Date.convertTime in the parsing constructor.
     */
    private long   totalTime;
    private long   responseTime;
    private long   collectTime;
    private long   connectTime;
    private long   downloadTime;
    private long   min;
    private long   max;
    private long   interval;
    private int    count;

    /**
     * Starts true and is set false only in the parsing constructor's catch block, so an object
     * built empty or filled by setters always reports valid.
     */
    private boolean valid = true;

    /** Builds an empty AverageObject.
    */

    public KEGC_AverageObject() {

	parent = KEG_InstanceManager.getContext();
	res = KEG_Resource.localResources;

	// new String() gives an empty string, which is what an unset field shows in toApplication or
	// toTransaction, e.g. "^^" for an empty ApplicationName.
	Application       = new String();
	ApplicationName   = new String();
	Title             = new String();
	URL               = new String();
	responseTime      = 0;
	collectTime       = 0;
	count             = 0;
	min               = 0;
	max               = 0;
	interval          = 0;
	totalTime         = 0;
	ipHostName        = new String();
	ipNetworkName     = new String();
	ipAddress         = new String();
	timeZoneID        = new String();
	timeZoneOffset    = new String();
	formattedDate     = new String();
	formattedTime     = new String();
	connectTime       = 0;
	downloadTime      = 0;
	reserved          = new String();

    }

    /** Builds an AverageObject from a ^ delimited string.
	On a parse error the object is emptied and marked invalid.
    */

    public KEGC_AverageObject (String obj) {  // obj describes a single AverageObject

	parent = KEG_InstanceManager.getContext();
	res = KEG_Resource.localResources;

	valid = true;

	try {

	    // Tokens are read strictly in order. A missing token or an unreadable number throws, and
	    // control jumps straight to the catch block.
	    StringTokenizer  st = new KEGC_FieldTokenizer(obj);

	    // Token 1 is read only to advance the tokenizer. Tokens 5, 6, 8 and 9 below are discarded
	    // the same way, so every later field keeps its fixed position.
	    st.nextToken(); // skipped

	    // Token 2 must be a plain decimal long. A value such as "abc" makes new Long throw
	    // NumberFormatException, which marks the object invalid.
	    collectTime       = new Long(st.nextToken()).longValue();
	    Application       = st.nextToken();
	    ApplicationName   = st.nextToken();
            st.nextToken(); // skipped
            st.nextToken(); // skipped
	    // Token 7 goes through KEG_Date.convertTime instead of Long, unlike collectTime;
	    // connectTime and downloadTime at tokens 20 and 21 are read the same way.
	    responseTime      = KEG_Date.convertTime(st.nextToken());
            st.nextToken(); // skipped
            st.nextToken(); // skipped
	    // Tokens 10 to 22 map one to one onto Title through reserved, so text with fewer fields
	    // fails at the first token that is missing.
	    Title             = st.nextToken();
	    URL               = st.nextToken();
	    ipHostName        = st.nextToken();
	    ipNetworkName     = st.nextToken();
	    ipAddress         = st.nextToken();
	    timeZoneID        = st.nextToken();
	    timeZoneOffset    = st.nextToken();
	    formattedDate     = st.nextToken();
	    formattedTime     = st.nextToken();
	    connectTime       = KEG_Date.convertTime(st.nextToken());
	    downloadTime      = KEG_Date.convertTime(st.nextToken());
	    reserved          = st.nextToken();

	} catch (Exception e) {
	    // Details of the failure are logged only in debug mode; otherwise the only sign is isValid
	    // returning false.
	    if (parent.isDebug()) {
		KEG_Message.put("MSG_CAO001");
		KEG_Message.putLog("MSG_CAO002", e.toString());
		parent.putStackTrace(e);
            }

	    // Fields assigned before the failing token are wiped below, so a half-parsed record never
	    // survives: either every field comes from the text or all are empty.
	    valid         = false;

	    Application       = new String();
	    ApplicationName   = new String();
	    Title             = new String();
	    URL               = new String();
	    responseTime      = 0;
	    collectTime       = 0;
	    count             = 0;
	    min               = 0;
	    max               = 0;
	    interval          = 0;
	    totalTime         = 0;
	    ipHostName        = new String();
	    ipNetworkName     = new String();
	    ipAddress         = new String();
	    timeZoneID        = new String();
	    timeZoneOffset    = new String();
	    formattedDate     = new String();
	    formattedTime     = new String();
	    connectTime       = 0;
	    downloadTime      = 0;
	    reserved          = new String();
	}
    }

    /** compareApplication compares app to the Application.
     */

    public boolean compareApplication (String app) {
	// The comparison is exact and case sensitive; a null app gives false.
	if (Application.equals(app))
	    return true;
	return false;
    }

    /** compareTitle compares title to the Title.
     */

    public boolean compareTitle (String title) {
	if (Title.equals(title))
	    return true;
	return false;
    }

/** Get methods **/

    public String getApplication() {
	return Application;
    }

    public String getApplicationName() {
	return ApplicationName;
    }

    public long getCollectTime() {
	return collectTime;
    }

    public long getConnectTime() {
	return connectTime;
    }

    /**
     * Count, interval, min, max and total stay 0 for an object built from text until a caller sets
     * them.
     */
    public int getCount() {
	return count;
    }

    public long getDownloadTime() {
	return downloadTime;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public String getFormattedTime() {
        return formattedTime;
    }

    public long getInterval() {
	return interval;
    }

    public long getMax() {
	return max;
    }

    public long getMin() {
	return min;
    }

    public String getReserved() {
        return reserved;
    }

   public long getResponseTime() {
	return responseTime;
    }

    public String getTimeZoneID() {
        return timeZoneID;
    }

    public String getTimeZoneOffset() {
        return timeZoneOffset;
    }

   public String getTitle() {
	return Title;
    }

    /**
     * Returns totalTime, the value written as field 5 by both string writers.
     */
    public long getTotal() {
	return totalTime;
    }

    public String getURL() {
	return URL;
    }

    public String getipAddress() {
	return ipAddress;
    }

    public String getipHostName() {
	return ipHostName;
    }

    public String getipNetworkName() {
	return ipNetworkName;
    }

    /** Returns true if the AverageObject was built correctly.
    */

    public boolean isValid() {
	return valid;
    }

/** Set methods **/

    public void setApplication(String value) {
	Application = value;
    }

    public void setApplicationName(String value) {
	ApplicationName = value;
    }

    public void setCollectTime(long value) {
	collectTime = value;
    }

    public void setConnectTime(long value) {
        connectTime = value;
    }

    public void setCount(int value) {
	count = value;
    }

    public void setDownloadTime(long value) {
        downloadTime = value;
    }

    public void setFormattedDate(String value) {
        formattedDate = value;
    }

    public void setFormattedTime(String value) {
        formattedTime = value;
    }

    public void setInterval(long value) {
	interval = value;
    }

    public  void setMax(long value) {
	max = value;
    }

    public  void setMin(long value) {
	min = value;
    }

    public void setReserved(String value) {
        reserved = value;
    }

    public void setResponseTime(long value) {
	responseTime = value;
    }

    public void setTimeZoneID(String value) {
        timeZoneID = value;
    }

    public void setTimeZoneOffset(String value) {
        timeZoneOffset = value;
    }

    public void setTitle(String value) {
	Title = value;
    }

    /**
     * Stores into totalTime, which getTotal returns.
     */
    public void setTotal(long value) {
	totalTime = value;
    }

    public void setURL(String value) {
	URL = value;
    }

    public void setipAddress(String value) {
	ipAddress = value;
    }

    public void setipHostName(String value) {
	ipHostName = value;
    }

    public void setipNetworkName(String value) {
	ipNetworkName = value;
    }

/** Get methods to convert to ^ delimited strings **/

    public String toApplication() {
	// Builds the 19-field application form, which leaves out Title and URL. With collectTime 100,
	// interval 60, Application "A", ApplicationName "N", total 500, responseTime 250, count 2, min
	// 100 and max 150 it begins "100^60^A^N^500^250^2^100^150^" followed by the host fields. A
	// null string set through a setter appears as "null".
	return (new StringBuffer().
		append(getCollectTime()).append("^").  // 1
		append(getInterval()).append("^").     // 2
		append(getApplication()).append("^").  // 3
		append(getApplicationName()).append("^").  // 4
                append(getTotal()).append("^").    //  5
		append(getResponseTime()).append("^").  // 6
		append(getCount()).append("^").    //  7
		append(getMin()).append("^").    //  8
		append(getMax()).append("^").    //  9
		append(getipHostName()).append("^").     // 10
		append(getipNetworkName()).append("^").   // 11
		append(getipAddress()).append("^").      // 12
		append(timeZoneID).append("^").       // 13
		append(timeZoneOffset).append("^").   // 14
		append(formattedDate).append("^").     // 15
		append(formattedTime).append("^").     // 16
		append(connectTime).append("^").       // 17
		append(downloadTime).append("^").      // 18
		append(reserved)).toString();          // 19
    }

    /**
     * Same layout as toApplication, but Title and URL are placed as fields 10 and 11 after max.
     * Every later field therefore moves down two places, ending with reserved as field 21.
     */
    public String toTransaction() {
	return (new StringBuffer().
		append(getCollectTime()).append("^").  // 1
		append(getInterval()).append("^").     // 2
		append(getApplication()).append("^").  // 3
		append(getApplicationName()).append("^").  // 4
                append(getTotal()).append("^").        // 5
		append(getResponseTime()).append("^").  // 6
		append(getCount()).append("^").    //  7
		append(getMin()).append("^").    //  8
		append(getMax()).append("^").    //  9
	        append(getTitle()).append("^").          // 10
	        append(getURL()).append("^").            // 11
		append(getipHostName()).append("^").     // 12
		append(getipNetworkName()).append("^").   // 13
		append(getipAddress()).append("^").      // 14
		append(timeZoneID).append("^").       // 15
		append(timeZoneOffset).append("^").   // 16
		append(formattedDate).append("^").     // 17
		append(formattedTime).append("^").     // 18
		append(connectTime).append("^").       // 19
		append(downloadTime).append("^").      // 20
		append(reserved)).toString();          // 21
    }

}
