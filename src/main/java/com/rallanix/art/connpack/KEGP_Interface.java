/*
 * Declares the contract that connection-pack extensions implement: connect, disconnect and send,
 * which passes a record type code and the record data as a String. The rest is shared constants:
 * two parallel sets of record type codes, a display-name table indexed by those codes, and
 * zero-based element positions for each record layout. Several layouts line up position for
 * position and others diverge at known points, so code that reads an element must use the constant
 * that belongs to the record's own type. The interface does not fix the order in which
 * implementations expect the three methods to be called.
 */
package com.rallanix.art.connpack;

/**
 *  Interface for extensions to the AM KEGP
 *
 */
public interface KEGP_Interface
{
    /**
     * These two strings identify the interface, and no member declared here reads either of them.
     */
    public static final String ID = "$Header: /aimcvs/root/keg/com/rallanix/art/connpack/KEGP_Interface.java,v 1.1.1.1 2004/09/03 16:36:44 cvsuser Exp $";
    public static final String MAINT = "862.006,KEG350";

    /**
     * The $TYPE_ codes run from 0 to 8 and also serve as indexes into RecordTypeName, so
     * $TYPE_ALERT (4) displays as "Exception" rather than "Alert".
     */
    public static final short $TYPE_UNKNOWN     = 0;
    public static final short $TYPE_DETAIL      = 1;
    public static final short $TYPE_SUMMARY_APP = 2;
    public static final short $TYPE_SUMMARY_TRA = 3;
    public static final short $TYPE_ALERT       = 4;
    public static final short $TYPE_EBA_VOB     = 5;
    public static final short $TYPE_EBA_VDT     = 6;
    public static final short $TYPE_ROMA        = 7;
    public static final short $TYPE_GENERIC     = 8;

    /**
     * This set repeats values 0 to 7 of the $TYPE_ codes but has no generic entry, so code using
     * only this set cannot name type 8; ROMA_TYPE equals $TYPE_ROMA (7).
     */
    public static final short UNKNOWN_TYPE     = 0;
    public static final short DETAIL_TYPE      = 1;
    public static final short SUMMARY_APP_TYPE = 2;
    public static final short SUMMARY_TRA_TYPE = 3;
    public static final short ALERT_TYPE       = 4;
    public static final short EBA_VOB_TYPE     = 5;
    public static final short EBA_VDT_TYPE     = 6;
    public static final short ROMA_TYPE        = 7;
    /**
     * Nine names, one per type code from 0 to 8; indexing with any other short value, for example
     * a negative one, throws ArrayIndexOutOfBoundsException. Example:
     * RecordTypeName[$TYPE_SUMMARY_TRA] gives "Summary Trans".
     */
    public static final String RecordTypeName[] = { "<unknown>", "Detail",
                                                    "Summary App",
                                                    "Summary Trans",
                                                    "Exception",
                                                    "eBA VOB",
                                                    "eBA VDT",
                                                    "ROMA",
                                                    "Generic" };
    // Detail record element numbers (zero based)
    public static final int DETAIL_CLIENT_HOSTNAME       = 0;
    /**
     * Detail elements occupy positions 0 through 31, 32 in all. Positions 0 to 22 match the VDT
     * layout name for name, so DETAIL_URL and VDT_URL are both 12, but the two layouts part at 23.
     */
    public static final int DETAIL_CLIENT_NICKNAME       = 1;
    public static final int DETAIL_VERSION_NO            = 2;
    public static final int DETAIL_UTC                   = 3;
    public static final int DETAIL_APPLICATION           = 4;
    public static final int DETAIL_APPLICATION_EXE       = 5;
    public static final int DETAIL_THREAD_PROCESS_ID     = 6;
    public static final int DETAIL_TRANSACTION_STATUS    = 7;
    public static final int DETAIL_RESPONSE_TIME         = 8;
    public static final int DETAIL_BROWSE_TIME           = 9;
    public static final int DETAIL_BROWSE_INTEREST       = 10;
    public static final int DETAIL_TRANSACTION_TITLE     = 11;
    public static final int DETAIL_URL                   = 12;
    public static final int DETAIL_IP_HOSTNAME           = 13;
    public static final int DETAIL_IP_NETWORK_NAME       = 14;
    public static final int DETAIL_IP_NETWORK_ADDR       = 15;
    public static final int DETAIL_TIME_ZONE_NAME        = 16;
    public static final int DETAIL_TIME_ZONE_OFFSET      = 17;
    public static final int DETAIL_FORMATTED_DATE        = 18;
    public static final int DETAIL_FORMATTED_TIME        = 19;
    public static final int DETAIL_CONNECT_TIME          = 20;
    public static final int DETAIL_DOWNLOAD_TIME         = 21;
    public static final int DETAIL_APPLICATION_NAME      = 22;
    public static final int DETAIL_LOGON_ID              = 23;
    public static final int DETAIL_CLIENT_PERF_INDEX     = 24;
    /**
     * The substatus sits at 25 here, but VDT_SUBSTATUS is 38, so the detail constant must not be
     * used to read it from a VDT record.
     */
    public static final int DETAIL_SUBSTATUS             = 25;
    public static final int DETAIL_CLIENT_TIME           = 26;
    public static final int DETAIL_NETWORK_TIME          = 27;
    public static final int DETAIL_SERVER_TIME           = 28;
    public static final int DETAIL_APPLICATION_ATTRIBUTE = 29;
    public static final int DETAIL_APPLICATION_VALUE     = 30;
    /**
     * The timestamp is the last detail element, so a complete detail record has DETAIL_TIMESTAMP +
     * 1 = 32 elements.
     */
    public static final int DETAIL_TIMESTAMP             = 31;

    // Application summary record element numbers (zero based)
    public static final int APP_CLIENT_HOSTNAME       = 0;
    /**
     * Application summary elements run from 0 to 21. Positions 0 to 10 match the transaction
     * summary layout, and after that the two layouts differ.
     */
    public static final int APP_CLIENT_NICKNAME       = 1;
    public static final int APP_UTC                   = 2;
    public static final int APP_INTERVAL              = 3;
    public static final int APP_APPLICATION           = 4;
    public static final int APP_APPLICATION_EXE       = 5;
    public static final int APP_TOTAL_RESPONSE_TIME   = 6;
    public static final int APP_AVG_RESPONSE_TIME     = 7;
    public static final int APP_NO_TRANSACTIONS       = 8;
    public static final int APP_MIN_RESPONSE_TIME     = 9;
    public static final int APP_MAX_RESPONSE_TIME     = 10;
    public static final int APP_IP_HOSTNAME           = 11;
    public static final int APP_IP_NETWORK_NAME       = 12;
    public static final int APP_IP_NETWORK_ADDR       = 13;
    public static final int APP_TIME_ZONE_NAME        = 14;
    public static final int APP_TIME_ZONE_OFFSET      = 15;
    public static final int APP_FORMATTED_DATE        = 16;
    public static final int APP_FORMATTED_TIME        = 17;
    public static final int APP_CONNECT_TIME          = 18;
    public static final int APP_DOWNLOAD_TIME         = 19;
    public static final int APP_APPLICATION_NAME      = 20;
    /**
     * APP_TIMESTAMP at 21 makes a full application summary 22 elements long.
     */
    public static final int APP_TIMESTAMP             = 21;

    // Transaction summary record element numbers (zero based)
    public static final int TRA_CLIENT_HOSTNAME      = 0;
    public static final int TRA_CLIENT_NICKNAME      = 1;
    public static final int TRA_UTC                  = 2;
    public static final int TRA_INTERVAL             = 3;
    public static final int TRA_APPLICATION          = 4;
    public static final int TRA_APPLICATION_EXE      = 5;
    public static final int TRA_TOTAL_RESPONSE_TIME  = 6;
    public static final int TRA_AVG_RESPONSE_TIME    = 7;
    public static final int TRA_NO_TRANSACTIONS      = 8;
    public static final int TRA_MIN_RESPONSE_TIME    = 9;
    public static final int TRA_MAX_RESPONSE_TIME    = 10;
    /**
     * Title and URL occupy 11 and 12 in the transaction summary only, which pushes every later
     * element two places past its application summary counterpart: TRA_IP_HOSTNAME is 13 where
     * APP_IP_HOSTNAME is 11.
     */
    public static final int TRA_TRANSACTION_TITLE    = 11;
    public static final int TRA_TRANSACTION_URL      = 12;
    public static final int TRA_IP_HOSTNAME          = 13;
    public static final int TRA_IP_NETWORK_NAME      = 14;
    public static final int TRA_IP_NETWORK_ADDR      = 15;
    public static final int TRA_TIME_ZONE_NAME       = 16;
    public static final int TRA_TIME_ZONE_OFFSET     = 17;
    public static final int TRA_FORMATTED_DATE       = 18;
    public static final int TRA_FORMATTED_TIME       = 19;
    public static final int TRA_CONNECT_TIME         = 20;
    public static final int TRA_DOWNLOAD_TIME        = 21;
    public static final int TRA_APPLICATION_NAME     = 22;
    /**
     * At 23 this is the last position, giving 24 elements per transaction summary.
     */
    public static final int TRA_TIMESTAMP            = 23;

    // eBA Browser VDT record element numbers (zero based)
    public static final int VDT_CLIENT_HOSTNAME        = 0;
    /**
     * VDT records are the longest layout here, with positions 0 through 45 (46 elements), and they
     * extend the detail layout after position 22.
     */
    public static final int VDT_CLIENT_NICKNAME        = 1;
    public static final int VDT_VERSION_NO             = 2;
    public static final int VDT_UTC                    = 3;
    public static final int VDT_APPLICATION            = 4;
    public static final int VDT_APPLICATION_EXE        = 5;
    public static final int VDT_THREAD_PROCESS_ID      = 6;
    public static final int VDT_TRANSACTION_STATUS     = 7;
    public static final int VDT_RESPONSE_TIME          = 8;
    public static final int VDT_BROWSE_TIME            = 9;
    public static final int VDT_BROWSE_INTEREST        = 10;
    public static final int VDT_TRANSACTION_TITLE      = 11;
    public static final int VDT_URL                    = 12;
    public static final int VDT_IP_HOSTNAME            = 13;
    public static final int VDT_IP_NETWORK_NAME        = 14;
    public static final int VDT_IP_NETWORK_ADDR        = 15;
    public static final int VDT_TIME_ZONE_NAME         = 16;
    public static final int VDT_TIME_ZONE_OFFSET       = 17;
    public static final int VDT_FORMATTED_DATE         = 18;
    public static final int VDT_FORMATTED_TIME         = 19;
    public static final int VDT_CONNECT_TIME           = 20;
    public static final int VDT_DOWNLOAD_TIME          = 21;
    public static final int VDT_APPLICATION_NAME       = 22;

    // Unused fields (23-24)
    public static final int VDT_UNUSED1                = 23;
    public static final int VDT_UNUSED2                = 24;

    public static final int VDT_LOAD_TIME              = 25;
    public static final int VDT_RESOLVE_TIME           = 26;
    public static final int VDT_CLIENT_PLATFORM        = 27;
    public static final int VDT_CPU_CLASS              = 28;

    /**
     * The transaction GUID at 29 and the request verification, service and total server times that
     * follow also appear in the VOB layout, at VOB positions 2, 4, 5 and 6.
     */
    public static final int VDT_TRANSACTION_GUID       = 29;
    public static final int VDT_BROWSER_VERSION        = 30;
    public static final int VDT_REQ_VERIFICATION_TIME  = 31;
    public static final int VDT_REQ_SERVICE_TIME       = 32;
    public static final int VDT_TOTAL_SERVER_TIME      = 33;
    public static final int VDT_URL_REFERRER           = 34;
    public static final int VDT_WEB_SERVER_TYPE        = 35;
    public static final int VDT_LOG_TIMESTAMP          = 36;
    public static final int VDT_BROWSER_INSTANCE_ID    = 37;
    public static final int VDT_SUBSTATUS              = 38;
    public static final int VDT_CUSTOM1                = 39;
    public static final int VDT_CUSTOM2                = 40;
    public static final int VDT_CUSTOM3                = 41;

    /**
     * Reserved positions 42 and 43 keep the custom session id at 44 and the timestamp at 45.
     */
    public static final int VDT_RESERVED1              = 42;
    public static final int VDT_RESERVED2              = 43;

    public static final int VDT_CUSTOM_SESSION_ID      = 44;

    /**
     * The last VDT element, so a complete VDT record has 46 elements.
     */
    public static final int VDT_TIMESTAMP              = 45;

    // eBA VOB record element numbers (zero based)
    public static final int VOB_CLIENT_HOSTNAME          = 0;
    /**
     * VOB elements run from 0 to 23 (24 elements). Only the first two positions match the detail
     * layout, so no detail constant after DETAIL_CLIENT_NICKNAME applies to a VOB record.
     */
    public static final int VOB_CLIENT_NICKNAME          = 1;
    /**
     * The VOB layout places the GUID at 2, whereas VDT_TRANSACTION_GUID is 29.
     */
    public static final int VOB_TRANSACTION_GUID         = 2;
    public static final int VOB_UTC                      = 3;
    public static final int VOB_REQ_VERIFICATION_TIME    = 4;
    public static final int VOB_REQ_SERVICE_TIME         = 5;
    public static final int VOB_TOTAL_SERVER_TIME        = 6;
    public static final int VOB_REQ_PROTOCOL             = 7;
    public static final int VOB_REQ_STATUS               = 8;
    public static final int VOB_OBJECT_NAME              = 9;
    public static final int VOB_OBJECT_FILE_NAME         = 10;
    public static final int VOB_OBJECT_TYPE              = 11;
    public static final int VOB_OBJECT_SIZE              = 12;
    public static final int VOB_OBJECT_LAST_MODIFIED     = 13;
    public static final int VOB_OBJECT_REFERRER          = 14;
    public static final int VOB_REQ_ORIGIN_HOSTNAME      = 15;
    /**
     * The network address sits at 16 here, against 15 in the detail, VDT and alert layouts.
     */
    public static final int VOB_IP_NETWORK_ADDR          = 16;
    public static final int VOB_USER_AGENT               = 17;
    public static final int VOB_SERVER_HOSTNAME          = 18;
    public static final int VOB_WEB_SERVER_NAME          = 19;
    public static final int VOB_WEB_SERVER_PORT_NO       = 20;
    public static final int VOB_WEB_SERVER_TYPE          = 21;
    public static final int VOB_LOG_TIMESTAMP            = 22;
    /**
     * The timestamp closes the VOB layout, as it does in the detail, summary and VDT layouts.
     */
    public static final int VOB_TIMESTAMP                = 23;

    // Alert record element numbers (zero based)
    public static final int ALERT_CLIENT_HOSTNAME  = 0;
    /**
     * The alert layout matches the detail layout position for position from 0 to 31. ALERT_x
     * equals DETAIL_x for every shared name, so either constant reads the same element.
     */
    public static final int ALERT_CLIENT_NICKNAME  = 1;
    public static final int ALERT_VERSION_NO       = 2;
    public static final int ALERT_UTC              = 3;
    public static final int ALERT_APPLICATION      = 4;
    public static final int ALERT_APPLICATION_EXE  = 5;
    public static final int ALERT_THREAD_PROCESS_ID = 6;
    public static final int ALERT_TRANSACTION_STATUS = 7;
    public static final int ALERT_RESPONSE_TIME     = 8;
    public static final int ALERT_BROWSE_TIME       = 9;
    public static final int ALERT_BROWSE_INTEREST   = 10;
    public static final int ALERT_TRANSACTION_TITLE = 11;
    public static final int ALERT_URL               = 12;
    public static final int ALERT_IP_HOSTNAME       = 13;
    public static final int ALERT_IP_NETWORK_NAME   = 14;
    public static final int ALERT_IP_NETWORK_ADDR   = 15;
    public static final int ALERT_TIME_ZONE_NAME    = 16;
    public static final int ALERT_TIME_ZONE_OFFSET  = 17;
    public static final int ALERT_FORMATTED_DATE    = 18;
    public static final int ALERT_FORMATTED_TIME    = 19;
    public static final int ALERT_CONNECT_TIME      = 20;
    public static final int ALERT_DOWNLOAD_TIME     = 21;
    public static final int ALERT_APPLICATION_NAME  = 22;
    public static final int ALERT_LOGON_ID          = 23;
    public static final int ALERT_CLIENT_PERF_INDEX = 24;
    public static final int ALERT_SUBSTATUS         = 25;
    public static final int ALERT_CLIENT_TIME       = 26;
    public static final int ALERT_NETWORK_TIME      = 27;
    public static final int ALERT_SERVER_TIME       = 28;
    public static final int ALERT_APPLICATION_ATTRIBUTE = 29;
    public static final int ALERT_APPLICATION_VALUE     = 30;
    /**
     * At 31, this matches DETAIL_TIMESTAMP, so alert records also hold 32 elements.
     */
    public static final int ALERT_TIMESTAMP         = 31;

    // ROMA record element numbers (zero based)
    public static final int ROMA_TITLE                  = 0;
    /**
     * The ROMA layout starts with the title rather than the client hostname, so none of the shared
     * positions used by the other layouts carry over. It holds 35 elements, 0 to 34.
     */
    public static final int ROMA_APPLICATION_EXE        = 1;
    public static final int ROMA_FLAGS                  = 2;
    public static final int ROMA_TRANSACTION_ID         = 3;
    public static final int ROMA_PROCESS_ID             = 4;
    public static final int ROMA_THREAD_ID              = 5;
    public static final int ROMA_TIMESTAMP_UTC          = 6;
    /**
     * ROMA carries a UTC form and a local form of the timestamp at 6 and 7. The client put and get
     * message times at 25 to 28 use the same UTC-then-local pairing.
     */
    public static final int ROMA_TIMESTAMP              = 7;
    public static final int ROMA_RESPONSE_TIME          = 8;
    public static final int ROMA_BROWSE_TIME            = 9;
    public static final int ROMA_TRANSACTION_STATUS     = 10;
    public static final int ROMA_BROWSE_INTEREST        = 11;
    public static final int ROMA_APPLICATION            = 12;
    public static final int ROMA_IP_NETWORK_NAME        = 13;
    public static final int ROMA_IP_NETWORK_ADDR        = 14;
    public static final int ROMA_URL                    = 15;
    public static final int ROMA_FORMATTED_DATE         = 16;
    public static final int ROMA_FORMATTED_TIME         = 17;
    /**
     * Unlike the other layouts, ROMA puts the time zone offset before the name: 18 then 19, where
     * the detail layout has the name at 16 and the offset at 17.
     */
    public static final int ROMA_TIME_ZONE_OFFSET       = 18;
    public static final int ROMA_TIME_ZONE_NAME         = 19;
    public static final int ROMA_THEME_ID               = 20;
    public static final int ROMA_BUSINESS_SERVICE       = 21;
    public static final int ROMA_CLIENT_NAME            = 22;
    public static final int ROMA_CLIENT_NODE_NAME       = 23;
    public static final int ROMA_CLIENT_NICKNAME        = 24;
    public static final int ROMA_CLIENT_PUT_MSG_TIME_UTC= 25;
    public static final int ROMA_CLIENT_PUT_MSG_TIME    = 26;
    public static final int ROMA_CLIENT_GET_MSG_TIME_UTC= 27;
    public static final int ROMA_CLIENT_GET_MSG_TIME    = 28;
    public static final int ROMA_CLIENT_SERVICE_TIME    = 29;
    public static final int ROMA_ACC_COMPONENT_SVC_TIME = 30;
    public static final int ROMA_TRANSPORT_TIME         = 31;
    public static final int ROMA_BYTES_SENT_BY_CLIENT   = 32;
    public static final int ROMA_BYTES_RECEIEVED_BY_CLIENT = 33;
    /**
     * The component count is the last ROMA position, making ROMA_COMPONENT_COUNT + 1 = 35
     * elements.
     */
    public static final int ROMA_COMPONENT_COUNT        = 34;

    // Generic record element numbers (zero based)
    public static final int GENERIC_FILE                = 0;
    /**
     * A generic record has only two positions, file at 0 and record at 1, which pairs with
     * $TYPE_GENERIC (8), a code that has no *_TYPE counterpart.
     */
    public static final int GENERIC_RECORD              = 1;

    /**
     *  Connect to the Manager Server
     *
     */
    public void connect()
        throws KEGP_ConnectionPackException,
               KEGP_ConnectionPackAbortException;

    /**
     *  Disconnect from the Manager Server
     *
     */
    public void disconnect()
        throws KEGP_ConnectionPackException,
               KEGP_ConnectionPackAbortException;

    /**
     *  Send a Response Time record to the Manager Server
     *
     *  @param rectype the type of the record 
     *  @param data the record data
     *
     */
    public void send(Short rectype,String data)
        throws KEGP_ConnectionPackException,
               KEGP_ConnectionPackAbortException;
}
