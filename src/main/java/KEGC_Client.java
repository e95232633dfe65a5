/*
 * Runs the monitoring client process from start to exit. The constructor loads settings from the
 * main file, then the backup file, then merges and deletes an install setup file. It then builds
 * trackers, opens the log and the optional GUI, and starts the connection pack, the accept-request
 * thread, the collector probe, the exception filter, the summary and detail senders or timers, and
 * finally the heartbeat. All components share the static instance and the settings object.
 * Collector state lives in collectorInfoString, and the remote-control holder lives in three
 * Remote* fields. Logging flows through putText into logText, which appends to the file, and
 * putCon, which feeds the GUI text area. ProcessExit saves the lock and collector state, saves the
 * settings, performs any "Send on Exit" sends and tears down the connection pack before exiting.
 */
import com.rallanix.art.common.KEG_Build;
import com.rallanix.art.common.KEG_ClientSettings;
import com.rallanix.art.common.KEG_Date;
import com.rallanix.art.common.KEG_Format;
import com.rallanix.art.common.KEG_InstanceManager;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Monitor;
import com.rallanix.art.common.KEG_Parent;
import com.rallanix.art.common.KEG_Properties;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.connpack.KEGP_ConnPack;
import com.rallanix.art.encryption.DecryptStream;
import com.rallanix.art.encryption.EncryptStream;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Serves as the parent object that the client's helper threads and dialogs receive as "this". The
 * constructor stores the single live object in the static instance field, which sharedInstance and
 * main's error handler read.
 */
public class KEGC_Client implements KEG_Parent, KEG_ResourceTable
{
public static String ID="@(#) $Header: /aimcvs/root/keg/KEGC_Client.java,v 1.7 2005/09/12 08:02:32 devuser Exp $";
public static String MAINT="@(#) 1-EOYU,BUILD_ID,1-12QTY,1-1FXIV,1-1LRER,1-1OQKX,669199,862.006,862.004,1-2Z8YL,1-34246,1-35YFB,1-3B8ZE,DCR861,862.007,1-4VLDQ,1-4Y9WS,1-505KS,1-504Q9,1-52WVS,862.008,1-5JVJ7,1-5C1NZ,1-13157407,KEG350,1-17597303,909.000,1-18235702,904.001,1-22990003,IY63994,131752,IY68304, UE IY73479";

//versionSymbol
private static final String CID=KEGC_Client.class.getName();

  //IPV6 Address
  private InetAddress hostNetAddress;


  volatile int sendModeActiveCount=0;

  //
  //Filenames
  //
  private static final String RemoteFile =  "remote.lck";
  /**
   * Holds one encrypted line of eleven caret-separated fields. CheckCollectorInfo reads it at
   * startup and SaveCollectorInfo rewrites it at exit.
   */
  private static final String CollectorFile =  "collector.lst";
  /**
   * The constructor writes this backup right after the main setting file, so both hold the same
   * content. settingsLoaded falls back to it when the main file is missing or unreadable.
   */
  static final String CLIENT_BACKUP_SETTING_FILE = "candle.se!";
  private static final String CLIENT_SETTING_FILE = "candle.set";
  /**
   * A plain properties file whose keys settingsLoaded copies over the loaded settings; the file is
   * deleted once it has been applied successfully.
   */
  private static final String CLIENT_INSTALL_SETUP_FILE = "Client.tmp";
  /**
   * Passed to every KEG_ClientSettings load; if it is missing, settingsLoaded only logs a message
   * and carries on.
   */
  private static final String CLIENT_FILTER_FILE = "data" + File.separator + "filter.set";
  /**
   * Each key is a tracker id and each value is "threshold, application name", separated by a comma
   * and trimmed when read.
   */
  private static final String TRACKER_PROPERTIES = "tracker.properties";
  private static final String KEGALERT_XML_FILE = "kegalert.xml";
  /**
   * Filled in the constructor with one KEGC_Tracker per tracker property; it stays null when the
   * tracker properties file cannot be loaded.
   */
  private Vector trackers;

  //
  //Tracker
  private static final String CLIENT_LOCAL_FILE = "local.set";
  /**
   * The six tracker files below are each paired with a type tag ("vld", "vlo", "log" or "rom")
   * when the constructor creates the fixed trackers.
   */
  private static final String CLIENT_DETAIL_FILE = "detail.set";
  private static final String CLIENT_LOG_FILE = "msg.log";
  private static final String CLIENT_ROMA_FILE = "ROMA.set";
  private static final String CLIENT_VLDAVG_FILE = "vldavg.set";
  private static final String CLIENT_VLDDET_FILE = "vlddet.set";
  private static final String CLIENT_VLODET_FILE = "vlodet.set";

  private static final int CLIENT_SETTING_SIZE = 51;
  /**
   * Created near the end of the constructor. setSettingChange calls into it, so code paths that
   * may run earlier check heartbeatIsReady first.
   */
  public KEGC_HeartBeat heartbeat;

  /**
   * Constructed only when bIsGUI is true, meaning the client was not started with -silent.
   */
  private KEGC_ClientGUI GUIClient;
  /**
   * Relative to the working directory. It is deleted when ResetLogFile is "Yes" at startup, or by
   * logText when it grows past the purge limit.
   */
  File LogFile;
  KEGC_SummarySetTimer Timer;
  KEGC_DetailSetTimer DetailTimer;
  KEGC_SummaryMailer MailSend;
  /**
   * The holder of the remote-control lock, stored as three parallel strings. All three are null
   * until SetLastRemoteControl loads them or CheckRemoteControlLock assigns them.
   */
  String RemoteHostName=null;
  String RemotePortNumber=null;
  String RemoteIPAddress=null;
  /**
   * Holds the collector record as caret-separated fields, with the state ON or OFF in the tenth
   * field. It is null when the collector file could not be read.
   */
  String collectorInfoString=null;
  /**
   * A freshly constructed String used only as a lock object. Using a distinct instance keeps it
   * from being the same object as an interned literal.
   */
  String CollectorSync= new String();
  /**
   * Returned unchanged by GetLastClientIPAddress; the text "NULL" marks the absence of a value, as
   * it does in the other replies this class builds.
   */
  String LastClientIPAddress="NULL";
  KEGC_ClientInfo clientInfo;
  KEGC_CollectorInfo collectorInfo;
  KEGC_DeleteServerList deleteServerList;

  boolean Accept=false;
  /**
   * Set in the constructor only when the setting is exactly "Yes". ProcessExit sends the collector
   * exit notice only when ViaSocket is true.
   */
  boolean ViaMail=false;
  boolean ViaSocket=false;
  boolean ViaSNA=false;
  boolean ViaTcpMail=false;
  boolean Win32=false;
  /**
   * ProcessExit clears both flags before deciding how to stop. If stay is true at its check,
   * ProcessExit logs a message and returns without exiting. If wait is true, it polls until the
   * sender thread groups are empty.
   */
  boolean wait=false;
  boolean stay=true;
  /**
   * SetForceExit and SetRecycle set these two flags. Either one skips the lingering-thread
   * handling in ProcessExit, and Recycle also skips the final System.exit.
   */
  boolean ForceExit=false;
  boolean Recycle=false;
  /**
   * Starts as true. refresh sets it through setSettingChange, which also wakes the heartbeat, and
   * setCollectorInfo sets it directly. Other code reads it through isSettingChange.
   */
  boolean settingChange=true;
  /**
   * Guard flag owned by SettingsDialogActive, so that only one settings dialog is marked active at
   * a time.
   */
  boolean SettingsFlag=false;


  /**
   * Taken from the AcceptRequestPort setting when the accept thread starts, and replaced by
   * getAcceptRequestThreadPort. ProcessExit uses it to connect to the client's own accept socket.
   */
  String AcceptPortNumber;

  //**
  //GRID BAG VARIABLES
  //**

  private GridBagLayout Layout;
  private GridBagConstraints constraint;
  //**
  //**

  //
  //Settings parameters
  //
  KEG_ClientSettings settings;
  /**
   * The start option chosen in main: "-client" by default, or the last "-send", "-hidden" or
   * "-admin" argument.
   */
  String option=new String();
  /**
   * Schedule texts taken from settings. They are compared against the English resource strings
   * NEVER and SEND_AT_STARTUP, so stored schedule values are expected in English.
   */
  private String       summarySchedule;
  private String       detailSchedule;
  /**
   * Rebuilt on every getAverage call and handed to the summary sender or mailer; a send is skipped
   * when both vectors are empty.
   */
  Vector               tran;
  Vector               app;
  /**
   * Fixed trackers, each bound to its own setting file, created in the constructor before the
   * settings are loaded.
   */
  KEGC_Tracker         vldavgSet;
  KEGC_Tracker         vlddetSet;
  KEGC_Tracker         vlodetSet;
  KEGC_Tracker         localSet;
  KEGC_Tracker         detailSet;
  KEGC_Tracker         romaSet;
  KEGC_AcceptRequest   AR;
  /**
   * ProcessExit adds up the active counts of the detail, summary and exception groups to decide
   * whether sends are still running.
   */
  ThreadGroup          detailTG;        //Tracking detail sender threads
  ThreadGroup          summaryTG;       //Tracking Summary sender threads
  ThreadGroup          exceptionTG;     //Tracking exception sender threads
  ThreadGroup          romaTG;          //Tracking roma sender threads
  /**
   * Console text for the GUI area with the newest message first; putCon trims it once it reaches
   * 28000 characters.
   */
  String               newTotal=new String();

  /**
   * Remains null when SendException is "No" at startup, which is why refresh checks it for null
   * before terminating it.
   */
  KEGC_ExceptionFilter exception=null;

  //
  //Instance to this class
  //
  static KEGC_Client instance;

   /**
    * Created after the generic alerts have loaded, updated from settings in refresh, and torn down
    * in ProcessExit.
    */
   public KEGP_ConnPack connPackBase;


  //
  //Flags
  //
  protected static boolean bDebug = false;
  /**
   * Built once by notifyLogStarting. While it is non-null, later banners skip the local address
   * lookup and reuse the same title.
   */
  protected static String  clientTitle;
  public  static String    NL = System.getProperty("line.separator");
  /**
   * res is the local-language bundle and resEN the English one. Error texts are printed in both
   * when they differ, and schedule values are matched against resEN.
   */
  private ResourceBundle   res;
  private ResourceBundle   resEN;
  private static boolean   bHidden=false;
  /**
   * Set by "-silent" in main; the constructor then sets bIsGUI to false, so no frame is created.
   */
  private static boolean   bSilent=false;
  /**
   * Set by "-Ddebug"; settingsLoaded then dumps both the client settings and the system properties
   * into the log.
   */
  static boolean 	   bDebugDeep=false;
  private static boolean   bMonitor=false;
  private KEG_Monitor monitor_thread;
  boolean bIsGUI=true;
  boolean bDebg=false;
  /**
   * When true, putCon prefixes each console line with the current date.
   */
  boolean bDebgDate=true;
  /**
   * Gates every write in logText. The constructor sets it from settings.isLogging after the
   * settings have loaded.
   */
  boolean bLogMessages=true;
  private boolean bResetLogFile=false;
  private boolean bClearMessages=false;
  /**
   * putCon pushes text into the GUI text area only while this is true.
   */
  boolean   bTArea=false;
  /**
   * Cleared when the main or backup setting file could not be loaded, when the install setup file
   * is applied, or when the address lookup in notifyLogStarting fails with an unexpected
   * exception.
   */
  private boolean   processReset=true;

  /**
   * Filled by notifyLogStarting from the keg.localaddr property or the local host address. The
   * defaults remain when the lookup fails.
   */
  private String localHostName = "Unknown Host";
  private String localHostAddr = "";
  private String localaddr = null;
  private InetAddress  localInetAddr;

  //Keg properties file
  KEG_Properties kegProperties;

  private String logPath;

  //
  //Generic alerts
  //
  KEGC_GenericAlert generic_alerts;

  /**
   * heartbeat is only created late in the constructor. A notify requested before then is recorded
   * in needHbNotify and replayed once heartbeatIsReady becomes true.
   */
  private boolean heartbeatIsReady = false;
  private boolean needHbNotify = false;
  /**
   * Set once by the static initializer from os.name. At most one flag is set, and a name that
   * matches none of the tested systems leaves all three false.
   */
  public static boolean bOsUNIX    = false;
  public static boolean bOsWindow  = false;
  public static boolean bOsOS2    =  false;

  static {
    String  strOSName;

    // Check Operating System
    strOSName=  System.getProperty("os.name");

    // A missing os.name property is treated as Windows.
    if (strOSName == null || strOSName.indexOf("Windows") != -1){
       bOsWindow= true;
    }
    else if (strOSName.indexOf("Solaris") != -1 ||
          strOSName.indexOf("AIX") != -1 ||
          strOSName.indexOf("HP-UX") != -1) {
       bOsUNIX= true;
    }
    else if (strOSName.indexOf("OS/2") != -1) {
          bOsOS2 = true;
    }
  }

   /**
    * Builds the whole client in a fixed order. Each step depends on the ones before it: logging
    * needs the address lookup, senders need settings, and the heartbeat must come after the
    * settings are loaded. If the settings or the alert file are missing, the process exits. In
    * "-send" mode it also performs a synchronous send and schedules its own termination.
    */
   public KEGC_Client(String name, String startOption)
   {
    String x;
    String y;
    Properties props;
    boolean ok;
    boolean trackersOk;
    Thread sleeper;

    //Reserve some class data items
    instance       = this;
    // The option must be set before processSendSummary and processSendDetail run, because they
    // test it for "-hidden".
    option         = startOption;

    // Update InstanceManager context with client.
    KEG_InstanceManager.setContext(this);

    // Relative to the working directory, as are all the setting and tracker files used by this
    // class.
    LogFile        = new File(CLIENT_LOG_FILE);
    bDebg          = bDebug;

    //Load resource elements
    res            = KEG_Resource.localResources;
    resEN          = KEG_Resource.englishResources;
    // An empty default settings object that settingsLoaded replaces. logText checks
    // settings.size() before purging, so early log writes skip the purge check while the settings
    // are still empty.
    settings       = new KEG_ClientSettings();
    props          = null;
    kegProperties = new KEG_Properties();

    //Write the log starting banner.
    ok=true;
    // Writes the first banner and also looks up the local address and title that the later socket
    // code binds to.
    notifyLogStarting();

    detailTG       = new ThreadGroup("Detail");
    summaryTG      = new ThreadGroup("Summary");
    exceptionTG    = new ThreadGroup("Exception");
    romaTG         = new ThreadGroup("ROMA");

    // The for loop runs its body exactly once, because b starts true and is set to false after the
    // first pass.
    for (boolean b=true; b; b=false){

      trackersOk = true;

      /////////////////////////////////////////////
      //
      //Process memory segment tracking
      //
      props = null;

      try
      {
         // If this load fails, the error is logged and generic tracker creation is skipped, which
         // leaves trackers null.
         props           = new KEG_Properties(TRACKER_PROPERTIES);
      }
      catch (Exception e)
      {
         KEG_Message.put("MSG_CCL015","Exception:"+e+" loading generic tracker list");
        putStackTrace(e);
        trackersOk=false;
      }

      if (trackersOk)
      {

        //
        //Create the generic tracker(s). Make a list.
        //
        int trklen=10;

        trackers       = new Vector(trklen);

        // Property names come back in hash order, not file order, so the position of a tracker in
        // the vector does not follow the properties file.
        Enumeration enu=props.propertyNames();

        while(enu.hasMoreElements())
        {
          x=(String)enu.nextElement();
          //Create the tracker
          String trackerId= x;
          y=props.getProperty(x);

          // For example, the value "500, Payroll" gives threshold "500" and application name
          // "Payroll". A value with no comma makes the second nextToken throw
          // NoSuchElementException; this is not caught here, so the constructor fails and main's
          // handler exits.
          StringTokenizer st=new StringTokenizer(y, ",");

          String defaultThreshold=(st.nextToken()).trim();
          String defaultAppName  =(st.nextToken()).trim();

          KEGC_Tracker t=new KEGC_Tracker(this, trackerId, defaultThreshold, defaultAppName);

          trackers.addElement(t);
        }
      }

      // The fixed trackers are created before settingsLoaded runs, so they do not depend on the
      // client settings being present.
      vldavgSet      = new KEGC_Tracker(this, CLIENT_VLDAVG_FILE, "vld");
      vlddetSet      = new KEGC_Tracker(this, CLIENT_VLDDET_FILE, "vld");
      vlodetSet      = new KEGC_Tracker(this, CLIENT_VLODET_FILE, "vlo");
      localSet       = new KEGC_Tracker(this, CLIENT_LOCAL_FILE, "log");
      detailSet      = new KEGC_Tracker(this, CLIENT_DETAIL_FILE, "log");
      romaSet        = new KEGC_Tracker(this, CLIENT_ROMA_FILE, "rom");

      // If neither setting file nor the setup file gives usable settings, the message is printed
      // and the process waits 5 seconds so it can be read before exiting.
      if (!settingsLoaded())
      {
           System.out.println(KEG_Format.format(res, "MSG_CCL026"));
           KEG_Message.put("MSG_CCL026");
           sleeper=new KEGC_Sleep(5000);
           try{sleeper.start(); sleeper.join();}catch(Exception eee){};
           System.exit(0);
      }

      //Override the version.
      settings.put("Version", Integer.toString(351));

      // Only the presence of the NickName property matters; its value is ignored. When the
      // physical address lookup returns a value, that address replaces the NickName setting.
      String hostName = kegProperties.getProperty("NickName");
      if ( null !=  hostName)
      {
        String strPhysical =  (new KEGC_NetInfo(this)).getPhysicalAddress();
        if ( null != strPhysical ) settings.put("NickName", strPhysical);
      }

      //Persist any newly added settings for next restart.
      settings.saveSettings(CLIENT_SETTING_FILE);
      // Saving both files means any values merged from the install setup file, and the forced
      // Version, survive a restart even if one file is later lost.
      settings.saveSettings(CLIENT_BACKUP_SETTING_FILE);


      /////////////////////////////////////////////
      //
      //create log file
      //
      if (ok)
      {
        // The log is deleted only when ResetLogFile is "Yes" in any case. The banner is rewritten
        // only when the delete actually succeeded.
        if (settings.getProperty("ResetLogFile").equalsIgnoreCase("Yes"))
        {
          if (LogFile.delete())
          {
            notifyLogStarting();
            KEG_Message.put("MSG_CCL036");
          }
        }
      }

      // "-silent" overrides the default GUI mode before any GUI object is built.
      if (bSilent) { bIsGUI = false; }

      if (bIsGUI)
      {
        GUIClient=new KEGC_ClientGUI(this);
      }//if isGUI

      deleteServerList = new KEGC_DeleteServerList();

      //Show the frame
      if (bIsGUI)  { GUIClient.guiShowFrame(); }

      //Is this a debug invocation?
      if (bDebug && bIsGUI)
      {
        GUIClient.setDebg(true);
      }

      /////////////////////////////////////////////
      //
      //Get config values for email,socket
      //
      x=settings.getProperty("ViaMail");
      y=settings.getProperty("ViaSocket");

      // Only an exact "Yes" turns a delivery channel on; for example, "yes" leaves it off.
      if(y.equals("Yes")) { ViaSocket = true; }
      if(x.equals("Yes")) { ViaMail   = true; }


      /////////////////////////////////////////////
      //
      //Logging option
      //
      if ((settings.isLogging()))
      {
        // The GUI checkbox and bLogMessages are kept in step with the isLogging setting.
        if (bIsGUI) { GUIClient.setLogmessage(true); }
        bLogMessages = true;
      }
      else
      {
        if (bIsGUI) { GUIClient.setLogmessage(false); }
        bLogMessages = false;
      }
      if( isDebug() )
      {
        // In debug mode, logs whether mutex support is available.
        KEG_Message.put("MSG_GMX001",KEGC_Mutex.isMutexSupported().toString());
      }

      //
      //Load generic alert(s)
      //
      java.io.File aFile=new java.io.File(KEGALERT_XML_FILE);
      // A missing alert definition file ends the process immediately, with no pause, before the
      // connection pack or any thread starts.
      if (!aFile.exists())
      {
        KEG_Message.put("MSG_CCL051", KEGALERT_XML_FILE);
         System.exit(0);
      }
      else
      {
        generic_alerts = new KEGC_GenericAlert(aFile);
      }
      /////////////////////////////////////////////
      //
      //Kick off the connpack
      //

      connPackBase = new KEGP_ConnPack(this, settings);
      /////////////////////////////////////////////
      //
      //Kick off the accept thread
      //
        AR=new KEGC_AcceptRequest(this);
        // When enabled, the accept thread gets 3 seconds to open its socket. If the socket is not
        // valid by then, ProcessExit runs, which exits unless Recycle is set. Any exception from
        // the sleep or the check is ignored.
        x=settings.getProperty("AcceptRequest");
        if(x.equalsIgnoreCase("Yes"))
        {
          AR.start();
          try
          {
            Thread.sleep(3000);
            if(!(AR.isAcceptSocketValid())) { ProcessExit(); }
          }catch(Exception eeeee){};
          // Read from the settings here, although AR.getPort may report a different value later.
          // getAcceptRequestThreadPort updates the field from the thread.
          AcceptPortNumber=settings.getProperty("AcceptRequestPort");
        }

      // Both calls need localInetAddr from notifyLogStarting. The remote-control holder is loaded
      // before the collector probe, and both must finish before clientInfo is created.
      SetLastRemoteControl();
      CheckCollectorInfo();
      clientInfo=new KEGC_ClientInfo(this);

      // Only an exact "No" disables the exception filter; any other value starts it.
      if ((x=settings.getProperty("SendException")).equals("No"))
      {
        KEG_Message.put("MSG_CCL033");
      }
      else
      {
        exception=new KEGC_ExceptionFilter(this);
        exception.start();
      }

      //Start the summary sender if the time was set.
      summarySchedule=settings.getProperty("Time");
      // The timer is always created, but processSendSummary starts it only for a timed schedule.
      // refresh relies on the object existing so it can call isAlive on it.
      Timer=new KEGC_SummarySetTimer(this);
      processSendSummary();

      //Start the detail sender if the time was set.
      detailSchedule=settings.getProperty("DetailSendTime");
      DetailTimer=new KEGC_DetailSetTimer(this);
      processSendDetail();

      //If we were started in send mode, kick-off a send.
      if( option.equalsIgnoreCase("-send") )
      {
      try{

          KEG_Message.put("MSG_CCL034");

          if( !(summarySchedule.equals(resEN.getString("NEVER"))) &&
              !(summarySchedule.equals(resEN.getString("SEND_AT_STARTUP"))))
          {
            // Rebuilds tran and app from the current averages before the emptiness check below.
            getAverage();
            if( settings.getProperty("ViaSocket").equals("Yes") )
            {
              if( tran.size()>0 || app.size()>0 )
              {
                sleeper=new KEGC_SummarySender(this, tran, app);
                sleeper.start(); sleeper.join();
              }
            }
            else if( settings.getProperty("ViaMail").equals("Yes") )
            {
              if( tran.size()>0 || app.size()>0 )
              {
                sleeper=new KEGC_SummaryMailer(this, tran, app);
                sleeper.start(); sleeper.join();
              }

            }
          }

          if( !(detailSchedule.equals(resEN.getString("NEVER")))  &&
              !(detailSchedule.equals(resEN.getString("SEND_AT_STARTUP"))))
          {

            if ( settings.getProperty("ViaSocket").equals("Yes") )
            {
              sleeper=new KEGC_DetailSender(this);
              sleeper.start(); sleeper.join();
            }
            else if( settings.getProperty("ViaMail").equals("Yes") )
            {
              sleeper=new KEGC_DetailMailer(this);
              sleeper.start(); sleeper.join();
            }
          }
        }catch(InterruptedException iee) { KEG_Message.put("MSG_CCL023", iee.toString()); }

      }//if send

      //Start the hearbeat thread
      int sleepInterval =this.getHeartBeatInterval();
      KEG_Message.put("MSG_CCL005");
      // Created only after the summary and detail handling above, so a "-send" startup finishes
      // its joined sends before the first heartbeat.
      heartbeat=new KEGC_HeartBeat(this,sleepInterval);
      // The ready flag is set before the deferred notify is replayed, because setSettingChange
      // calls heartbeat directly and needs it to exist.
      heartbeatIsReady = true;
      if (needHbNotify) { this.setSettingChange(true); }
      heartbeat.start();

      //Schedule client termination if started up in send mode.
      if (option.equalsIgnoreCase("-send"))
      {
        // In send mode the client schedules its own termination after 60000 ms (60 seconds).
        new KEGC_TerminateClient(this,60000).start();
      }



      //
      //Who am I again?
      //
      String whoAmI=System.getProperties().getProperty("os.name").trim();
      // Set from os.name on its own, separately from the static OS flags.
      if(whoAmI.startsWith("Windows")) Win32=true;

      //
      //Do we have the spark to monitor ourselves?
      //
      if (bMonitor)
      {
        // Runs only when "-monitor" was passed to main.
        monitor_thread = new KEG_Monitor(this);
        monitor_thread.start();
      }
   }
   }// ctor


  /*******************************************************************/
  /*                                                                 */
  /* Check the collector configuration                               */
  /*                                                                 */
  /*******************************************************************/

  private void CheckCollectorInfo()
  {
   // Reads the collector record, probes the collector, and updates its ON/OFF state in
   // collectorInfoString. The probe connects to field 1 (host) on field 3 (port) and sends
   // "CHECKCOLLECTOR". A reply starting with "#OK" sets the tenth field to ON; any other reply
   // sets it to OFF. For example, "h^Y^5000^a^1^b^2^m^s^OFF^N" with an "#OK" reply becomes
   // "...^s^ON^N". The other ten fields are copied unchanged.
   Socket s = null;
   PrintWriter out;
   BufferedReader in;
   String line = null;
   boolean b = false;
   String collectorServer = null;
   String clientFlag = null;
   String collectorPort = null;
   String lafServerAddress = null;
   String lafServerPort = null;
   String lasServerAddress = null;
   String lasServerPort = null;
   String collectorMailAddress = null;
   String emailSubject = null;
   String collectorState = null;
   String clientVersionMismatch = null;

    try{
      DecryptStream des=new DecryptStream(CollectorFile);
      line =des.readLine();

      StringTokenizer st=new StringTokenizer(line, "^");

      collectorServer = st.nextToken();
      clientFlag = st.nextToken();
      collectorPort = st.nextToken();
      lafServerAddress = st.nextToken();
      lafServerPort = st.nextToken();
      lasServerAddress = st.nextToken();
      lasServerPort = st.nextToken();
      collectorMailAddress = st.nextToken();
      emailSubject = st.nextToken();
      collectorState = st.nextToken();
      clientVersionMismatch = st.nextToken();

      des.close();

      // b records that the file was read and all eleven fields parsed, so the catch block knows it
      // can rebuild the record with state OFF.
      b = true;

      settings.getProperty("AcceptRequestPort");
      // Local port 0 lets the system choose the port, while binding to localInetAddr makes the
      // connection leave from the configured local address.
      s=new Socket(collectorServer,Integer.parseInt(collectorPort),localInetAddr,0);

      out=new PrintWriter(s.getOutputStream());

      out.println("CHECKCOLLECTOR");

      out.flush();

      // The 90-second timeout limits the wait for a reply. If the collector closes the connection
      // without a reply, readLine returns null and the startsWith call fails, which leads to the
      // catch path and marks the collector OFF.
      s.setSoTimeout(90000);
      in= new BufferedReader(new InputStreamReader(s.getInputStream()));

      if(in.readLine().startsWith("#OK"))
      {
        //Collector answers, mark it as on.
        if(collectorState.equals("OFF"))
        {
          collectorInfoString = new String(collectorServer+"^"+clientFlag+"^"+collectorPort+"^"+lafServerAddress+"^"+lafServerPort+"^"+
                                           lasServerAddress+"^"+lasServerPort+"^"+collectorMailAddress+"^"+emailSubject+"^"+"ON"+"^"+clientVersionMismatch);
        }
        else
        {
          // When the record already says ON, the original file line is kept as it is.
          collectorInfoString = line;
        }
      }
      else
      {
        collectorInfoString = new String(collectorServer+"^"+clientFlag+"^"+collectorPort+"^"+lafServerAddress+"^"+lafServerPort+"^"+
                                         lasServerAddress+"^"+lasServerPort+"^"+collectorMailAddress+"^"+emailSubject+"^"+"OFF"+"^"+clientVersionMismatch);
      }
      s.close();
    }
    catch(Exception e)
    {
      try { if (s != null) s.close(); } catch (IOException closeEx) { }
      // If the file was never parsed, collectorInfoString stays null, and the error is only logged
      // in debug mode.
      if (b)
      {
        //Collector unreachable, mark it as off.
        if(collectorState.equals("ON"))
        {
          collectorInfoString = new String(collectorServer+"^"+clientFlag+"^"+collectorPort+"^"+lafServerAddress+"^"+lafServerPort+"^"+
                                           lasServerAddress+"^"+lasServerPort+"^"+collectorMailAddress+"^"+emailSubject+"^"+"OFF"+"^"+clientVersionMismatch);
        }
        else
        {
          collectorInfoString = line;
        }
      }
      else if(isDebug())
      {
        putStackTrace(e);
      }
    }
  }

/*****************************************************************************
*
* Check if this Client is the All exclusive
*
******************************************************************************/
 public synchronized String CheckRemoteControlLock (String IncHostname,String IncPort,String IncIP)
 {
   // Decides which remote controller holds the lock and returns the holder as "host^port". If
   // there is no holder, the caller takes the lock. If the host and port both match the holder,
   // its IP is refreshed. If the host differs but the IP matches, the caller takes over. Otherwise
   // the current holder is asked "REMOTECHECK": a reply starting with "#OK" keeps it, while any
   // other reply or an I/O error hands the lock to the caller. For example, holder hostA:7000 and
   // caller hostB:7000 with another IP keep hostA while it answers "#OK".
   boolean Check=true;
   Socket s = null;
   PrintWriter out;
   BufferedReader in;
   String IsRegistered=null;
   String ConfirmString="REMOTECHECK";


   try
   {
        if((RemoteHostName==null))
        {
          RemoteHostName=new String(IncHostname);
          RemotePortNumber=new String(IncPort);
          RemoteIPAddress=new String(IncIP);
          // Check false skips the probe below, because the caller already owns or has taken the
          // lock.
          Check=false;
        }
        else
        {
           if (IncPort.equalsIgnoreCase(RemotePortNumber) && IncHostname.equals(RemoteHostName))
           {
              RemoteHostName=new String(IncHostname);
              RemotePortNumber=new String(IncPort);
              RemoteIPAddress=new String(IncIP);
              Check=false;
           }
           else
           {
             if((!(IncHostname.equals(RemoteHostName)) && (IncIP.equalsIgnoreCase(RemoteIPAddress))) )
             {
                RemoteHostName=new String(IncHostname);
                RemotePortNumber=new String(IncPort);
                RemoteIPAddress=new String(IncIP);
                Check=false;
             }
          }
        }

      if (Check==true)
      {

        // A non-numeric stored port makes parseInt throw NumberFormatException. That exception is
        // not caught in this method, so it reaches the caller with the holder unchanged.
        s=new Socket(RemoteHostName,Integer.parseInt(RemotePortNumber),localInetAddr,0);

        out=new PrintWriter(s.getOutputStream());
        in= new BufferedReader(new InputStreamReader(s.getInputStream()));


        out.println(ConfirmString);
        out.flush();
        // The timeout is set before the blocking readLine, so a silent holder cannot stall this
        // synchronized method for longer than 30 seconds.
        s.setSoTimeout(30000);
        IsRegistered=in.readLine();
        // A null reply, meaning the holder closed the connection, counts the same as a refusal and
        // hands the lock to the caller.
        if (IsRegistered != null && IsRegistered.startsWith("#OK"))
        {
          Check=true;
          s.close();
        }
        else
        {
          s.close();
          RemoteHostName=new String(IncHostname);
          RemotePortNumber=new String(IncPort);
          RemoteIPAddress=new String(IncIP);
        }
      }

   }
   catch (UnknownHostException uhe)
   {
      // If the stored holder's host cannot be resolved, the holder is treated as gone and the
      // caller takes the lock.
      RemoteHostName=new String(IncHostname);
      RemotePortNumber=new String(IncPort);
      RemoteIPAddress=new String(IncIP);
   }
   catch (IOException ioe)

   {
     try { if (s != null) s.close(); } catch (IOException closeEx) { }

     RemoteHostName=new String(IncHostname);
     RemotePortNumber=new String(IncPort);
     RemoteIPAddress=new String(IncIP);
   }




   return(RemoteHostName+"^"+RemotePortNumber);


 }

  /*******************************************************************/
  /*                                                                 */
  /* returns Client Server List Properties when called.              */
  /*                                                                 */
  /*******************************************************************/
 public String GetClientServerList()
{
 // Scans settings ServerAddress0 to ServerAddress9 and keeps each address with a non-blank
 // matching port, as "address%port%". For example, ServerAddress0=h1, ServerPort0=80 and
 // ServerAddress2=h3 with a blank port give "h1%80%". When no entry qualifies, the result is
 // "NULL".
 String servers = new String();
 int ln = 10;
 String tmp = null;
 String port = null;

   for(int x = 0; x < ln; x++)
   {
    tmp = new String(settings.getProperty("ServerAddress"+x));
    if(!(tmp.equals("")))
    {
      port = settings.getProperty("ServerPort"+x);
      if(!(port.equals("")))
      {
        servers = servers.concat(tmp+"%"+port+"%");
      }
    }
   }

  if(servers.length() == 0) servers = "NULL";


 return servers;
}


 /*******************************************************************/
 /*                                                                 */
 /* returns Collector Info when called.                             */
 /*                                                                 */
 /*******************************************************************/
 public String GetCollectorInfo()
 {
  String info = null;
  // Reads under the same lock that GetCollectorPortNumber uses.
  synchronized(CollectorSync)
  {
    info = collectorInfoString;
  }
  return info;
 }


 /*******************************************************************/
 /*                                                                 */
 /* returns Collector Port Number when called.                      */
 /*                                                                 */
 /*******************************************************************/
 public String GetCollectorPortNumber()
 {
  // Returns the third caret-separated field of the collector record, which is the port. For
  // example, "h^Y^5000^..." gives "5000". The result is "NULL" when no record exists.
  String portnumberString = "NULL";

  synchronized(CollectorSync)
  {
     putText("GG-> "+collectorInfoString);
     if (collectorInfoString!=null)
     {
       StringTokenizer st=new StringTokenizer(collectorInfoString, "^");
       // Three nextToken calls in a row move past the host and flag fields to the port. A record
       // with fewer than three fields would throw NoSuchElementException here.
       portnumberString=st.nextToken();portnumberString=st.nextToken();portnumberString=st.nextToken();
     }
  }

  return portnumberString;
 }

 /*******************************************************************/
 /*                                                                 */
 /* returns IP Address when called.                                 */
 /*                                                                 */
 /*******************************************************************/
 public String GetLastClientIPAddress()
 {
   // Returns the stored text as it is, which is "NULL" unless something else sets the field.
   return LastClientIPAddress;
 }


 /*******************************************************************/
 /*                                                                 */
 /* returns BUILD_NUMBER when called.                               */
 /*                                                                 */
 /*******************************************************************/

 public String LoadBuildData()
 {
  // The build id contains no space, so it stays "3.5.1" and the result is
  // "3.5.1^351^NULL^NULL^NULL". Only a value with two or more tokens, such as "Build 3.5.1", would
  // be replaced by its second token.
  StringTokenizer st;
  String
  buildid="3.5.1";
  st=new StringTokenizer(buildid," ");
  if(st.countTokens()>1) {st.nextToken();buildid=st.nextToken();}
  return(buildid+"^"+351+"^"+"NULL"+"^"+"NULL"+"^"+"NULL");
 }


 /**************************************************************************
 *                                                                         *
 * Function - Process Exit Activity                                        *
 *                                                                         *
 ***************************************************************************/
 public void ProcessExit()
 {
   // Shuts the client down in a fixed order: exit notice, state saves, accept socket, the decision
   // whether to wait, settings save, "Send on Exit" sends, then teardown. Without Recycle, it ends
   // by calling System.exit.
   Socket DeleteSocket=null;
   Thread sleeper;
   double totalThreadCount=0;

    // The one-pass loop gives the stay check below a break that leaves the method without exiting
    // the process.
    for(boolean b=true;b;b=false)
    {
      KEG_Message.put("MSG_CCL028");

      //Send exit notice to collector
      try
      {
        if (this.ViaSocket)
        {
          // The collector exit notice is sent only when socket delivery is on; a failure is logged
          // and shutdown continues.
          new KEGC_ClientTermInfo(this).ExitProcessing();
        }
      }catch(Exception e)
      {
        KEG_Message.put("MSG_CCL013", e.toString());
        putStackTrace(e);
      }
      // Lock and collector state are saved before the accept socket closes, so the next start can
      // restore them even if a later step fails.
      SaveRemoteControlLockInfo();
      SaveCollectorInfo();


      //Close our own accept socket.
      try
      {
         // After asking the accept thread to terminate, the method connects to the thread's own
         // port from the local address. This lets a thread waiting for an incoming connection
         // return and observe the request; the method then joins the thread before closing the
         // helper socket.
         AR.Terminate();
         if (AR.isAlive())
         {
          DeleteSocket = new Socket(
                          localInetAddr,
                          Integer.parseInt(AcceptPortNumber),
                          localInetAddr,
                          0);
         AR.join(); DeleteSocket.close();
         }
      }catch(Exception e)
      {
          KEG_Message.put("MSG_CCL014", e.toString());
          putStackTrace(e);
      }

      wait=false;
      stay=false;

      //Take care of business, are we ready to terminate now, or what?
      if (!Recycle && !ForceExit)
      {
        // Adds up the active counts of the detail, summary and exception thread groups; the ROMA
        // group is not included. With sends still running and a GUI present, the exit dialog is
        // shown.
        totalThreadCount= detailTG.activeCount() + summaryTG.activeCount() + exceptionTG.activeCount();

        if (totalThreadCount > 0 && bIsGUI)
        {
          //Lingering threads, give user control.
          new KEGC_GetOut(GUIClient);
        }
      }
      if (!Recycle && !ForceExit && !stay && wait)
      {
        while ((detailTG.activeCount() + summaryTG.activeCount() + exceptionTG.activeCount())>0)
        {
         try{Thread.sleep(1000);}catch(InterruptedException ie){KEG_Message.put("MSG_CCL015", ie.toString()); putStackTrace(ie);}
        }
      }

      // When stay is set, shutdown stops here with a message, and the process keeps running.
      if (stay)  { KEG_Message.put("MSG_CCL044"); break; }

      KEG_Message.put("MSG_CCL029");


      try
      {
        // The GUI geometry is saved except in "-silent" mode; the window size is saved only for
        // "-admin".
        if (!option.equalsIgnoreCase("-silent"))
        {
         if (bIsGUI) {
            int i=GUIClient.getFrameXLocation();
            int j=GUIClient.getFrameYLocation();

            // Saves the frame position so that the next start can restore it.
            settings.put("LocationX",new Integer(i).toString());
            settings.put("LocationY",new Integer(j).toString());


            if (option.equals("-admin"))
            {
               i=GUIClient.getFrameWidth();
               j=GUIClient.getFrameHeight();
               settings.put("SizeX",new Integer(i).toString());
               // SizeY is stored only when the current frame height differs from the stored SizeY
               // plus 19. For example, with a stored SizeY of 400, a height of 419 leaves it at
               // 400, while 450 stores 450.
               if(j!=new Integer(settings.getProperty("SizeY")).intValue()+19)
               {
                 settings.put("SizeY",new Integer(j).toString());
               }
            }
          }
          settings.saveSettings(CLIENT_SETTING_FILE);
        }
      }//try
      catch(Exception pex)
      {
        KEG_Message.put("MSG_CCL015",pex.toString());
        putStackTrace(pex);
      }

      try
      {
        // This compares against the literal text "Send on Exit", ignoring case. The averages are
        // rebuilt and sent synchronously so the send finishes before teardown.
        if(settings.getProperty("Time").equalsIgnoreCase("Send on Exit"))
        {
          getAverage();
          if(settings.getProperty("ViaSocket").equals("Yes"))
          {
            if(tran.size()>0 || app.size()>0)
            {
               sleeper=new KEGC_SummarySender(this,tran,app);
               sleeper.start(); sleeper.join();
            }

          }
          else if (settings.getProperty("ViaMail").equals("Yes"))
          {
            if(tran.size()>0 || app.size()>0)
            {
               sleeper=new KEGC_SummaryMailer(this,tran,app);
               sleeper.start(); sleeper.join();
            }
          }
        }
      } catch(Exception ee){KEG_Message.put("MSG_CCL015",ee.toString()); putStackTrace(ee);}


      try
      {
        // Unlike the summary check above, the detail schedule must match "Send on Exit" exactly,
        // including case.
        if(settings.getProperty("DetailSendTime").equals("Send on Exit"))
        {
          if(settings.getProperty("ViaSocket").equals("Yes"))
          {
            sleeper=new KEGC_DetailSender(this);
            sleeper.start(); sleeper.join();
          }
          else if(settings.getProperty("ViaMail").equals("Yes"))
          {
            sleeper=new KEGC_DetailMailer(this);
            sleeper.start(); sleeper.join();
          }
        }
      }catch(Exception ee) {KEG_Message.put("MSG_CCL014",ee.toString()); putStackTrace(ee);}


      //Make sure things are flushed if we're going to recycle
      if(Recycle && option.equalsIgnoreCase("-send"))
      {
        try
        {
          KEG_Message.put("MSG_CCL016");
          Thread.sleep(15000);
        }
        catch(InterruptedException iee) { KEG_Message.put("MSG_CCL014", iee.toString()); putStackTrace(iee); }

      }

      // The connection pack is torn down only after every exit send above has been joined.
      connPackBase.connPackTeardown();
      if (bIsGUI)
      {
        GUIClient.dispose();
      }

      KEG_Message.put("MSG_CCL030");

      // Without Recycle, the method pauses 5 seconds for the final messages and then exits. With
      // Recycle, it returns so that the restart can proceed.
      if (!Recycle)
      {
        //Give some time to finish displaying messages.
        sleeper=new KEGC_Sleep(5000);
        try{sleeper.start(); sleeper.join();}catch(Exception eee){ putStackTrace(eee); };
        System.exit(0);
      }
    }
}


 /**************************************************************************
 *                                                                         *
 * Function - Restart Client                                               *
 *                                                                         *
 ***************************************************************************/
 public void RestartingClient()
 {

   try
   {
     // Starts the restart on its own thread and returns without waiting for it; a failure to start
     // is logged.
     new KEGC_RestartClient(this).start();
   }
   catch (Exception text) {KEG_Message.put("MSG_CCL015",text.toString());  putStackTrace(text); }
 }

 /**************************************************************************
 *                                                                         *
 * Function - Save Collector Information                                   *
 *                                                                         *
 ***************************************************************************/
 public void SaveCollectorInfo()
 {
   EncryptStream encdRead;
   File file;

   try
   {
     // Nothing is written when there is no collector record, so an existing file is kept.
     // Otherwise the old file is deleted and one encrypted line is written. Any failure is logged
     // only in debug mode.
     if (collectorInfoString!=null)
     {
       file =new File(CollectorFile);
       file.delete();
       encdRead =new EncryptStream(CollectorFile);
       encdRead.writeLine(collectorInfoString);
       encdRead.close();
     }
   }
   catch(Exception q)
   {
     if (isDebug()) putStackTrace(q);
   }

 }

 /**************************************************************************
 *                                                                         *
 * Function - Save Remote Control Information                              *
 *                                                                         *
 ***************************************************************************/
 public void SaveRemoteControlLockInfo()
  {
    EncryptStream encdRead;
    File file;

    try
    {
      // Writes "host^port^ip", the format that SetLastRemoteControl reads back. Nothing is written
      // while no holder is set.
      if(RemoteHostName!=null)
      {

        file =new File(RemoteFile);
        file.delete();
        encdRead =new EncryptStream(RemoteFile);
        encdRead.writeLine(RemoteHostName+"^"+RemotePortNumber+"^"+RemoteIPAddress);
        encdRead.close();
      }
    }catch(Exception q){if(isDebug()) putStackTrace(q);}

  }


 /**************************************************************************
 *                                                                         *
 * Function - Set forced exit                                              *
 *                                                                         *
 ***************************************************************************/
 public void SetForceExit()
 {
   // Makes ProcessExit skip the lingering-thread dialog and the wait for sender threads.
   ForceExit=true;
 }

 /**************************************************************************
 *                                                                         *
 * Function - Load last stored Remote Control Information                  *
 *                                                                         *
 ***************************************************************************/

 private void SetLastRemoteControl()
 {
  // Restores the lock holder saved by SaveRemoteControlLockInfo. If the file is missing, the
  // fields stay null. If the line has fewer than three fields, the fields parsed before the
  // failure stay set and the rest stay null.
  StringTokenizer st;
  String Tmp=null;
  DecryptStream encdRead;


   try
   {
     encdRead =new DecryptStream(RemoteFile);
     Tmp=encdRead.readLine();
     st= new StringTokenizer(Tmp,"^");
     RemoteHostName=new String(st.nextToken());
     RemotePortNumber=new String(st.nextToken());
     RemoteIPAddress=new String(st.nextToken());
     encdRead.close();
   }
   catch(Exception q)
   {
    if(isDebug()) putStackTrace(q);
   }
 }


public void SetRecycle()
{
 // Makes ProcessExit skip the thread wait and the final System.exit.
 Recycle=true;
}
 /***********************************************************************
 *                                                                      *
 * Activate "Setting Dialog" (or deactivate). "True" means it was not   *
 * active and is now. This can to be checked in a synchronised way.     *
 *                                                                      *
 ***********************************************************************/
 public synchronized boolean SettingsDialogActive(boolean bActivate)
 {
   // Returns true only for the activation call that actually changes the flag from false to true.
   // For example, activate returns true, a second activate returns false, deactivate clears the
   // flag, and the next activate returns true again.
   boolean activated=false;

   if(bActivate==true)
   {
     if(SettingsFlag==false)
     {
       activated=true;
       SettingsFlag=true;
     }
   }
   else
  {
    SettingsFlag=false;
  }
  return activated;
 }


  /***********************************************************************
   *                                                                      *
   * Is there any thing for processing in a specified Generic Tracker?    *
   *                                                                      *
   ***********************************************************************/
  public boolean anyGeneric(String timing)
  {
    // Returns true as soon as a generic tracker has a schedule equal to timing and reports new
    // data. Trackers with a different schedule are ignored, even when they have data.
    boolean found = false;
    Enumeration enu = null;
    KEGC_Tracker t = null;

    for(boolean b=true; b; b=false)
    {
      enu=getGenericTrackers().elements();

      while (enu.hasMoreElements())
      {
        t = (KEGC_Tracker)enu.nextElement();

        if ((t.getSchedule()).equals(timing) && t.getNewData())  { found=true; break; }
      }
    }

    return found;
  }


  private synchronized void dumpSettings(Properties p)
  {
    // Appends the properties listing to the client log file. A write error is reported to the
    // console and the GUI instead of being thrown.
    String fNamed=CLIENT_LOG_FILE;
    PrintWriter ps=null;
    String msg="Dump ok.";

    try
    {
      ps=new PrintWriter(new FileOutputStream(fNamed,true));
      p.list(ps);
      ps.flush();
      ps.close();
      ps=null;
    }
    catch(IOException e)
    {
      msg=KEG_Format.format(resEN, "MSG_CCL025",e.toString());
      System.out.println(msg);  putCon(msg);
      e.printStackTrace(System.out);
    }
  }

  /***********************************************************************
   *                                                                      *
   * Get the Accept Request Thread Port Number                            *
   *                                                                      *
   ***********************************************************************/
  public String getAcceptRequestThreadPort()
  {
    // Refreshes the stored port from the running accept thread before returning it.
    AcceptPortNumber=AR.getPort();
    return AcceptPortNumber;
  }
  /***********************************************************************
   *                                                                      *
   * Kick off the summary transaction process                             *
   *                                                                      *
   ***********************************************************************/
  public void getAverage()
  {
     // Fresh vectors (initial capacity 100, growing by 10) are filled by constructing
     // KEGC_ProcessAverage, and then trimmed to their final size. tran and app are replaced on
     // every call, so a sender started earlier keeps the vectors it was given.
     tran=new Vector(100,10);
     app=new Vector(100,10);
     new KEGC_ProcessAverage(this,tran,app);
     tran.trimToSize();
     app.trimToSize();
}
  /***********************************************************************
   *                                                                      *
   * Get Frame pointer.                                                   *
   *                                                                      *
   ***********************************************************************/
  public Frame getFrame()
  {
    // Goes through the GUI object, which exists only in GUI mode.
    return GUIClient.getFrame();
  }

  /***********************************************************************
  *                                                                      *
  * How many generic trackers are runing?                                *
  *                                                                      *
  ***********************************************************************/
 public Vector getGenericTrackers()
 {
   // Returns the live vector, not a copy; it is null when the tracker properties failed to load.
   return trackers;
 }
   /***********************************************************************
   *                                                                      *
   * HeartBeat interval time                                              *
   *                                                                      *
   ***********************************************************************/
  public int getHeartBeatInterval()
  {
    // Maps the HeartbeatSendTime setting to milliseconds: 900000 by default (15 minutes), 1800000
    // for half an hour, 3600000 for an hour, and 0 for NEVER. When the system property "quick" is
    // set, 60000 is used instead, overriding every case including NEVER.
    int interval=900000;

    //Default once per 15 minutes
    String heartBeatTime = settings.getProperty("HeartbeatSendTime",
    	resEN.getString("ONCE_PER_15_MINUTE"));
    if(heartBeatTime.equals(resEN.getString("ONCE_PER_HALF_HOUR")))
    {
        interval = 1800000;
    }
    else if(heartBeatTime.equals(resEN.getString("ONCE_PER_HOUR")))
    {
        interval = 3600000;
    }
   else if(heartBeatTime.equals(resEN.getString("NEVER")))
    {
        interval = 0;
    }

    if (System.getProperty("quick")!=null)
    {
      putText("Quick heartbeat");
      interval=(1000*60); //1 min
    }

    return interval;
  }
  /******************************************************************************
   *
   * Has the heartbeat process been initialized?
   *
   ******************************************************************************/
   public boolean getHeartbeatIsReady()
   {
     // Lets other code know whether heartbeat exists before it calls setSettingChange.
     return heartbeatIsReady;
   }

   /******************************************************************************
   *
   * Get hostname.
   *
   ******************************************************************************/
   public String getHostName() { return localHostName; }

   /*****************************************************************************
   *
   * Get current IP address.
   *
   *****************************************************************************/
   public String getIPAddr() { return localHostAddr; }

   /*****************************************************************************
   *
   * Get IP address.
   *
   *****************************************************************************/
   public InetAddress getInetAddr()
   {
     return localInetAddr;
   }

      /*****************************************************************************
   *
   * Get InetAddress object for the local host.
   *
   *****************************************************************************/
   public InetAddress getInetAddress() throws UnknownHostException
   {
     // The address is null when notifyLogStarting could not resolve the local host; in that case
     // the caller gets an UnknownHostException instead of null.
     if( null == hostNetAddress )
     {
        throw new UnknownHostException( "InetAddress for local host unavailable." );
     }
     return hostNetAddress;
   }


  /******************************************************************************
   * Get keg log path.
   *
   ******************************************************************************/
   public String getLogPath() {
     // Uses the keg.logpath property as given. Without it, the result is "../../log/" built with
     // the platform separator.
     String defaultPath= ".." + File.separator + ".." + File.separator + "log" + File.separator;
     String logPath= kegProperties.getProperty("keg.logpath");
     if ( null == logPath ) {
       return defaultPath;
     } else {
       return logPath;
     }
   }



  /*****************************************************************************
   *
   * Get flag on whether we are using the GUI;
   *
   ****************************************************************************/
    public boolean getbIsGUI()
    {
       return bIsGUI;
    }

  /************************************************************************
    * Get the instance to the client GUI.
    ************************************************************************/
  public KEGC_ClientGUI getclientGUI()
  {
      // Returns the GUI class's static instance rather than the GUIClient field.
      return KEGC_ClientGUI.instanceGUI;
  }


  /*****************************************************************
   * This is a client
   *****************************************************************/
  public boolean isClient() { return true; }

  /*************************************************************************
   * Debugging - do we ?
   **************************************************************************/
  public boolean isDebug() { return bDebg; }

  /************************************************************************
   * Client or server ?
   ************************************************************************/
  public boolean isServer() { return false; }

  /*********************************************************************
   * Have our settings changed, heh?
   **********************************************************************/
  public boolean isSettingChange() { return settingChange; }


  /*****************************************************************************
   * Write updates to the log file
   *****************************************************************************/
  public synchronized void logText(String s)
  {
    // Appends one timestamped line tagged with the calling thread's hash code, padded to eight hex
    // digits. For example, hash 0x1a2b becomes "00001a2b". When purging is on, the log is deleted
    // once it exceeds LogPurgeSize×1000 bytes, with a floor of 1000; a setting of 500 is treated
    // as 1000, giving a limit of 1,000,000 bytes. After a purge, a fresh banner is written before
    // the line.
    String fName=CLIENT_LOG_FILE;
    BufferedWriter bw;
    String msg=null;
    String msg2;
    boolean purged=false;
    String flId="00000000";
    String flHc;

    try
    {
      flHc=Integer.toHexString(Thread.currentThread().hashCode());
      // Taking eight minus the hex length as the substring end left-pads the hex text with zeros
      // to a width of eight.
      flId=flId.substring(0, 8-flHc.length())+flHc;
    }
    catch(Exception tp){};

    if (bLogMessages)
    {
       try
       {
          ///Check log size
          if (settings.size()!=0 && (settings.isLogPurge()))
          {
            int purgeMax=settings.getLogPurgeSize();
            if (purgeMax<1000) { purgeMax=1000; }

            if (LogFile.length()>(purgeMax*1000))
            {
               LogFile.delete();
               purged=true;
               msg=KEG_Format.format(res,"MSG_CCL037", String.valueOf(purgeMax));
               putCon(msg);
            }
          }

          bw= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fName,true)));
          if (purged) { notifyLogStarting(); }
          bw.write(new KEG_Date().toString()+" ["+flId+"]: "+s+NL);
          bw.flush();
          bw.close();
          bw=null;

      } catch(Exception vacuum)
        {
          msg=KEG_Format.format(res, "MSG_CCL024",vacuum.toString() );
          //Put it out in both languages.
          msg2="";
          // When the local language is not English, the error is also printed in English.
          if (!res.equals(resEN))
          {
            msg2=KEG_Format.format(resEN, "MSG_CCL024",vacuum.toString() );
            System.out.println(msg2);  putCon(msg2);
          }
          System.out.println(msg);  putCon(msg);
          vacuum.printStackTrace(System.out);
        }
    }
  }

  /***************************************************
   * Main
   ***************************************************/
  public static void main(String[] args)
  {
    // Reads the arguments in order. The last of "-send", "-hidden" or "-admin" becomes the start
    // option. "-silent", "-debug", "-Ddebug" and "-monitor" set static flags, and other arguments
    // are ignored. Any Throwable from the constructor is printed, logged through instance if
    // possible, and ends the process.
    String startOption="-client";

    for(int i=0;i<args.length;i++)
    {
      if(args[i].equalsIgnoreCase("-send") || args[i].equalsIgnoreCase("-hidden") || args[i].equalsIgnoreCase("-admin"))
      {
        startOption = args[i];
      }
      else if(args[i].equalsIgnoreCase("-silent")) { bSilent=true;}
      else if(args[i].equalsIgnoreCase("-debug")) {bDebug=true;}
      else if ( args[i].equalsIgnoreCase("-Ddebug"))
      {
        bDebugDeep =true;bDebug=true;
      }
      else if ( args[i].equalsIgnoreCase("-monitor"))
      {
        bMonitor =true;
      }


    }

    try
    {
      //Bring up the client
      new KEGC_Client( (KEG_Resource.localResources).getString("ETEWATCH_MANAGER_CLIENT"), startOption);
    }
    catch(Throwable e)
    {

      //Report any uncaught exceptions
      try
      {
        //Write the exception to stdout.
        System.out.println( new StringBuffer().append("Uncaught exception:").append(e.toString()).toString());
        e.printStackTrace();

        //Write the exception to the log.
        instance.putText(new StringBuffer().append("Uncaught exception:").append(e.toString()).toString());
        // Failures while reporting are swallowed so that System.exit below always runs.
        instance.putStackTrace(e);
      }
      catch(Throwable ex) { }

      //Force the client process to stop.
      System.exit(0);
    }

  }


/*****************************************************************************
 *                                                                           *
 * Message handler to flush log file and add a starting banner to it.        *
 *                                                                           *
 *****************************************************************************/
 void notifyLogStarting()
 {
  // Writes the starting banner. On the first call only (clientTitle null), it resolves the local
  // address from keg.localaddr or the local host, fills the host fields and localInetAddr, and
  // builds the title "name host [address]". Later calls reuse that title.
  for (boolean b=true; b; b=false)
  {
    KEG_Message.putLog("MSG_CCL000");
    if (clientTitle ==null )
    {
      try {
          localaddr = kegProperties.getProperty("keg.localaddr");
          if ( null != localaddr )
          {
              KEG_Message.put("MSG_CCL045",localaddr);
          }
          else
          {
              localaddr = InetAddress.getLocalHost().getHostAddress();
          }
          // Binding sockets to localInetAddr elsewhere in this class depends on this lookup. A
          // name or address given in keg.localaddr is resolved here.
          localInetAddr = InetAddress.getByName(localaddr);
          hostNetAddress = localInetAddr;
          localHostName = (localInetAddr.getHostName()).toLowerCase();
          localHostAddr = localInetAddr.getHostAddress();
          String ctitle=new String(res.getString("ETEWATCH_MANAGER_CLIENT")+" "+localHostName.trim());
          ctitle=ctitle+" ["+localHostAddr+"]";
          clientTitle = ctitle;

      }
      catch(UnknownHostException eee)
      {
        // hostNetAddress becomes null here, so getInetAddress throws later. The title then omits
        // the host and address.
        hostNetAddress = null;
        clientTitle = res.getString("ETEWATCH_MANAGER_CLIENT");
      }
      catch(Exception nohost)
      {
          clientTitle = res.getString("ETEWATCH_MANAGER_CLIENT") ;
          putStackTrace(nohost);
          processReset = false;
      }

    }
    KEG_Message.put("MSG_CCL001",clientTitle);
    KEG_Message.put("MSG_CCL002","3.5.1" ,KEG_Build.BUILD_ID);
    KEG_Message.put("MSG_CCL003",System.getProperty("file.encoding"));
    StringBuffer vmInfo = new StringBuffer().append("Java ").append
      (System.getProperty("java.vm.name",System.getProperty("java.version")) );
    KEG_Message.put("MSG_CCL004",vmInfo.toString(),
                    System.getProperty("java.vm.version","") ,System.getProperty("os.name"),System.getProperty("os.version"));
   } //for b
 }


  /*****************************************************************************
   *                                                                            *
   * Process send timer procedure (Detail)                                      *
   *                                                                            *
   *****************************************************************************/
  private void processSendDetail()
  {

    // NEVER disables the GUI controls for detail sending. SEND_AT_STARTUP starts one detail send
    // without waiting, using the socket if on, otherwise mail if on. Any other value starts the
    // detail timer.
    if (detailSchedule.equals(resEN.getString("NEVER")))
    {
        KEG_Message.put("MSG_CCL039");
        if(bIsGUI && !option.equalsIgnoreCase("-hidden"))
        {
          GUIClient.setcbPicturesdisable(0,1);
        }
        if (bIsGUI) GUIClient.setSendDetailEnable(false);
    }
    else if (detailSchedule.equals(resEN.getString("SEND_AT_STARTUP")))
    {
      if (settings.getProperty("ViaSocket").equals("Yes"))
      {
        Thread send=new KEGC_DetailSender(this);
        send.start();
      }
      else
      {
        if (settings.getProperty("ViaMail").equals("Yes"))
        {
          Thread send=new KEGC_DetailMailer(this);
          send.start();
        }
      }
    }
    else
    {
      DetailTimer.start();
    }
  }

  /*****************************************************************************
   *                                                                            *
   * Process send timer procedure (Summary)                                     *
   *                                                                            *
   *****************************************************************************/
  private void processSendSummary()
  {
   // Follows the same three cases as processSendDetail for the summary. The startup case first
   // rebuilds the averages and starts a send only when tran or app has entries.
   if (summarySchedule.equals(resEN.getString("NEVER")))
   {
        KEG_Message.put("MSG_CCL038");
        if(bIsGUI && !option.equalsIgnoreCase("-hidden"))
        {
          GUIClient.setcbPicturesdisable(0,0);
        }
    if (bIsGUI) GUIClient.setRunEnable(false);
    }
    else if (summarySchedule.equals(resEN.getString("SEND_AT_STARTUP")))
    {
      Thread send=null;
      getAverage();
      if (settings.getProperty("ViaSocket").equals("Yes"))
      {
        if (tran.size()>0 || app.size()>0)
        {
           send=new KEGC_SummarySender(this,tran,app);
           send.start();
        }
      }
      else
      {
        if (settings.getProperty("ViaMail").equals("Yes"))
        {
          if (tran.size()>0 || app.size()>0)
          {
             send=new KEGC_SummaryMailer(this,tran,app);
             send.start();
          }
        }
      }
    }
    else
    {
      Timer.start();
    }
  }

  /*****************************************************************************
   *                                                                            *
   * Put something on the GUI and terminal.                                     *
   *                                                                            *
   *****************************************************************************/
  public synchronized void putCon(String msg)
  {
    // Prepends the message to newTotal. When the text reaches 28000 characters, it is cut at the
    // last line break at or before index 14000, keeping only the newest lines. For example, a
    // 28100-character buffer with a line break at 13990 shrinks to those first 13990 characters.
    if (bDebgDate)
    {
       msg=new KEG_Date().toString()+":"+msg;
    }

    newTotal=msg+NL+newTotal;

    if (newTotal.length()>=28000)
    {
      newTotal=newTotal.substring(0,newTotal.lastIndexOf(NL,14000));
      if (bTArea) GUIClient.setTarea(newTotal);
    }
    else
    {
      if (bTArea) { GUIClient.setTarea(newTotal); }
    }


  }

  /*****************************************************************************
   *                                                                            *
   * Put Stack trace to Log file.                                              *
   *                                                                            *
   *****************************************************************************/
  public synchronized void putStackTrace(Throwable text)
  {
    // Logs the exception's text through KEG_Message and then appends its full stack trace to the
    // log file, whether or not logging is on.
    String fNamed=CLIENT_LOG_FILE;
    PrintWriter p;
    String msg1;
    String msg2;

    KEG_Message.putLog("MSG_CCL020", text.toString());

    try
    {
      p= new PrintWriter(new FileOutputStream(fNamed,true));
      text.printStackTrace(p);
      p.flush();
      p.close();
      p=null;
    }
    catch (IOException vacuum)
    {
      msg1=KEG_Format.format(res, "MSG_CCL025",vacuum.toString() );
      msg2="";
      if (!res.equals(resEN))
      {
        msg2=KEG_Format.format(resEN, "MSG_CCL025",vacuum.toString() );
        System.out.println(msg2);  putCon(msg2);
      }
      System.out.println(msg1);  putCon(msg1);
      vacuum.printStackTrace(System.out);
    }
  }

  /*****************************************************************************
   * Put message to Log file                                                   *
   *****************************************************************************/
  public synchronized void putText(String text) { putText(text, true); }

  /*****************************************************************************
     *                                                                           *
     * - Write updates to the log file                                          *
     * - Display the same on the GUI                                            *
     *****************************************************************************/
    public synchronized void putText(String text,boolean bGUI)
    {
      // Every message goes to the log, subject to bLogMessages, and also to the console text when
      // bGUI is true.
      logText(text);
      if(bGUI) { putCon(text); }
    }

  /*****************************************************************************
  * Refresh settings. As the heartbeat and accept sometimes use sockets, we    *
  * must make sure we stop them before changing the port numbers in use.       *
  *****************************************************************************/
  public void refresh()
  {
    // Applies changed settings without a restart. It first updates the heartbeat interval and
    // stops the running timers and the exception filter. It then restarts each one as its new
    // setting requires, restarts the accept thread if its port changed, updates the connection
    // pack, wakes the heartbeat and saves the settings.
    int hbsize;

    //Make sure changes to heartbeat interval are picked up.
    hbsize =this.getHeartBeatInterval();
    heartbeat.setSleepInterval(hbsize);

    if(Timer.isAlive())       {Timer.stop();}
    if(DetailTimer.isAlive()) {DetailTimer.stop();}
    if(exception !=null && exception.isAlive()) {exception.terminate();}

    //Check timing setting and kick off the processes. Stop summary first.
    if (settings.getProperty("Time").equals(resEN.getString("SEND_AT_STARTUP")))
    {
      KEG_Message.put("MSG_CCL007");
    }
    else if (settings.getProperty("Time").equalsIgnoreCase(resEN.getString("SEND_ON_EXIT")))
    {
      KEG_Message.put("MSG_CCL008");
    }
    else
    {
      Timer=null;
      Timer=new KEGC_SummarySetTimer(this);
      Timer.start();
    }

    //Check for send exception flag and start up monitor thread if applicable.
    if (settings.getProperty("SendException").equals("Yes"))
    {
      exception=new KEGC_ExceptionFilter(this);
      exception.start();
    }
    else
    {
      KEG_Message.put("MSG_CCL009");
    }

    //Now do same for the detail sender.
    if (settings.getProperty("DetailSendTime").equals(resEN.getString("SEND_AT_STARTUP"))) {
      KEG_Message.put("MSG_CCL017");
    }
    else if (settings.getProperty("DetailSendTime").equalsIgnoreCase(resEN.getString("SEND_ON_EXIT"))) {
      KEG_Message.put("MSG_CCL018");
    }
    else {
      DetailTimer=null;
      DetailTimer=new KEGC_DetailSetTimer(this);
      DetailTimer.start();

    }

    //Did we alter the port number for accept request threaad?
    if (AR.isAlive() && !(settings.getProperty("AcceptRequestPort").equals(AR.getPort())) )
    {
      KEG_Message.put("MSG_CCL019");
      try
      {

        InetAddress localHost = InetAddress.getLocalHost();
        Socket stopSocket;
        AR.Terminate();
        stopSocket = new Socket(localInetAddr,Integer.parseInt(AR.getPort()),localInetAddr,0);
        AR.join(); stopSocket.close();
        AR=null;

        //Restart
        AR=new KEGC_AcceptRequest(this);
        AR.start();
      }
      catch (Exception stopSocketEx)
      {
          putText(stopSocketEx.getMessage());
          putStackTrace(stopSocketEx);
      }
    }

   // Called after the accept thread has been handled, so the connection pack sees the final
   // settings.
   connPackBase.updateInfoWithSettings();

   setSettingChange(true);
   settings.saveSettings(CLIENT_SETTING_FILE);
   KEG_Message.put("MSG_CCL006");
  }

  /*****************************************************************************
  *                                                                            *
  * Set Collector Info                                                         *
  *                                                                            *
  *****************************************************************************/
  public synchronized void setCollectorInfo(String info)
  {
    // Unlike setSettingChange, this only sets the flag and does not wake the heartbeat.
    collectorInfoString =info;
    settingChange = true;
  }


  /*****************************************************************************
   * Set debug on or off
   *****************************************************************************/
  public void setDebug(boolean x)
  {
    // Only updates the GUI and logs the change; it does not change bDebg, so isDebug keeps its
    // startup value.
    if (bIsGUI)  GUIClient.setDebug(x);

    if (x) { KEG_Message.put("MSG_CCL048"); }
    else  { KEG_Message.put("MSG_CCL049");}
  }

  /*****************************************************************************
   *                                                                            *
   * Set the debug time stamp on/off.                                           *
   *                                                                            *
   *****************************************************************************/
  public void setDebugTimeStamps(boolean bStamps){ GUIClient.setDebugTimeStamps(bStamps); }

  /*****************************************************************************
   * Check toggle state to see if we want to be notified of heartbeat timer sets.
   *****************************************************************************/
  public void setHeartbeatNotify(boolean x){ this.needHbNotify=x; }



    /*****************************************************************************
   * Part of the KEG parent interface; nothing to do for the client.
   *****************************************************************************/
  public void setReceiveData(boolean aBoolean) { }


  /*****************************************************************************
  * Part of the KEG parent interface; nothing to do for the client.
  *****************************************************************************/
  public void setSendViaTCPIP(boolean x) { }

  /*****************************************************************************
   * Update settings flag (upon refresh). Heartbeat should check this from time
   * to time.
   *****************************************************************************/
  public void setSettingChange(boolean newSetting)
  {
    // Requires heartbeat to exist. When the flag is true, the heartbeat picks up a possibly new
    // interval and is woken at once instead of at the end of its sleep.
    settingChange=newSetting;

    //Reflect the changes asap
    if(settingChange) {
      heartbeat.setSleepInterval(this.getHeartBeatInterval());
      heartbeat.Notify();
    }
  }



  /**************************************************************************
  *                                                                         *
  * Function- Read configuration parameters from "candle.set"               *
  *                                                                         *
  ***************************************************************************/
  private boolean settingsLoaded()
  {
   // Loads the settings in order: the main file, then the backup file if that failed, then any
   // install setup file, whose keys override what was loaded. The setup file is deleted after it
   // is applied. For example, a missing main file with a valid backup and no setup file returns
   // true with the backup values. A setup file that fails to read resets the settings to defaults
   // and returns false, which makes the constructor exit.
   Properties properties;
   FileInputStream reader;
   String Key;
   File file =new File(CLIENT_SETTING_FILE);
   File backupFile =new File(CLIENT_BACKUP_SETTING_FILE);
   File setupFile =new File(CLIENT_INSTALL_SETUP_FILE);
   File filterFile =new File(CLIENT_FILTER_FILE);

   boolean loaded;

   if (!(filterFile.exists()))
   {
     KEG_Message.put("MSG_CCL043",CLIENT_FILTER_FILE);
   }

   if (file.exists())
   {
     try
     {
      settings = new KEG_ClientSettings(CLIENT_SETTING_FILE,CLIENT_FILTER_FILE);
      loaded = true;
     }
     catch (Exception badFile)
     {
      loaded = false;
      processReset=false;
      settings = new KEG_ClientSettings();
      KEG_Message.put("MSG_CCL040",CLIENT_SETTING_FILE,badFile.toString());
      putStackTrace(badFile);
     }
   }
   else
   {
    loaded=false;
    processReset=false;
    KEG_Message.put("MSG_CCL040",CLIENT_SETTING_FILE,"");
   }

    //Fall back to the backup settings file.
    if (!loaded)
    {
      if (backupFile.exists())
      {
        try
        {
           KEG_Message.put("MSG_CCL032",CLIENT_BACKUP_SETTING_FILE);
           settings = new KEG_ClientSettings(CLIENT_BACKUP_SETTING_FILE,CLIENT_FILTER_FILE);
           loaded = true;
        }
        catch (Exception badFile)
        {
          loaded = false;
          processReset=false;
          settings = new KEG_ClientSettings();
          KEG_Message.put("MSG_CCL040",CLIENT_BACKUP_SETTING_FILE, badFile.toString());
          putStackTrace(badFile);
        }
      }
      else
      {
        loaded=false;
        processReset=false;
        KEG_Message.put("MSG_CCL040",CLIENT_BACKUP_SETTING_FILE,"");
      }
    }



    if (setupFile.exists())
    {
      // A setup file alone can provide the settings: when nothing was loaded, it starts from an
      // empty default object.
      if (!loaded) { settings = new KEG_ClientSettings();	}
      processReset=false;
      try
      {
        KEG_Message.put("MSG_CCL041",CLIENT_INSTALL_SETUP_FILE);
        reader = new FileInputStream(setupFile);
        properties = new Properties();
        properties.load(reader);

        for (Enumeration e = properties.propertyNames(); e.hasMoreElements();)
        {
          Key=((String)e.nextElement()).trim();

          // Blank keys are reported and skipped; all other keys overwrite any value already
          // present.
          if (Key.length()>0) {settings.put(Key,properties.getProperty(Key)); }
          else {KEG_Message.put("MSG_CCL050",CLIENT_INSTALL_SETUP_FILE); }
        }
        loaded= true;
        properties=null;
        reader.close();
        setupFile.delete();
      }
      catch (Exception badFile)
      {
        loaded = false;
        settings = new KEG_ClientSettings();
        KEG_Message.put("MSG_CCL023", badFile.toString());
      }
    }

    //Ensure setting falls within limits.
    int purgeMax=settings.getLogPurgeSize();
    // Values below 1000 are raised to 1000 and the old value is logged, which matches the floor
    // that logText also applies.
    if (purgeMax<1000)
    {
      String old=Integer.toString(purgeMax);
      settings.put("LogPurgeSize",Integer.toString(1000));
      KEG_Message.put("MSG_CCL042", old);
    }

    if (bDebugDeep)
    {
      logText("KEGCCLX90 Dump of client settings begin ----------------------------------------");
      dumpSettings(settings);
      logText("KEGCCLX91 Dump of client settings end ------------------------------------------");
      logText("KEGCCLX90 Dump of system settings begin ----------------------------------------");
      dumpSettings(System.getProperties());
      logText("KEGCCLX91 Dump of system settings end ------------------------------------------");
    }

    return loaded;
  }


 //Singleton for use in logging (notably)
 public static KEGC_Client sharedInstance() {
  // Returns the object stored by the constructor; it is null before any client has been
  // constructed.
  return instance;
 }

}
