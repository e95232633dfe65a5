import com.rallanix.art.common.KEG_Connection;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.common.KEG_Translate;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/** Class for the client to the data collector connection
 *<p>  This file contains the code that send and receives information
 *     from the data collector.</p>
 *<p>      Title:       Client To Data Collector Connection</p>
 *<p>      Description: Does client's initialization requests</p>
 *<pre>
 *    @(#)  $Header
 *    @(#)  $option$
 *</pre>*/
public class KEGC_ClientInfo extends Thread implements KEG_ResourceTable{

    public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_ClientInfo.java,v 1.1.1.1 2004/09/03 16:35:27 jsmith Exp $";

    public static String MAINT = "@(#) 862.007,1-591OP,1-18963603,909.000,1-19403610";

    // a colon Object for table keys
    private static final String STR_COLON = String.valueOf(':');

    // an equal Object for table key/value pairs
    private static final String STR_EQU = String.valueOf('=');

    // a space Object
    private static final String STR_SPACE = String.valueOf(' ');

    // a "situation" Object string
    private static final String STR_SITUATION = "Situation";

    // variable to hold a count of the number of servers
    private int ServerCount;

    // holds the message the client will pass to the server
    private String outStr;

    // holds the AcceptPort from the initialization file
    private String AcceptPort;

    // holds the server list - can be many servers
    private String ServerList;

    // local variable that contains the local host name
    private String LHostName;

    // local variable holding the local host name
    private String LocalHostName;

    // holds the collector port number
    private String CollectorPortNumber;

    // indicates that the client is in termination processing mode
    private boolean Terminate;

    // indicates the client has more servers to contact
    private boolean MoreServer;

    // this variable indicates the data collector file was loaded to the client
    private boolean NewSettings;

    // used to process the server list
    private StringTokenizer Htoken;

    // used to get the local ip address
    private InetAddress IPAddress;

    // servers that still have to delete this client's entries
    private KEGC_DeleteServerList deleteServerList;

    // vector that contains servers taken from the ini file
    private Vector ServerVector;

    // vector that contains the ip address
    private Vector ipAddressVector;

    // data source directory
    private final static String DATA_DIRECTORY = "data";

    // filter file name
    private final static String FILTER_FILE = "filter.set";

    // used to reference the KEGC_Client class
    private KEGC_Client parent;

    String msgText;

    String serverName;

    String port;

    String currentName;

    String currentServer;

    /** constructor link to the KEGC_Client object
        that instantiates this object
    *@param parent  - link back to the Client object that called us */
    public KEGC_ClientInfo(KEGC_Client parent) {
        this.parent = parent;
        // Entries are "name port status" strings joined by single spaces; capacity starts at 3 and
        // grows by one.
        ServerVector = new Vector(3, 1);
        // Both vectors must exist before GetClientServerList runs below, since it clears and
        // refills ipAddressVector and adds to ServerVector.
        ipAddressVector = new Vector(3, 1);

        // setup the delete server list access
        deleteServerList = parent.deleteServerList;

        // assume we don't have new settings - we'll find out later
        NewSettings = false;

        // assume we don't have new settings - we'll find out later
        NewSettings = false;

        // initialize the collector port number
        CollectorPortNumber = null;

        // get the server list we'll contact - this is an expanded
        // list of the ServerAddress[n]/ServerPort[n] pairs from
        // the ini file
        ServerList = GetClientServerList();

        // get the local host name
        try {

            //Get the IP address
            IPAddress = InetAddress.getLocalHost();
            // If the local host cannot be resolved the exception is dropped and LHostName and
            // LocalHostName stay null.
            LHostName = IPAddress.getHostName();

            // keep only the part before the first dot
            Htoken = new StringTokenizer(LHostName, ".");
            // Only the first dot-separated label is kept, so "alpha.beta.gamma" becomes "alpha".
            LocalHostName = Htoken.nextToken();
        }
        catch (Exception e) {
            // just ignore this error and supress the stack trace
        }

        port = new String();
    } //end constructor

    /** This method adds the server to the vector(list) if it isn't in it
     * already and marks the entry as "DONE".
     *@param server  - name of the server
     *@param port  - port that the server is at */
    private void AddToServerVector(String server, String port) {

        boolean matchFound = false;
        String entry;

        // look for a server
        for (int i = 0;i < ServerVector.size();i++) {
            // Every entry written here has three space-separated tokens, so reading the name and
            // port cannot run out of tokens.
            entry = (String)ServerVector.elementAt(i);
            StringTokenizer entryToken = new StringTokenizer(entry, " ");
            String iName = entryToken.nextToken();
            String iPort = entryToken.nextToken();

            // look to see if the current ini entress is on the vector
            if (server.equalsIgnoreCase(iName) && port.equals(iPort)) {
                // we found a match inside the vector
                //We add the "DONE" string at the end of the entry
                String iStatus = "DONE";
                // The name matched ignoring case but the port matched exactly; the stored entry
                // keeps its first spelling of the name.
                String newName = iName + " " + iPort + " " + iStatus;
                // replace current element
                ServerVector.setElementAt(newName, i);
                matchFound = true;
                break;
            }
        }

        // if we found a match we don't have to set the vector
        if (!matchFound) {
            // Every entry this class writes ends in DONE, so CheckServers always queues a dropped
            // server for deletion.
            String newName = server + " " + port + " " + "DONE";
            ServerVector.addElement(newName);
        }
    }

    /** This method compares the vector against the servers that are being
     * contacted now. If the server isn't on the list and the previous status
     * was done, put the server on the list to be deleted.
     */
    private void CheckServers() {
        
        //Until we have inspected all of the servers
        int Found = 0;
        int i = 0;
        // The index advances only when the entry is kept, because removeElementAt shifts the later
        // entries down into slot i.
        while (i < ServerVector.size()) {
            String entry = (String)ServerVector.elementAt(i);
            StringTokenizer entryToken = new StringTokenizer(entry, " ");
            //Gets information on the server stored in the vector
            String iName = entryToken.nextToken();
            String iPort = entryToken.nextToken();
            String iStatus = entryToken.nextToken();
            // A server no longer in the settings, by exact name and port, is queued for deletion
            // under this client's accept-request thread port and then dropped from the vector.
            if (!isItinList(iName, iPort)) { //if is not in the list
                if (iStatus.equals("DONE")) {
                    //We add the information for it to not be used anymore
                    addToDeleteServerList(iName, iPort, parent.getAcceptRequestThreadPort());
                }
                //Removes the server from the vector
                ServerVector.removeElementAt(i);
            }
            else i++;
        }
    }

    /** Reads from the properties to gather the list of servers the client
     * must contact to get its settings.
     * @return String
     */
    public String GetClientServerList() {

        // Cleared first so checkIPAddress only matches servers in the current settings.
        ipAddressVector.removeAllElements();
        String sList = new String();
        String sAddress, sPort;
        // Only slots 0 to 9 are read; a slot counts only when both its address and its port are
        // non-empty.
        for (int ii = 0; ii < 10; ii++) {
            sAddress = new String(parent.settings.getProperty("ServerAddress" + ii));
            if (!sAddress.equals("")) { 
                sPort = parent.settings.getProperty("ServerPort" + ii);
                if (!sPort.equals("")) {
                    AddToServerVector(sAddress, sPort);
                    // The list is address%port pairs, each part followed by '%', e.g. two servers
                    // give "a%1%b%2%".
                    sList = sList.concat(sAddress + "%" + sPort + "%");
                    // keep its address the way checkIPAddress resolves a server, with the port
                    try {
                        // Loopback names are stored under the machine's own address, the same way
                        // checkIPAddress resolves them; keys look like "<address>_<port>".
                        if (sAddress.equals("localhost") || sAddress.equals("127.0.0.1"))
                            ipAddressVector.addElement(InetAddress.getLocalHost().getHostAddress() + "_" + sPort);
                        else
                            ipAddressVector.addElement(InetAddress.getByName(sAddress).getHostAddress() + "_" + sPort);
                    }
                    catch (UnknownHostException oops) {
                        // an unknown server matches no entry
                    }
                }
            }
        }
        // With no usable slot the literal "NULL" is sent as the server list; MoreServer is only
        // ever set here, never cleared.
        if (sList.length() == 0)
            sList = "NULL";
        else
            MoreServer = true;
        return sList;
    }
    
    /** Gets the client settings
    *@return String  -  CLIENTSETTINGS protocol */
    private String GetSettings() {

        // protocol:   Protocol^Port^ClientSettings
        String protocol = "CLIENTSETTINGS";

        // AcceptPort is assigned in sendClientInfo before this runs, giving
        // "CLIENTSETTINGS^<port>^<settings>".
        return protocol + "^" + AcceptPort + "^" + parent.settings.toDelimitedString();
    }

    /** check and process those servers that the data collector knows about
     * but that are no longer in the data collector file
     * build request for servers to remove settings from the client */
    private void ProcessDeleteServers() {

        String iName;
        String iPort;
        String ititf;
        int iPort5;
        boolean itinList = false;
        KEG_Connection DO_Socket = null;

        // The flag is cleared up front and set again only when a connection fails, so a later
        // checkDeleteServers retries only in that case.
        deleteServerList.setMoreDeleteServer(false);

        // the index only advances when the current entry stays in the list
        int i = 0;
        // The index advances only when the entry stays; every removal shifts the next entry into
        // slot i.
        while (i < deleteServerList.size()) {
            String entry = (String)deleteServerList.elementAt(i);
            // Entries are "name^port^threadport" and all three tokens are required.
            StringTokenizer entryToken = new StringTokenizer(entry, "^");
            iName = entryToken.nextToken();
            iPort = entryToken.nextToken();
            ititf = entryToken.nextToken();

            // check to make sure we don't have this local client configured
            // else we would delete it ourself and that would not be good

            if (checkIPAddress(iName, iPort)) {
                // don't allow deletion of this client
                // a CLIENTDEL will be needed in the ini file
                deleteServerList.remove(iName, iPort, ititf);
                // Saved after each removal so the stored list matches memory even if a later entry
                // fails.
                deleteServerList.save();
                continue; // don't delete this client
            }

            int trySocket;
            //Converting the string into an int
            try {
                // A non-numeric port keeps the entry and skips it on every pass.
                trySocket = Integer.parseInt(iPort);
            }
            catch (NumberFormatException nfe) {
                KEG_Message.put("MSG_CLI057");
                parent.putStackTrace(nfe);
                i++;
                continue; // we'll check out the other servers, but this one we can't use
            }

            itinList = isItinList(iName, iPort);

            // The delete is sent unless the server is still configured and the entry's thread port
            // equals the current AcceptRequestPort; that case is removed unsent in the else
            // branch.
            String acceptRequestPort = parent.settings.getProperty("AcceptRequestPort");

            // check we don't have this local client configured
            // else we would delete it ourself and that would not be good
            if (!itinList || !ititf.equals(acceptRequestPort)) {
                try {
                    DO_Socket = new KEG_Connection(iName, trySocket);
                    String cStatus = DO_Socket.connect(false);
                    // Any status other than "GO" goes to the catch, so it counts as a failed
                    // connection and sets the retry flag.
                    if (!cStatus.equals("GO"))
                        throw new Exception(cStatus);
                    // A send failure returns -1: the entry is kept, but unlike a connection
                    // failure the retry flag is not set.
                    if (SendDeleteEntryToServer(DO_Socket, ititf) == 0) {
                        deleteServerList.remove(iName, iPort, ititf);
                        deleteServerList.save();
                    }
                    else {
                        i++;
                        continue;
                    }
                }
                catch (Exception ce) {
                    // can't connect, set global variable so will run
                    // thread next time the normal server
                    deleteServerList.setMoreDeleteServer(true);
                    KEG_Message.put("MSG_CLI046", iName, iPort);
                    if (DO_Socket != null)
                        DO_Socket.close();
                    i++;
                    continue; // we'll check out the other servers, but this one we can't use
                }
            }
            else { // can't delete this client from this client!!
                   // a CLIENTDEL will be needed in the ini file
                deleteServerList.remove(iName, iPort, ititf);
                deleteServerList.save();
                continue; // don't delete this client
            }
        }

        return;
    }

    /** process the settings for the filters
     * save the filter.set file
     *@param message - filter protocol line */
    private void ProcessFilterSettings(String message) {

        String test;

        KEGC_SituationManager situations = new KEGC_SituationManager();

        // Everything after the first '=' is split on '^' and each piece becomes one situation,
        // e.g. "x=a^b" gives two.
        int situpos = message.indexOf('=');
        if (situpos != -1) {
            test = message.substring(situpos+1);
            StringTokenizer situationToken = new StringTokenizer(test, "^");
            while (situationToken.hasMoreTokens()) {
                test = situationToken.nextToken();
                situations.addSituation(test);
            }
        }
        // Save runs even when the message held no '=' and no situation was added.
        situations.Save();
    }

    /** Processes and saves the client settings. Executed
     * when the collector sends new ini settings
     *@param  Message  -  settings message from collector */
    private void SaveSettings(String Message) {
        // decode the a delimited string obtained from the collector into its pieces
        String settingName, settingValue;
        boolean FilterActive = false;
        StringBuffer FilterData = new StringBuffer();

        // first, split into it's properties
        StringTokenizer st = new StringTokenizer(Message, ":");
        // The leading section before the first ':' is the reply header and is never stored.
        String test = st.nextToken(); // skip the leading section

        // from now on, only processing keys: string, data: string
        while (st.hasMoreElements()) {
            settingName = new String();
            settingValue = new String();
            test = st.nextToken();
            // Situation tokens are URL-decoded and appended with no separator, then handed over
            // together once the loop ends.
            if (test.startsWith(STR_SITUATION)) {
                FilterActive = true;
                FilterData.append(KEG_Translate.URLdecode(test));
                continue;
            }
            // ULtiple settings may be sent in a single message
            //   even settings for the same option section and sub-option

            try {
                // The value stops at a second raw '='; a token with a name but no '=' stores that
                // name with an empty value, and a blank name is skipped.
                StringTokenizer st2 = new StringTokenizer(test, STR_EQU);
                settingName = st2.nextToken().trim();
                settingValue = KEG_Translate.URLdecode(st2.nextToken().trim());
                // process one name value pair
            }
            catch (NoSuchElementException oops) { // just ignore it
            }

            // update the local settings property set
            if (settingName.equals(""))  {
                // just ignore any strange failures
            }
            else {
                // A name repeated in one message keeps its last value.
                parent.settings.put(settingName, settingValue);
            }
        }

        if (FilterActive)
        {
            ProcessFilterSettings(FilterData.toString());
        }

        UpdateBuildDate();

    }


    /** Sends a message to delete the entries for the specified
     * thread port and collector port from the server
     * that the client is currently processing.
     *@return int  -  0 if the message was sent, -1 on error
     */
    private int SendDeleteEntryToServer(KEG_Connection DO_Socket, String ititf) {
        String inStr;
        String outStr;
        int rc = 0;
        try {
            KEG_Message.put("MSG_CLI039", DO_Socket.getHostName(), DO_Socket.getPortString());
            // Protocol^ThreadPort^CollectorClientPort
            String protocol = "CLIENTDELETEENTRY";

            String collectorClientPort = parent.GetCollectorPortNumber();

            outStr = "";
            // Sent as "CLIENTDELETEENTRY^<thread port>^<collector port>".
            outStr = protocol + "^" + ititf + "^" + collectorClientPort;

            // send a message to delete specified settings from the server
            DO_Socket.send(outStr);

            // wait for an ack from the server
            inStr = DO_Socket.ack();
            // The ack reply is not inspected; any reply without an exception counts as success and
            // returns 0.
            DO_Socket.close();
            KEG_Message.put("MSG_CLI040", DO_Socket.getHostName(), DO_Socket.getPortString());

        }
        catch (Exception e) {
            rc = -1;
            KEG_Message.put("MSG_CLI041", DO_Socket.getHostName(), DO_Socket.getPortString());
            parent.putStackTrace(e);
            DO_Socket.close();
        }
        return rc;
    }
    
    /** formats the current date and time in GMT; the result is not used
    */
    private void UpdateBuildDate()
    {
        Date dateTime = new Date();
        TimeZone GMTtz = TimeZone.getTimeZone("GMT");
        DateFormat udf1 = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        udf1.setTimeZone(GMTtz);

        String formatDateTime = udf1.format(dateTime);

        return;
    }

    /** adds the specified entry to the delete server list
     *@param iName - server name
     *@param iPort - server port
     *@param ititf - accept request thread port
     */
    private void addToDeleteServerList(String iName, String iPort, String ititf) {

        int PortNumber = 0;

        // Get rid of possible duplicates
        if (deleteServerList.find(iName, iPort, ititf) < 0) {
            // add CLIENTDELETE information to the delete server list
            deleteServerList.add(iName, iPort, ititf);
            KEG_Message.put("MSG_CLI044", iName, iPort);
            // The list is saved only when a new entry was added.
            deleteServerList.save();
        }
        return;
    }
    
    /** This method calls methods to remove the duplicates in the Vector,
     * gets an updated version of the servers and requests they delete
     * this client.
     */
    public void checkDeleteServers() {
        // Get rid of duplicates
        CheckServers();

        // Get updated server list
        ServerList = GetClientServerList();

        // inform other clients?
        if (deleteServerList.isMoreDeleteServer())
            ProcessDeleteServers();

        return;
    }

    /** Checks to see if the IP and port in the client's ini file match 
     * a configured client
     *@param iName - server name
     *@param iPort - server port
     */
    private boolean checkIPAddress(String iName, String iPort) {
        boolean rc = false;
        boolean ok = false;
        String newiName = null;
        String localIP = null;

        try {
            // Loopback names resolve to the machine's own address so they compare with the
            // ipAddressVector keys built the same way.
            if (iName.equals("localhost") || iName.equals("127.0.0.1")) {
               // name equivalency for local machine
               localIP = "";

               //Gets local host object
               InetAddress localHost = InetAddress.getLocalHost();
               //Gets the host name of the local object
               newiName = InetAddress.getByName(localHost.getHostAddress()).getHostName();
               //converts the string to lowercase
               newiName = newiName.toLowerCase();
               localIP = localHost.getHostAddress();
               ok = true;
            }
            else {
               // get LocalIP and compare with ini settings
  
               InetAddress address = InetAddress.getByName(iName);
               localIP = address.getHostAddress();
               ok = true;
            }
        }
        catch (UnknownHostException oops)
            {
              // On an unknown host ok stays false, so the method returns false.
              parent.putStackTrace(oops);
              // just use input
            }
        
        // compare local address to ipAddressVector
        if (ok) {
            rc = false;
            // Same "<address>_<port>" form as GetClientServerList, so a hit means the entry points
            // at a currently configured server.
            String localIPPort = localIP + "_" + iPort;
            
            //Compares the strings by using elements as pointers
            for (int i = 0;i < ipAddressVector.size();i++) {
                //Change the element into a string
                String testIPPort = (String)ipAddressVector.elementAt(i);
                if (localIPPort.equals(testIPPort)) {
                    // we found a match inside the vector
                    rc = true;
                    break;
                }
            }
        }
        return rc;
    }
    
    /**Returns the name of the build
     *@returns String (buildPrefix) Name of the build
     */
    private String getBuildPrefix(int count) {
        // For count 3 this gives "BUILD:3:<option>:".
        String buildPrefix = ("BUILD:" + String.valueOf(count) + STR_COLON + parent.option + STR_COLON);
        return buildPrefix;
    }
    
    /** This method will be used to compare the hostname and port
     * with those that are configured in the settings
     *@param iName - server name
     *@param iPort - server port
     *@returns boolean iFound
     */
    private boolean isItinList(String iName, String iPort) {

        String sAddress, sPort;
        boolean iFound = false;

        // Reads the same ten slots as GetClientServerList but matches names case-sensitively.
        for (int ii = 0; ii < 10; ii++) {
            sAddress = new String(parent.settings.getProperty("ServerAddress" + ii));
            if (!sAddress.equals("")) {
                sPort = parent.settings.getProperty("ServerPort" + ii);
                if (!sPort.equals("")) {
                    if (iName.equals(sAddress) && iPort.equals(sPort)) {
                        // Client is on our list
                        iFound = true;
                        break;
                    }
                }
            }
        }
        return iFound;
    }
    
    /** Main Method
     * Sends the acceptRequestPort information.  The data collector then
     * updates the data collector file stored on the collector with 
     * information about this client and returns the client settings.
     *@param DO_Socket - connection to the server
     *@return int - 0 if sent, -1 on error, 1 if ViaSocket is not set
    */
    public int sendClientInfo(KEG_Connection DO_Socket) {
        String inStr;
        String outStr;
        int rc = 0;
        boolean cOK = false;
        try {
            
            // see if the VIASOCKET parameter is set, if not, just say good bye
            String isViaSocket = parent.settings.getProperty("ViaSocket");
            // Anything other than exactly "Yes" returns 1 before anything is sent.
            if (!isViaSocket.equals("Yes")) {
                return 1;
            }

            AcceptPort = parent.settings.getProperty("AcceptRequestPort");

            // refresh the server list (to make sure we don't have
            // multiple entries with different names for the same server)
            ServerList = GetClientServerList();

            // After a reply that carried settings, the next call sends CLIENTDELSETTINGS and
            // clears the flag, so the call after that sends CLIENTINFO again.
            if (NewSettings == true) {
                KEG_Message.put("MSG_CLI047", DO_Socket.getHostName(), DO_Socket.getPortString());
                // protocol:   "Protocol^AcceptRequestPort"
                outStr = "CLIENTDELSETTINGS^" + AcceptPort;
                DO_Socket.send(outStr);
                inStr = DO_Socket.ack();
                DO_Socket.close();
                cOK = true;
                NewSettings = false;
                KEG_Message.put("MSG_CLI048", DO_Socket.getHostName(), DO_Socket.getPortString());
            }
            else {
                KEG_Message.put("MSG_CLI031", DO_Socket.getHostName(), DO_Socket.getPortString());
                // Sent as "CLIENTINFO^<port>^<build data>^<option>^<server list>".
                outStr = "CLIENTINFO" + "^" + AcceptPort +"^" + parent.LoadBuildData() + "^" + parent.option + "^" + ServerList;
                DO_Socket.send(outStr);

                KEG_Message.put("MSG_CLI029", DO_Socket.getHostName(), DO_Socket.getPortString());

                KEG_Message.put("MSG_CLI049", DO_Socket.getHostName(), DO_Socket.getPortString());

                // CLIENTSETTINGS and, when present, COLLECTORINFO follow on the same connection
                // before any ack is read.
                DO_Socket.send(GetSettings());

                KEG_Message.put("MSG_CLI050", DO_Socket.getHostName(), DO_Socket.getPortString());

                String acceptRequestPort = parent.settings.getProperty("AcceptRequestPort");

                String collectorInfo = parent.GetCollectorInfo();

                if (collectorInfo != null)
                {
                    outStr = acceptRequestPort + "^" + collectorInfo + "^" + ServerList;

                    String collectorInfoOut = "COLLECTORINFO" + "^" + outStr;		
                						
                    KEG_Message.put("MSG_CLI051", DO_Socket.getHostName(), DO_Socket.getPortString());

                    DO_Socket.send(collectorInfoOut);

                    KEG_Message.put("MSG_CLI052", DO_Socket.getHostName(), DO_Socket.getPortString());
                }
                // From here on the call counts as sent: a failure while reading the reply or
                // saving settings still returns 0.
                cOK = true;

                // check if we got a YES back from the server (got new settings)
                inStr = DO_Socket.ack();
                // Only a reply starting with "YES" carries settings to save.
                if (inStr.startsWith("YES")) {
                    KEG_Message.put("MSG_CLI054", inStr);
                    NewSettings = true;
                    SaveSettings(inStr);
                }
                DO_Socket.close();
                cOK = true;
            }
        }
        catch (Exception e) {
            // Reached with cOK still false when a send fails, so -1 is returned.
            KEG_Message.put("MSG_CLI042", DO_Socket.getHostName(), DO_Socket.getPortString());
            parent.putStackTrace(e);
            DO_Socket.close();
        }
        if (cOK)
            rc = 0;
        else
            rc = -1;
        return rc;
    }

}
