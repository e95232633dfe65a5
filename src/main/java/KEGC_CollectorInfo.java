import com.rallanix.art.common.KEG_Connection;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_ResourceTable;

import java.io.BufferedReader;
import java.net.InetAddress;
import java.util.StringTokenizer;

/** Class for sending the collector information to a server.*/
public final class KEGC_CollectorInfo extends Thread implements KEG_ResourceTable{
    /** Component ID */
    public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_CollectorInfo.java,v 1.1.1.1 2004/09/03 16:35:27 jsmith Exp $ ";

    /** Maintenance ID */
    public static String MAINT = "@(#) 1-65NYC,1-13157407,1-18963603";

    /** This class ID */
    public static final String CID = KEGC_CollectorInfo.class.getName();

    // variable used to keep track of a client and the settings that have
    // been loaded
    int ServerCount;

    // status values
    int[] Stat;

    // holds the message the client will pass to the server
    String outStr;

    // holds the AcceptPort from the initialization file
    String AcceptPort;

    // holds the server list - can be many servers
    String ServerList;

    // local variable that contains the local host name
    String LHostName;

    // local variable holding the local host name
    String LocalHostName;

    // holds the collector information
    String CollectorInfo;

    // this variable indicates the data collector file was loaded to the client
    boolean NewSettings;

    // used to process the server list
    StringTokenizer Htoken;

    // used to get the local ip address
    InetAddress IPAddress;

    // link for the data collector that sends messages from the collector to client
    BufferedReader light = null;

    // link back to the main client thread
    KEGC_Client parent;

    public KEGC_CollectorInfo(KEGC_Client client, String collectorInfo) {

        try {
                this.parent = client;

                Stat = new int[10];

                //Get the IP address
                IPAddress = InetAddress.getLocalHost();
                LHostName = IPAddress.getHostName();

                Htoken = new StringTokenizer(LHostName, ".");
                LocalHostName = Htoken.nextToken();

                // flag when the ServerList is to be processed
                NewSettings = false;

                // save the collector information string
                CollectorInfo = collectorInfo;
        }
        catch(Exception e) {
            LocalHostName = "client";
        }
    } // end constructor

    /** Method for sending the information fiel to the Data Collector
     * from one server
     *@param DO_Socket - socket bonding to the Server
     *@return -1 if error return 0 if successful
     */
    private int SendDataToServer(KEG_Connection DO_Socket) {

        int rc = 0;

        try{
            // protocol:   COLLECTORINFO^CollectorInfo
            String outStr = "COLLECTORINFO" + "^" + CollectorInfo;

            // send the collector information to the server
            DO_Socket.send(outStr);

            KEG_Message.put("MSG_CCI006", DO_Socket.getHostName());
        }

        catch (Exception e) {
            rc = -1;
            KEG_Message.put("MSG_CCI002", e.toString());
            parent.putStackTrace(e);
        }

        return rc;
    }
}
