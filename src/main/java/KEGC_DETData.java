/*
 * Parses one DET data protocol message into the fields inherited from KEGC_ETEData and writes
 * those fields back out as a caret-joined string. The constructor reads 21 fixed tokens, up to 8
 * optional trailing tokens, and then any extra tokens. toString rebuilds the message in tiers, so
 * a value appears in the output only when the values it depends on are present.
 */
import com.rallanix.art.common.KEG_Date;

import java.util.StringTokenizer;

/** Holds the fields of a DET data protocol message.
 *
 *<pre>
 *    @(#)  $Header$
 *    @(#)  $option$
 *</pre>*/
public class KEGC_DETData extends KEGC_ETEData {
    /** Component ID */
    public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_DETData.java,v 1.1.1.1 2004/09/03 16:35:29 jsmith Exp $";
    /** Maintenance ID */
    public static String MAINT = "@(#) 1-LJM9,862.003,862.004";


    /** KEGC_DETData Constructor
     *<p> turns a protocol string into a data object
     *@param data - data protocol message
     */
    public KEGC_DETData(String data) {

        // The tokenizer's own splitting rules decide the token boundaries; every value below is
        // taken in strict positional order.
        StringTokenizer st = new KEGC_FieldTokenizer(data);

        try {
            version = st.nextToken();
            // Surrounding whitespace is trimmed before parsing; a non-numeric value throws and is
            // handled by the catch below.
            timeSince70 = new Long(st.nextToken().trim());
            application = st.nextToken();
            applicationName = st.nextToken();
            TIDPID = st.nextToken();
            Status = st.nextToken();
            ResponseTime = KEG_Date.convertTime(st.nextToken());
            BrowseTime = KEG_Date.convertTime(st.nextToken());
            BrowseStatus = st.nextToken();
            Title = st.nextToken();
            URL = st.nextToken();
            ipHostName = st.nextToken();
            ipNetworkName = st.nextToken();
            ipNetworkAddress = st.nextToken();
            timeZoneID = st.nextToken();
            timeZoneOffset = st.nextToken();
            formattedDate = st.nextToken();
            formattedTime = st.nextToken();
            connectTime = KEG_Date.convertTime(st.nextToken());
            downloadTime = KEG_Date.convertTime(st.nextToken());
            reserved = st.nextToken();

            // The 21 fixed fields end with reserved. Each later field is read only if more tokens
            // remain, so older, shorter messages still parse and leave the unsent fields null or
            // 0.
            if (st.hasMoreTokens()) {
                LogonID = st.nextToken();
            }
            else {
                LogonID = null;   // no LogonID sent
            }

            if (st.hasMoreTokens()) {
                clientPerformanceIndex = st.nextToken();
            }
            else {
                clientPerformanceIndex = null;   // no performance index sent
            }

            if (st.hasMoreTokens()) {
                substatus = st.nextToken();
            }
            else {
                substatus = null;   // no substatus sent
            }

            // The three timing values default to 0 rather than null when absent. For example, a
            // 24-token message sets substatus and leaves clientTime, networkTime and serverTime at
            // 0.
            if (st.hasMoreTokens()) {
                clientTime = KEG_Date.convertTime(st.nextToken());
            }
            else {
                clientTime = 0;
            }

            if (st.hasMoreTokens()) {
                networkTime = KEG_Date.convertTime(st.nextToken());
            }
            else {
                networkTime = 0;
            }

            if (st.hasMoreTokens()) {
                serverTime = KEG_Date.convertTime(st.nextToken());
            }
            else {
                serverTime = 0;
            }

            if (st.hasMoreTokens()) {
                applicationAttribute = st.nextToken();
            }
            else {
                applicationAttribute = null;
            }

            if (st.hasMoreTokens()) {
                applicationValue = st.nextToken();
            }
            else {
                applicationValue = null;
            }

            // Reset to empty so the loop below and the length check in toString always start from
            // a known value.
            reserved1 = "";

            // Each extra token is prefixed with "^", so two extra tokens "a" and "b" give "^a^b",
            // which toString can append directly.
            while(st.hasMoreTokens()) {
                reserved1 = reserved1 + "^" + st.nextToken();
            }
        }
        catch(Exception ex) {
            // Any missing fixed token or bad conversion lands here and only clears valid. Fields
            // assigned before the failure keep their values.
            valid = false;
        }
    }

    /** returns a fully delimited string of this data
    *@return String
    */
    public String toETEString() {
        // Both output methods produce the same text.
        return toString();
    }

    /** returns a fully delimited string of this data
    *@return String */
    public String toString() {

        // append the fixed fields
        String result = new String(version
                                                + "^" + timeSince70
                                                + "^" + application
                                                + "^" + applicationName
                                                + "^" + TIDPID
                                                + "^" + Status
                                                + "^" + ResponseTime
                                                + "^" + BrowseTime
                                                + "^" + BrowseStatus
                                                + "^" + Title
                                                + "^" + URL
                                                + "^" + ipHostName
                                                + "^" + ipNetworkName
                                                + "^" + ipNetworkAddress
                                                + "^" + timeZoneID
                                                + "^" + timeZoneOffset
                                                + "^" + formattedDate
                                                + "^" + formattedTime
                                                + "^" + connectTime
                                                + "^" + downloadTime
                                                + "^" + reserved);

        // The pair is written only when both values are set. A 22-token message sets LogonID but
        // leaves clientPerformanceIndex null, so LogonID is dropped from the output.
        if (LogonID != null && clientPerformanceIndex != null) {
            // append the next manditory field(s)
            result = result + "^" + LogonID
                                            + "^" + clientPerformanceIndex;

            // substatus gates the three timing values, which are written with their defaulted
            // values even if the message never sent them.
            if (substatus != null) {
                result = result + "^" + substatus
                                                + "^" + clientTime
                                                + "^" + networkTime
                                                + "^" + serverTime;

                // Only the attribute is tested, so applicationValue is written even when it is
                // null.
                if (applicationAttribute != null) {
                    result = result + "^" + applicationAttribute
                                                    + "^" + applicationValue;
                    // The extra tokens are written only after the application pair, because their
                    // position follows it.
                    if (reserved1.length() != 0) {
                        // append the remaining reserved field(s)
                        result = result + reserved1;
                    }
                }
            }
        }

        // A message with only the 21 fixed tokens round-trips to exactly those 21 caret-joined
        // values.
        return result;
    }

}
