import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.common.KEG_Translate;
import com.rallanix.art.common.KEG_UTF8Reader;
import com.rallanix.art.encryption.DecryptStream;
import com.rallanix.art.encryption.EncryptStream;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The KEGC_AcceptRequestHelper provide the communication with the client side of the Manager.
 * The KEGC_AcceptRequestHelper is instantiated to talk with any system that contacts the listening port.
 * Each incoming connection is handled by its own instance, which reads one command and processes it.
 */
public class KEGC_AcceptRequestHelper extends Thread implements KEG_ResourceTable {

    static public String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_AcceptRequestHelper.java,v 1.4 2005/09/12 08:01:20 devuser Exp $ ";  //$NON-NLS-1$

    static public String MAINT = "@(#) 1-3B8ZE,DCR861,862.007,1-4Y9WS,1-525HL,1-525HH,1-541B6,1-52WVS,15JVJ7.1-13157407,1-14620701,1-18963603,909.000,IY66707, IY68304, UE IY73479";  //$NON-NLS-1$

    private static final String CLIENT_ZIP_FILE = "Client.zip"; //$NON-NLS-1$

    private static final int CLIENT_WIDTH = 450;

    private static final int CLIENT_HEIGHT = 170;

    private static final int BYTE_SIZE = 10240;

    private static final String DATA_DIRECTORY = "data"; //$NON-NLS-1$

    private static final String FILTER_FILE = "filter.set"; //$NON-NLS-1$

    private static final String CLIENT_SET_FILE = "candle.set"; //$NON-NLS-1$

    private static final String COLLECTOR_SET_FILE = "collector.set"; //$NON-NLS-1$

    private static final String NEW_COLLECTOR_SET_FILE = "newcollector.set"; //$NON-NLS-1$

    private KEGC_Client parent;

    private Socket incoming;           //   The communication socket

    private KEG_UTF8Reader reader;    //  The incoming data stream

    private String LockedHost;         //  The host holding the profile lock

    private String CHostName;

    private String HostName;

    private String IPAddress;

    private static String CollectorSync = new String("CollectorSync"); //$NON-NLS-1$

    private KEGC_ClientGUI parentGUI;

    public KEGC_AcceptRequestHelper(KEGC_Client instance, Socket incoming) {
        this.parent = instance;
        this.incoming = incoming;
        if (this.parent.getbIsGUI()) {
            parentGUI = this.parent.getclientGUI();
        }
    }

    /**
     * Test if the collector at the specified host/port is active
     * 
     * @param host Host to test
     * @param port Port of the collector
     * @return boolean True = Collector is active
     */
    private boolean CheckCollector(String host, String port) {
        boolean b = false;
        boolean closeSocket = false;

        PrintWriter os = null;
        BufferedReader is = null;
        Socket socket = null;

        try {

            //  Try to open a connection to the collector

            socket = new Socket(host, Integer.parseInt(port), parent.getInetAddr(), 0);

            // The flag keeps the catch block from closing a socket that was never created.
            closeSocket = true;

            //  Get the output stream

            os = new PrintWriter(socket.getOutputStream());

            //  Send a check request to the collector

            os.println("CHECKCOLLECTOR"); //$NON-NLS-1$

            //  Flush the socket
            os.flush();

            //  Set the timeout on the socket
            socket.setSoTimeout(30000);

            //  Open an input stream for the socket
            is = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            //  Read the reply
            String reply = is.readLine();

            //  Collector is active
            if (reply.equals("#OK")) { //$NON-NLS-1$
                b = true;
            }

            socket.close();

        } catch (Exception e) {

            //  Collector is not active

            try {
                if (closeSocket) {
                    socket.close();
                }
            } catch (Exception ie) {
                if (parent.isDebug()) {
                    parent.putStackTrace(ie);
                }
            }
        }

        return b;
    }

    /**
     * Test if the caller is one of the Manager Servers of the settings or this client's own address
     * 
     * @return boolean True = known caller
     */
    private boolean isKnownCaller() {
        InetAddress caller = incoming.getInetAddress();

        if (caller.equals(parent.getInetAddr())) {
            return true;
        }

        // Up to ten servers are read, ServerAddress0 to ServerAddress9. Empty entries are skipped,
        // and every resolved address of a name is compared, so a name with several addresses still
        // matches.
        for (int i = 0; i < 10; i++) {
            String server = parent.settings.getProperty("ServerAddress" + i, ""); //$NON-NLS-1$ //$NON-NLS-2$

            try {
                if (!server.equals("") && Arrays.asList(InetAddress.getAllByName(server)).contains(caller)) { //$NON-NLS-1$
                    return true;
                }
            } catch (UnknownHostException e) {

                //  A server that can't be resolved isn't the caller
            }
        }

        return false;
    }

    /**
     * This routine checks the lock status of the specified host/profile.
     * If the specified host/profile is already locked returns true
     * 
     * @param remoteHost The host requesting the profile
     * @param profile The profile
     * @param IPaddress The IPAddress of the remote client
     * @return boolean True = profile locked / False = profile is not locked
     */
    private boolean CheckRemoteControlLock(String remoteHost, String profile, String IPaddress) {
        boolean lock = false;

        //  Check the lock status

        String info = parent.CheckRemoteControlLock(remoteHost, profile, IPaddress);

        StringTokenizer st = new StringTokenizer(info, "^"); //$NON-NLS-1$

        // The parent answers "holder^profile". The call also sets LockedHost, which the "#LOCK^"
        // replies read, so it must run before LockedHost is used.
        LockedHost = st.nextToken();

        // A reply with fewer than two tokens throws NoSuchElementException, which reaches the
        // caller's catch block.
        String lockprofile = st.nextToken();

        //  Is this host/profile locked by someone else?

        if (!LockedHost.equalsIgnoreCase(remoteHost) || !lockprofile.equalsIgnoreCase(profile)) {
            lock = true;
        }

        return lock;
    }

    /**
     * Read the contents of the collector settings file
     * 
     * @param filename Name of the collector settings file
     * @return String Collector settings codes
     */
    private String GetCollectorSettings(String filename) {
        String settings = new String();
        DecryptStream is = null;

        //  synchronize on the parent so
        //  this only gets invoked from one thread

        //  at a time

        synchronized (parent) {

            try {

                //  Open the collector settings file

                is = new DecryptStream(filename);

                //  Skip the two header lines

                is.readLine();
                // The two lines skipped here are the comment and date header that SaveSettings and
                // ProcessCollectorSettings write first.
                is.readLine();

                //  Variables for receiving the file

                String line;

                //  Loop until eof

                while ((line = is.readLine()) != null) {

                    //  Append the line to the settings string

                    settings = settings + line + "^"; //$NON-NLS-1$
                }

                is.close();

            } catch (Exception e) {

                //  Unable to load the collector settings file

                try {
                    is.close();
                } catch (Exception fe) {
                    if (parent.isDebug()) {
                        parent.putStackTrace(fe);
                    }
                }
            }
        }

        return settings;
    }

    /**
     * This routine answers a check that the client is running
     *
     */
    private void ProcessCheckClient() {

        PrintWriter output_stream = null;

        try {
            KEG_Message.put("MSG_CAH023", HostName);

            //  Get the output stream

            output_stream = new PrintWriter(incoming.getOutputStream());

            //  Send a message to the caller

            output_stream.println("#OK"); //$NON-NLS-1$

            //  Flush the socket
            output_stream.flush();

        } catch (Exception e) {

            //  IO error creating reader or writer

            KEG_Message.put("MSG_CAH017", e.toString());
            parent.putStackTrace(e);
        }

    }

    /**
     * This routine processes a request for client setting's
     * 
     * @param SettingsRequest The parameters from the request
     */
    private void ProcessClientQuerySettings(String SettingsRequest) {

        PrintWriter output_stream = null;

        //  The settings

        String settings = new String("#NOK"); //$NON-NLS-1$

        ZipOutputStream zipos = null;

        ZipEntry zipentry = null;
        String entryname = null;

        try {

            KEG_Message.put("MSG_CAH010", HostName);

            //  Tokenize the input string

            StringTokenizer st = new StringTokenizer(SettingsRequest, "^"); //$NON-NLS-1$

            //  Dummy Processing Code
            String dummy = st.nextToken();

            //  Client host name

            String remoteHost = CHostName;

            //  Node name

            String node = st.nextToken();

            //  Send the reply as a zip entry
            entryname = HostName + node + "A" + ".fil";
            // The reply travels as a single deflated zip entry named HostName + node + "A.fil",
            // e.g. "pc7N1A.fil". The stream is opened before the lock check, so a "#LOCK" reply is
            // zipped too.
            zipos = new ZipOutputStream(incoming.getOutputStream());
            zipos.setMethod(ZipOutputStream.DEFLATED);
            zipentry = new ZipEntry(entryname);
            zipentry.setMethod(ZipOutputStream.DEFLATED);
            zipos.putNextEntry(zipentry);
            output_stream = new PrintWriter(zipos);

            //  Validate the lock

            if (CheckRemoteControlLock(remoteHost, node, IPAddress)) {

                //  Formulate the message

                settings = new String("#LOCK^" + LockedHost); //$NON-NLS-1$

            } else {

                //  Load the filter file
                parent.settings.loadFilters(DATA_DIRECTORY + File.separator + FILTER_FILE);

                //  Convert the settings to a delimited strings

                settings = parent.settings.toDelimitedString();

                //  Formulate the message

                settings = "#OK:" + settings; //$NON-NLS-1$

                if (parent.isDebug()) {

                    KEG_Message.putLog("MSG_CAH000", "Settings=" + settings); //$NON-NLS-1$
                }
            }

            output_stream.println(settings);

            //  Flush the socket
            output_stream.flush();

            // finish() writes the zip trailer. Without it the receiver cannot read the entry.
            zipos.finish();
            output_stream.close();

        } catch (Exception e) {

            //  IO error creating reader or writer

            KEG_Message.put("MSG_CAH014", e.toString());
            parent.putStackTrace(e);
            output_stream.println("#NOK");
            output_stream.flush();
        }

    }

    /**
     * This routine processes a request for client settings
     * 
     * @param settingsrequest The settings to process
     */

    private void ProcessClientSettings(String settingsrequest) {

        PrintWriter output_stream = null;

        //  The settings

        String settings = new String();

        //  Have we found situation info?

        boolean bsituation = false;

        try {
            KEG_Message.put("MSG_CAH008", HostName);

            output_stream = new PrintWriter(incoming.getOutputStream());

            //  Client host name

            String remoteHost = CHostName;

            // The request is split on ':' before any URL decoding, so encoded ':' or '='
            // characters inside values survive, e.g. "CLIENTSETTINGS:P1:Key=a%3Ab".
            StringTokenizer stHeader = new StringTokenizer(settingsrequest, ":"); //$NON-NLS-1$

            //  The dummy header
            String dummy = stHeader.nextToken();

            //  The profile

            String Profile = stHeader.nextToken();

            //  Check the lock status - if locked, can't save the client settings

            if (!CheckRemoteControlLock(remoteHost, Profile, IPAddress)) {

                //  Determine that we have some settings to save

                while (stHeader.hasMoreElements()) {
                    //  Initialize
                    String s1 = new String();
                    String s2 = new String();

                    //  Get the name/value pair
                    s1 = stHeader.nextToken();

                    //  Is this header a situation?

                    if (s1.startsWith("Situation")) { //$NON-NLS-1$

                        //  We have situation info

                        bsituation = true;

                        //  Add the situation info

                        settings = settings.concat(KEG_Translate.URLdecode(s1));

                    } else {

                        try {

                            StringTokenizer st = new StringTokenizer(s1, "="); //$NON-NLS-1$

                            // A token without '=' is stored with an empty value. Only the value is
                            // URL-decoded, not the key.
                            if (st.countTokens() > 1) {
                                s1 = st.nextToken().trim();
                                s2 = KEG_Translate.URLdecode(st.nextToken().trim());
                                parent.settings.put(s1, s2);
                            } else {
                                s1 = st.nextToken();
                                s2 = "";
                                parent.settings.put(s1, s2);
                            }
                        } catch (NoSuchElementException ex) {

                            //  Ignore malformed name/value pairs
                        }
                    }
                }

                //  Process Filter settings
                ProcessFilterSettings(settings, bsituation);

                // The reply is written before refresh(), so the caller gets "#OK^date" even if the
                // refresh takes time.
                String sBuildDate = UpdateBuildDate();
                output_stream.println("#OK^" + sBuildDate); //$NON-NLS-1$ 
                output_stream.flush();
                parent.refresh();
                return;
            } else {

                //  We'd better tell the calling client
                //  that we are locking this thing
                output_stream.println("#LOCK^" + LockedHost); //$NON-NLS-1$
                output_stream.flush();
            }

        } catch (Exception e) {
            KEG_Message.put("MSG_CAH015", e.toString());
            parent.putStackTrace(e);
            output_stream.println("#NOK");
            output_stream.flush();

            try {
                // Reloading the settings file discards any name/value pairs already put before the
                // failure.
                parent.settings.load(CLIENT_SET_FILE);
            } catch (IOException ie) {
                KEG_Message.put("MSG_CAH035", new File(CLIENT_SET_FILE).getAbsolutePath(), ie.toString());
                parent.putStackTrace(ie);
            }
        }

    }

    /**
     * This routine updates the collector status list
     * 
     * @param collectorinfo The collector info
     */
    private void ProcessCollectorInfo(String collectorinfo) {
        try {

            // CollectorSync is static, so this serialises status reports across all helper threads
            // and with ProcessCollectorNewSettings.
            synchronized (CollectorSync) {
                KEG_Message.put("MSG_CAH022", HostName);

                //  Get the output stream

                PrintWriter output_stream = new PrintWriter(incoming.getOutputStream());

                //  Extract status information from the string

                int ix = collectorinfo.indexOf('^');

                if (ix != -1) {

                    //  See if we have a new Collector Settings File

                    File SetFile = new File(NEW_COLLECTOR_SET_FILE);

                    // A pending new collector settings file is sent once as "YES^line1^line2^..."
                    // and then deleted. In that case the status itself is not recorded.
                    if (SetFile.exists()) {

                        String settings = GetCollectorSettings(NEW_COLLECTOR_SET_FILE);

                        if (settings.length() > 0) {
                            output_stream.println("YES^" + settings); //$NON-NLS-1$
                            output_stream.flush();
                        } else {
                            output_stream.println("NO"); //$NON-NLS-1$
                            output_stream.flush();
                        }

                        SetFile.delete();

                    } else {

                        // The caller's name and address replace the command. "KEE_STATUS^up" from
                        // host h with address ip becomes "h^ip^up".
                        collectorinfo = CHostName + "^" + IPAddress + "^" + collectorinfo.substring(ix + 1); //$NON-NLS-1$ //$NON-NLS-2$

                        KEG_Message.put("MSG_CAH000", "OriginalInfo:" + collectorinfo); //$NON-NLS-1$

                        parent.setCollectorInfo(collectorinfo);

                        if (parent.getHeartbeatIsReady()) {

                            //  Flag the settings as changed
                            parent.setSettingChange(true);

                        } else {

                            //  Notify heartbeat processor of change

                            parent.setHeartbeatNotify(true);
                        }

                        //  Send a message to the caller

                        output_stream.println("NO"); //$NON-NLS-1$

                        //  Flush the socket
                        output_stream.flush();
                    }

                    // The pause is taken while holding CollectorSync, so every other collector
                    // request waits at least three seconds behind it.
                    Thread.sleep(3000);

                } else {
                    KEG_Message.put("MSG_CAH011", collectorinfo);

                    //  Send a message to the caller

                    output_stream.println("NO"); //$NON-NLS-1$

                    //  Flush the socket
                    output_stream.flush();
                }
            }

        } catch (Exception e) {

            KEG_Message.put("MSG_CAH020", e.toString());
            parent.putStackTrace(e);
        }
    }

    /**
     * This routine processes a request for collector setting's
     * 
     * @param SettingsRequest The parameters from the request
     */
    private void ProcessCollectorNewSettings(String SettingsRequest) {
        String settings = new String("#OK"); //$NON-NLS-1$

        PrintWriter output_stream = null;

        StringTokenizer st = null;

        try {
            KEG_Message.put("MSG_CAH018", HostName);

            //  Tokenize the input string

            st = new StringTokenizer(SettingsRequest, "^"); //$NON-NLS-1$

            //  Dummy Processing Code
            String dummy = st.nextToken();

            //  Client host name

            String remoteHost = CHostName;

            //  Node name

            String node = st.nextToken();

            // The request is "KEE_NEWSETTINGS^node^profile^host^port^line1^line2...". Five tokens
            // are consumed here, and the rest are the settings lines.
            String collectorProfile = st.nextToken();

            String collectorHost = st.nextToken();

            String collectorPort = st.nextToken();

            //  Validate the lock

            if (CheckRemoteControlLock(remoteHost, node, IPAddress)) {

                //  Formulate the message

                settings = "#LOCK^" + LockedHost; //$NON-NLS-1$
            } else {

                // Holding CollectorSync keeps a status report from picking up the pending file
                // while it is being written.
                synchronized (CollectorSync) {

                    // If the collector answers, it is told to resend and nothing is saved.
                    // Otherwise the lines go to the pending file, which the collector receives on
                    // its next KEE_STATUS report.
                    if (CheckCollector(collectorHost, collectorPort)) {
                        settings = "#RESEND"; //$NON-NLS-1$
                    } else {
                        if (SaveSettings(NEW_COLLECTOR_SET_FILE, st)) {
                            settings = "#OK"; //$NON-NLS-1$

                            // The first tokenizer was used up by SaveSettings, so a fresh one
                            // re-skips the same five leading tokens before writing the current
                            // settings file.
                            st = new StringTokenizer(SettingsRequest, "^"); //$NON-NLS-1$

                            st.nextToken();
                            st.nextToken();
                            st.nextToken();
                            st.nextToken();
                            st.nextToken();

                            SaveSettings(COLLECTOR_SET_FILE, st);

                        } else {
                            settings = "#NOK"; //$NON-NLS-1$
                        }
                    }
                }
            }

            //  Get the output stream

            output_stream = new PrintWriter(incoming.getOutputStream());

            output_stream.println(settings);

            //  Flush the socket
            output_stream.flush();

        } catch (Exception e) {

            //  IO error creating reader or writer

            try {
                KEG_Message.put("MSG_CAH019", e.toString());
                parent.putStackTrace(e);

                //  Get the output stream

                output_stream = new PrintWriter(incoming.getOutputStream());

                output_stream.println("#NOK"); //$NON-NLS-1$

                //  Flush the socket
                output_stream.flush();

            } catch (Exception ae) {
                parent.putStackTrace(ae);
            }
        }

    }

    /**
     * This routine processes a request for collector setting's
     * 
     * @param SettingsRequest The parameters from the request
     */

    private void ProcessCollectorQuerySettings(String SettingsRequest) {
        ZipOutputStream output_stream = null;

        PrintWriter pw = null;
        //  The settings

        String settings = new String("#OK"); //$NON-NLS-1$

        //  Input stream

        DecryptStream inputStream = null;
        ZipEntry zipentry = null;
        String entryname = null;

        try {

            KEG_Message.put("MSG_CAH016", HostName);

            //  Tokenize the input string

            StringTokenizer st = new StringTokenizer(SettingsRequest, "^"); //$NON-NLS-1$

            //  Dummy Processing Code
            String dummy = st.nextToken();

            //  Client host name

            String remoteHost = CHostName;

            //  Node name

            String node = st.nextToken();

            //  Send the reply as a zip entry
            entryname = HostName + node + "A" + ".fil";
            output_stream = new ZipOutputStream(incoming.getOutputStream());
            output_stream.setMethod(ZipOutputStream.DEFLATED);
            zipentry = new ZipEntry(entryname);
            zipentry.setMethod(ZipOutputStream.DEFLATED);
            output_stream.putNextEntry(zipentry);
            pw = new PrintWriter(output_stream);

            //  Validate the lock

            if (CheckRemoteControlLock(remoteHost, node, IPAddress)) {
                //  Formulate the message
                settings = "#LOCK^" + LockedHost; //$NON-NLS-1$
            } else {

                try {

                    if ((new File(COLLECTOR_SET_FILE)).exists()) {

                        //  Open the collector settings file
                        inputStream = new DecryptStream(COLLECTOR_SET_FILE);

                        String line;

                        //  Skip the two header lines
                        inputStream.readLine();
                        inputStream.readLine();

                        //  Loop until eof
                        //  Read the next line from the file
                        while ((line = inputStream.readLine()) != null) {
                            // Each line gets a '^' on both sides. Lines "a" and "b" give
                            // "#OK^a^^b^".
                            settings = settings + '^' + line + '^';
                        }
                        inputStream.close();
                    } else {
                        // A missing file is answered with "#NOSETTINGS" rather than "#OK".
                        settings = "#NOSETTINGS"; //$NON-NLS-1$
                    }
                } catch (Exception e) {
                    try {
                        inputStream.close();
                    } catch (Exception ie) {
                    }
                }

            }

            pw.println(settings);

            //  Flush the socket
            pw.flush();

            output_stream.finish();
            pw.close();

        } catch (Exception e) {
            try {
                //  Exception occured

                KEG_Message.put("MSG_CAH014", e.toString());
                parent.putStackTrace(e);
                pw.println("#NOK");
                pw.flush();

                output_stream.finish();
                pw.close();
            } catch (Exception ee) {
                parent.putText(ee.getMessage());
            }
        }
    }

    /**
     * This routine saves collector settings data
     * 
     * @param settingsrequest The settings to process
     */
    private void ProcessCollectorSettings(String settingsrequest) {
        try {

            String settings = new String();

            KEG_Message.put("MSG_CAH021", HostName);

            //  Extract settings from the string

            int ix = settingsrequest.indexOf('^');

            if (ix != -1) {

                // "KEE_SETTINGS^l1^l2" stores l1 and l2. StringTokenizer drops empty tokens, so
                // "^^" between lines writes nothing.
                settings = settingsrequest.substring(ix + 1);

                //  Delete the old file, if any
                boolean f = (new File(COLLECTOR_SET_FILE)).delete();

                //  Create the new file

                EncryptStream os = new EncryptStream(COLLECTOR_SET_FILE);
                // Two header lines come first, matching SaveSettings, because the readers skip
                // exactly two lines.
                os.writeLine("#Properties of Candle ETEWatch Manager"); //$NON-NLS-1$
                os.writeLine("#" + new Date()); //$NON-NLS-1$

                StringTokenizer st = new StringTokenizer(settings, "^"); //$NON-NLS-1$

                while (st.hasMoreElements()) {
                    os.writeLine(st.nextToken());
                }

                os.close();
            } else {
                // Without a '^' the existing file is left untouched.
                KEG_Message.put("MSG_CAH012", settingsrequest);
            }

        } catch (Exception e) {
            //  Exception occured

            KEG_Message.put("MSG_CAH013", e.toString());
            parent.putStackTrace(e);
        }
    }

    /**
     * This routine saves the filter settings supplied in the character string passed as a
     * parameter.
     * 
     * @param settings
     *           The situation settings; the part after '=' holds the situation lines delimited by '^'
     * @param bsituation
     *           Indicates if we have situation data
     * 
     */
    private void ProcessFilterSettings(String settings, boolean bsituation) {

        KEG_Message.put("MSG_CAH009", HostName);

        //  Now process the situation data

        KEGC_SituationManager situationManager = new KEGC_SituationManager();

        if (bsituation) {

            int ix = settings.indexOf('=');

            if (ix != -1) {

                // "Situation=s1^s2" yields the situations s1 and s2.
                settings = settings.substring(ix + 1);

                StringTokenizer stRecd = new StringTokenizer(settings, "^"); //$NON-NLS-1$

                while (stRecd.hasMoreTokens()) {

                    settings = stRecd.nextToken();

                    situationManager.addSituation(settings);
                }
            }
        }

        //  Save the filter file
        situationManager.Save();
        parent.putText("New filters saved.");
    }

    private void RecycleManagerClient() {

        if (!parent.option.equalsIgnoreCase("-send")) {

            parent.putText("New profile saved, restarting Client.");

            parent.RestartingClient();

        } else {
            parent.putText("New profile saved.");
            parent.putText("Stopping batch mode Manager Client.");

            processExit();
        }
    }

    /**
     * This routine saves an encrypted version of the specified settings
     * file using the supplied tokenizer data
     * 
     * @param SetFile The name of the file to save
     * @param st The tokenizer containing the data
     * 
     * @return boolean true=Success / false=Failure
     */
    private boolean SaveSettings(String SetFile, StringTokenizer st) {

        boolean b = true;

        EncryptStream os = null;

        try {

            //  Delete the old file
            boolean f = (new File(SetFile)).delete();

            //  Create the new file

            os = new EncryptStream(SetFile);
            os.writeLine("#Properties of Candle ETEWatch Manager"); //$NON-NLS-1$
            os.writeLine("#" + new Date()); //$NON-NLS-1$

            while (st.hasMoreTokens()) {
                os.writeLine(st.nextToken());
            }

            os.close();
        } catch (Exception e) {

            //  Exception occured

            b = false;

            KEG_Message.put("MSG_CAH032", e.toString());
            parent.putStackTrace(e);

            try {
                os.close();

            } catch (Exception ie) {
                if (parent.isDebug()) {
                    parent.putStackTrace(ie);
                }
            }

        }

        return b;
    }

    private String UpdateBuildDate() {
        String strTime;

        Date date = new Date();
        // The time is formatted in GMT, independent of the local zone. The SHORT style still
        // follows the default locale.
        TimeZone tz = TimeZone.getTimeZone("GMT");

        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.SHORT);
        df.setTimeZone(tz);
        // set the build time with GMT in client  
        strTime = df.format(date);

        return strTime;
    }

    private void exitClient() {
        //  Output stream
        PrintWriter os = null;

        try {
            //  Get the output stream

            os = new PrintWriter(incoming.getOutputStream());

            //  Send a message to the caller

            os.println("#OK"); //$NON-NLS-1$

            //  Flush the socket
            os.flush();

            processExit();

        } catch (IOException e) {

            //  IO error creating reader or writer

            KEG_Message.put("MSG_CAH024", e.toString());
            parent.putStackTrace(e);
        } catch (Exception e) {
            //  IO error creating reader or writer

            KEG_Message.put("MSG_CAH024", e.toString());
            parent.putStackTrace(e);
        }
    }

    private void processExit() {
        parent.SetForceExit();
        parent.ProcessExit();
    }

    /**
     *  Read the settings from the input stream up
     *  to the point of eof and store each key=value
     *  record in the parent settings
     *
     */
    private void readSettings()
            throws IOException {
        String inrecd;
        String key;
        String value;
        int ix;

        inrecd = null;

        // Reading stops only at end of stream, so the sender must close its side to finish the
        // profile.
        while ((inrecd = reader.readLine()) != null) {

            //  Make sure this isn't a comment
            if (inrecd.startsWith("#")) {
                if (parent.isDebug()) {
                    parent.logText("This record is a comment, discarded."
                            + "  (Contents of input record: <" + inrecd + ">)");
                }
                continue;

            } else if ((ix = inrecd.indexOf("=")) >= 0) {

                //  Ok. We have a good record
                key = inrecd.substring(0, ix).trim();
                value = inrecd.substring(ix + 1).trim();

                if (parent.isDebug()) {
                    parent.logText("Key: <" + key + "> Value: <" + value
                            + "> added." + "  (Contents of input record: <" + inrecd + ">)");
                }

                //  Now store his properties

                parent.settings.put(key, value);

            } else {
                if (parent.isDebug()) {
                    parent.logText("Unexpected record format, discarded."
                            + "  (Contents of input record: <" + inrecd + ">)");
                }
            }
        }
    }

    public void run() {

        PrintWriter output_stream = null;

        try {

            // Lowest priority
            setPriority(MIN_PRIORITY);

            CHostName = incoming.getInetAddress().getHostName();
            IPAddress = incoming.getInetAddress().getHostAddress();

            // getHostName returns the address itself when no name is found. Otherwise only the
            // first label is kept, so "a.b.c" gives "a".
            if (!CHostName.equals(IPAddress)) {
                HostName = (new StringTokenizer(CHostName, ".")).nextToken(); //$NON-NLS-1$
            } else {
                HostName = IPAddress;
            }

            // The name is lowercased before the test below, so "LOCALHOST" also matches.
            CHostName = CHostName.toLowerCase();

            // A loopback caller is replaced by this machine's real name and address, so locks and
            // collector info name the machine rather than loopback.
            if (CHostName.equals("localhost") || IPAddress.equals("127.0.0.1")) { //$NON-NLS-1$ //$NON-NLS-2$
                try {
                    InetAddress add = InetAddress.getLocalHost();
                    InetAddress thisComputer = InetAddress.getByName(add.getHostAddress());
                    CHostName = thisComputer.getHostName();
                    CHostName = CHostName.toLowerCase();
                    IPAddress = add.getHostAddress();

                } catch (UnknownHostException ne) {
                    parent.putStackTrace(ne);
                }
            }

            try {
                reader = new KEG_UTF8Reader(incoming.getInputStream());

                //  Get the first record

                String inline = reader.readLine();

                if (parent.isDebug()) {
                    KEG_Message.putLog("MSG_CAH033", inline);
                }

                //  Only a Manager Server or this client's own address may change the settings or stop the client

                if ((inline.startsWith("CLIENTSETTINGS") || inline.startsWith("STOP") || inline.startsWith("MODE")
                        || inline.startsWith("RECEIVE") || inline.startsWith("KEE_NEWSETTINGS")) && !isKnownCaller()) {
                    KEG_Message.put("MSG_CAH000", "Request refused, " + incoming.getInetAddress().getHostAddress() + " is no Manager Server: " + inline); //$NON-NLS-1$ //$NON-NLS-2$
                    inline = "DUMMY"; //$NON-NLS-1$
                }

                if (inline.startsWith("CHECKCLIENT")) {
                    ProcessCheckClient();
                }

                //  Is this a RCO to the client?

                if (inline.startsWith("QUERYSETTINGS")) {
                    ProcessClientQuerySettings(inline);
                }

                if (inline.startsWith("CLIENTSETTINGS")) {
                    ProcessClientSettings(inline);
                }

                if (inline.startsWith("STOP")) {

                    //  Exit the client
                    exitClient();
                }

                if (inline.startsWith("KEE_STATUS")) {
                    ProcessCollectorInfo(inline);
                }

                if (inline.startsWith("KEE_SETTINGS")) {
                    ProcessCollectorSettings(inline);
                }

                if (inline.startsWith("KEE_CURRENTSETTINGS")) {
                    ProcessCollectorQuerySettings(inline);
                }

                if (inline.startsWith("KEE_NEWSETTINGS")) {
                    ProcessCollectorNewSettings(inline);
                }

                if (inline.startsWith("MODE")) {

                    //  Is this an RCO?  If so, replied
                    //  with #OK or #NOK/#LOCK

                    boolean bOK = false;

                    if (inline.indexOf("RMT:") != -1) { //$NON-NLS-1$		
                        bOK = true;

                        output_stream = new PrintWriter(incoming.getOutputStream());

                        StringTokenizer st = new StringTokenizer(inline, ":"); //$NON-NLS-1$

                        String s = st.nextToken();
                        s = st.nextToken();

                        // Tokens are split on ':'. For "MODE:RMT:P1:ADMIN" the first two tokens
                        // are skipped and "P1" is the profile whose lock is checked.
                        if (CheckRemoteControlLock(CHostName, st.nextToken(), IPAddress)) {
                            //  Send a message to the caller
                            output_stream.println("#LOCK^" + LockedHost); //$NON-NLS-1$
                            output_stream.flush();
                            // Resetting the line means none of the mode keywords below can match,
                            // so a locked caller cannot change the mode.
                            inline = "DUMMY"; //$NON-NLS-1$		    
                        }

                    }

                    // Keywords are searched anywhere in the line and tried in the order DEBUG,
                    // STOP, ADMIN, HIDDEN, NORMAL. The first one found wins, and a reply is
                    // written only when the line held "RMT:".
                    if (inline.indexOf("DEBUG") != -1) { //$NON-NLS-1$ 
                        parent.setDebug(true);
                        parent.setDebugTimeStamps(true);

                        if (bOK) {
                            output_stream.println("#OK"); //$NON-NLS-1$
                            output_stream.flush();
                        }

                    } else if (inline.indexOf("STOP") != -1) //$NON-NLS-1$
					{
                        processExit();

                    } else if (inline.indexOf("ADMIN") != -1) { //$NON-NLS-1$ 
                        // parentGUI is only set in the constructor when the client runs with a
                        // GUI. ADMIN, HIDDEN and NORMAL rely on it.
                        parentGUI.setToolBar(true);

                        parent.option = new String("-admin");
                        KEGC_ClientGUI.instanceGUI.setMode(true);
                        parentGUI.setResizable(true);
                        // SizeX and SizeY must hold integers. A bad value throws
                        // NumberFormatException, which ends in the outer catch.
                        Dimension d = new Dimension(Integer.parseInt(parent.settings.getProperty("SizeX")), Integer.parseInt(parent.settings.getProperty("SizeY"))); //$NON-NLS-1$ //$NON-NLS-2$

                        parentGUI.setSize(d.width, d.height);

                        //  Re-display the GUI
                        parentGUI.pnlTool.setVisible(true);
                        parentGUI.setVisible(true);

                        parent.setDebug(false);

                        if (bOK) {
                            output_stream.println("#OK"); //$NON-NLS-1$
                            output_stream.flush();
                        }

                    } else if (inline.indexOf("HIDDEN") != -1) { //$NON-NLS-1$ 

                        parent.option = new String("-hidden");

                        parentGUI.setVisible(false);

                        parent.setDebug(false);

                        if (bOK) {
                            output_stream.println("#OK"); //$NON-NLS-1$
                            output_stream.flush();
                        }

                    } else if (inline.indexOf("NORMAL") != -1) { //$NON-NLS-1$ 

                        parent.option = new String("-client");
                        parentGUI.setResizable(true);
                        Dimension d = new Dimension(Integer.parseInt(parent.settings.getProperty("SizeX")), Integer.parseInt(parent.settings.getProperty("SizeY"))); //$NON-NLS-1$ //$NON-NLS-2$
                        parentGUI.setSize(d.width, d.height);

                        parentGUI.setMode(false);

                        //  Re-display the GUI
                        parentGUI.setVisible(true);
                        parentGUI.pnlTool.setVisible(false);

                        if (bOK) {
                            output_stream.println("#OK"); //$NON-NLS-1$
                            output_stream.flush();
                        }

                        parent.setDebug(false);

                    } else {
                        if (bOK) {
                            output_stream.println("#NOK"); //$NON-NLS-1$
                            output_stream.flush();
                        }
                    }

                } else if (inline.equals("SEND DATA")) {
                    KEG_Message.put("MSG_CAH001", incoming.getInetAddress().toString());

                    //  Are we sending via socket or email?

                    if (parent.settings.getProperty("ViaSocket").equals("Yes")) { //$NON-NLS-1$ //$NON-NLS-2$
                        new KEGC_DetailSender(this.parent).start();
                    } else if (parent.settings.getProperty("ViaMail").equals("Yes")) { //$NON-NLS-1$ //$NON-NLS-2$
                        new KEGC_DetailMailer(this.parent).start();
                    }
                } else if (inline.equals("RECEIVE PROFILE")) {

                    // The counter is shared by every helper thread. Only the request that sees a
                    // count of 1 refreshes or exits, so overlapping RECEIVE requests don't restart
                    // or stop the client while another is still reading.
                    synchronized (KEGC_AcceptRequestHelper.class) { parent.sendModeActiveCount++; }
                    try {

                        //  Read and save the new profile
                        KEG_Message.put("MSG_CAH002");
                        KEG_Message.put("MSG_CAH003");
                        readSettings();
                        parent.settings.saveSettings(CLIENT_SET_FILE);
                        KEG_Message.put("MSG_CAH004");

                        if (parent.isDebug()) {
                            parent.logText("sendModeActiveCount 1: " + parent.sendModeActiveCount); //$NON-NLS-1$
                        }

                        if (parent.sendModeActiveCount == 1) {
                            if (!parent.option.equalsIgnoreCase("-send")) {
                                parent.refresh();
                            } else {
                                KEG_Message.put("MSG_CAH006");
                                processExit();
                            }

                        }
                    } catch (Exception ie) {
                        KEG_Message.put("MSG_CAH026", ie.toString());
                        parent.putStackTrace(ie);
                    }
                    // The decrement sits after the try/catch, so it runs whether the profile was
                    // saved or an exception was caught.
                    synchronized (KEGC_AcceptRequestHelper.class) { parent.sendModeActiveCount--; }
                    if (parent.isDebug()) {
                        parent.logText("sendModeActiveCount 2: " + parent.sendModeActiveCount); //$NON-NLS-1$
                    }
                } else if (inline.equals("RECEIVE FILTER")) {

                    synchronized (KEGC_AcceptRequestHelper.class) { parent.sendModeActiveCount++; }
                    try {
                        String textline = null;

                        KEG_Message.put("MSG_CAH006");
                        boolean eof = false;

                        // The filter stream is the FilterInterval line, then the AverageInterval
                        // line, then one situation per line until the sender closes the stream.
                        textline = reader.readLine();

                        if (parent.isDebug()) {
                            parent.logText("FilterInterval: " + textline);
                        }

                        parent.settings.put("FilterInterval", textline);

                        textline = reader.readLine();

                        if (parent.isDebug()) {
                            parent.logText("AverageInterval: " + textline);
                        }

                        parent.settings.put("AverageInterval", textline);

                        KEGC_SituationManager situationManager = new KEGC_SituationManager();

                        while (!eof) {
                            textline = reader.readLine();
                            if (textline != null) {
                                if (parent.isDebug()) {
                                    parent.logText("Adding Situation: " + textline);
                                }
                                situationManager.addSituation(textline);
                            } else {
                                eof = true;
                            }
                        }

                        situationManager.Save();

                        KEG_Message.put("MSG_CAH007");

                        if (parent.isDebug()) {
                            parent.logText("sendModeActiveCount 3: " + parent.sendModeActiveCount); //$NON-NLS-1$
                        }

                        // The same count-of-1 rule as RECEIVE PROFILE applies: only the sole
                        // active request exits in "-send" mode or refreshes.
                        if (parent.sendModeActiveCount == 1) {
                            if (parent.option.equalsIgnoreCase("-send")) {
                                processExit();
                            } else {
                                parent.refresh();
                            }
                        }

                    } catch (EOFException ef) {
                        KEG_Message.put("MSG_CAH025", ef.toString());
                        parent.putStackTrace(ef);
                    } catch (Exception ie) {
                        KEG_Message.put("MSG_CAH030", ie.toString());
                        parent.putStackTrace(ie);
                    }

                    synchronized (KEGC_AcceptRequestHelper.class) { parent.sendModeActiveCount--; }
                    if (parent.isDebug()) {
                        parent.logText("sendModeActiveCount 4: " + parent.sendModeActiveCount); //$NON-NLS-1$
                    }
                } else if (inline.equals("STOP BATCH CLIENT")) {
                    KEG_Message.put("MSG_CAH005");
                    processExit();
                }

                // Closing here is skipped when a branch above ended the process first.
                reader.close();

                try {
                    incoming.close();

                } catch (Exception e) {
                    KEG_Message.put("MSG_CAH031", e.toString());
                    parent.putStackTrace(e);

                }

                if (parent.isDebug()) {
                    KEG_Message.putLog("MSG_CAH034", inline);
                }

            } catch (SocketException e) {

                KEG_Message.put("MSG_CAH027", e.toString());
                parent.putStackTrace(e);

                // Any socket or read failure closes both streams and stops this thread.
                stopManual();

            } catch (IOException e) {
                KEG_Message.put("MSG_CAH028", e.toString());
                parent.putStackTrace(e);

                stopManual();
            }

        } catch (Exception eed) {
            parent.putStackTrace(eed);
        }

    }

    public void stopManual() {

        try {

            reader.close();
            incoming.close();

        } catch (IOException e) {
            KEG_Message.put("MSG_CAH029", e.toString());
            parent.putStackTrace(e);
        }

        this.stop();
    }
}
