import com.rallanix.art.common.KEG_Connection;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_ResourceTable;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/** Class for the client to the data collector connection. This file
 * contains the code that sends and receives information
 * from the data collector.
 *<pre>
 *    @(#)  $Header
 *    @(#)  $option$
 *</pre>*/
public class KEGC_ClientTermInfo implements KEG_ResourceTable {

    public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_ClientTermInfo.java,v 1.1.1.1 2004/09/03 16:35:27 jsmith Exp $";

    public static String MAINT = "@(#) DCR861,862.007,909.000";

    // class identifier
    public String CID = this.getClass().getName();

    // if the current server is in the vector
    private boolean inList = false;

    // holds the message the client will pass to the collector
    private String outStr;

    private String serverName;

    private String serverPort;

    // a local host name
    private String LHostName;

    // local variable holding the local host name
    private String LocalHostName;

    // server list sent with the termination message
    private String ServerList;

    // used to get the local ip address
    private InetAddress IPAddress;

    // used to process the server list
    private StringTokenizer Htoken;

    // link back to our parent class
    private KEGC_Client parent;

    // connection to the server
    private KEG_Connection connection;

    /** this is the constructor
    *@param parent  - link back to the Client object that called us
    */
    public KEGC_ClientTermInfo(KEGC_Client parent) {
        this.parent = parent;
    } //end constructor

    /** connects to the server passed in.
    *@param serverName - the server to connect to
    *@param serverPort - the server port number to connect at
    *@return boolean - indicates whether the connection was made
    */
    private boolean ConnectToServer(String serverName, String serverPort) {

        int portNumber = 0;

        // Starts true; every failure path below sets it false.
        boolean connected = true;

        if(parent.isDebug()) {
            KEG_Message.put("MSG_CTI000", "ClientTermInfo.ConnectToServer(" + serverName + "," + serverPort + ")");
        }

        //Converting the string into an int
        try {
            // A non-numeric port returns false before any connection is attempted.
            portNumber = Integer.parseInt(serverPort);
        }
        catch (NumberFormatException nfe) {
            KEG_Message.put("MSG_CTI007", serverPort);
            // return that we could not connect to the server
            return false;
        }

        // connect to the server
        try {
            connection = new KEG_Connection(serverName, portNumber);

            String connectionStatus = connection.connect(false);
            // see if we can connect
            if (connectionStatus.equals("GO") == false) {
                connected = false;
                connection.close();
            }
        }
        catch (UnknownHostException uhe) {
            // Unknown hosts and refused connections are logged only in debug mode; any other
            // exception is always reported.
            connected = false;
            if (parent.isDebug()) {
                parent.putStackTrace(uhe);
            }
        }
        catch (ConnectException ce) {
            connected = false;
            if (parent.isDebug()) {
                parent.putStackTrace(ce);
            }
        }
        catch (Exception e) {
            // echo the failure - occurs when the collector has an error
            KEG_Message.put("MSG_CTI008", e.toString());
            parent.putStackTrace(e);
            connected = false;
            if (connection != null) {
                connection.close();
            }
        }


        return connected;
    } //endConnectToServer

    /** Tells the first configured server that this client is terminating
     */
    public void ExitProcessing() {
        if(parent.isDebug()) {
            KEG_Message.put("MSG_CTI000", "ClientTermInfo.ExitProcessing()");
        }

        // Check to see if we will be sending any information to the servers
        // If the ini file says that we are coming in through socket, then we
        // have to connect to the main server
        String isViaSocket = parent.settings.getProperty("ViaSocket");
        // Only the exact value "Yes" sends anything.
        if (isViaSocket.equals("Yes")) {
            // Only the slot-0 server is told; servers in other slots get no termination message.
            serverName = parent.settings.getProperty("ServerAddress0");
            // port of the first configured server
            serverPort = parent.settings.getProperty("ServerPort0");

            // connect to the collector
            if (ConnectToServer(serverName, serverPort) == true) {
                // if we connected, send the termination information
                SendDataToServer();
            }
        }
    }

    /** Sends the CLIENTDELINFO message to the connected server.
     * This message includes the build data and the client option id
     */
    private void SendDataToServer() {
        // protocol
        String protocol = "CLIENTDELINFO";

        // Build the message to send to the server
        // protocol^threadport^builddata^option^serverlist
        String AcceptRequestThreadPort = parent.getAcceptRequestThreadPort();
        ServerList = parent.GetClientServerList();

        // Sent as "CLIENTDELINFO^<thread port>^<build data>^<option>^<server list>", the same
        // layout as CLIENTINFO.
        String message = protocol + "^" + AcceptRequestThreadPort + "^" + parent.LoadBuildData() + "^" + parent.option + "^" + ServerList;		

        // trace the message sent to the server
        if (parent.isDebug()) {
            KEG_Message.put("MSG_CTI002", serverName, serverPort, message);
        }
        try {
            connection.send(message);

            // wait for an ack from the server
            String inStr = connection.ack();
            // The ack reply is not inspected; the connection is closed whether the send succeeds
            // or fails.
            connection.close();
        }
        catch (Exception e) {
            // echo the failure - occurs when the collector has an error
            KEG_Message.put("MSG_CTI008", e.toString());
            connection.close();
        }
    } //end SendDataToServer

}
