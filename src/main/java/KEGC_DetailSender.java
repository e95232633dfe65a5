/*
 * Runs as a low-priority thread that uploads tracked log records to the first configured server
 * that accepts a connection. The constructor reads up to ten ServerAddressN/ServerPortN pairs from
 * the parent's settings. run() tries the servers in order, sends a CLIENTDATA line, then streams
 * the DETAIL, ROMA, VLD and VLO trackers through sendDetail() and the generic DETAIL trackers
 * through KEGC_GenericSender, all on one shared connection. Tracker positions are saved only after
 * the server's acknowledgement, and records that ConnPack is interested in are queued while
 * sending and handed over after the send. When the last server fails, the send falls back to
 * KEGC_DetailMailer if ViaMail is Yes.
 */
import com.rallanix.art.common.KEG_Connection;
import com.rallanix.art.common.KEG_Date;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.connpack.KEGP_ConnPack;
import com.rallanix.art.connpack.KEGP_Control;
import com.rallanix.art.connpack.KEGP_Interface;
import com.rallanix.art.encryption.DecryptionInvalidException;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/** Sends the detail records of the tracked log files to the
 * first reachable configured server.
 *
 */

public final
class KEGC_DetailSender extends Thread implements KEG_ResourceTable {

  static public String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_DetailSender.java,v 1.1.1.1 2004/09/03 16:35:29 devuser Exp $",
                       MAINT = "@(#) 668220,862.006,862.004,1-34246,1-33II9,1-36TQ2,1-3B8ZE,862.007,1-5WOFK,KEG350,1-18644004,1-279147051-21863603,1-22990003";

  /**
   * Thread name set in the constructor, replacing the "Detail" name passed to the superclass.
   */
  private static final String CID = "KEGC_DetailSender";
  private ResourceBundle res;

  /**
   * Minimum number of caret-separated fields a ROMA record must have to be sent; the DETAIL and
   * VLD calls also receive it, but their validity comes from their own parsers.
   */
  private static final int RECORD_SIZE    = 23;
  /**
   * Minimum field count for VLO records. It is checked after the header is prefixed, so the
   * header's own fields count toward it.
   */
  private static final int VLO_RECORD_SIZE = 1;
  /**
   * Number of server slots read, so the keys run from ServerAddress0 to ServerAddress9.
   */
  private static final int MAX_SERVER_SIZE = 10;
  private static final String UNKNOWN_STR = "unknown";

  /**
   * Built in run() as "host^nick^", with the nickname falling back to the host name, and prefixed
   * to DETAIL, VLD and VLO records; ROMA records go out without it.
   */
  private String header;
  private String nickName;
  private String serverName[];
  private String port[];
  private KEGC_Client parent;

  /**
   * Index of the server that replied in run(), kept after the loop for log messages and for the
   * MoveServer reordering.
   */
  private int  currentServer = 0;
  /**
   * Count of filled server slots; entries 0 to serverCounter-1 of serverName and port hold values.
   */
  private int  serverCounter = 0;
  private boolean   Mail = true;
  private NumberFormat numberFormat = NumberFormat.getInstance();
  private String filePath;

  /**
   * Records sent in one run, summed by sendDetail and the generic senders and reported after the
   * acknowledgement.
   */
  private int totalRecords;
  private boolean bSentSucceed;

  //interface to connection pack
  private KEGP_Control cpControl = null;
  /**
   * Set for each record when ConnPack wants the record's type; it is reset before each record is
   * classified.
   */
  private boolean cpInterest = false;
  /**
   * Becomes true when the ConnPack control is created for the first interested record, telling
   * run() to flush cpControl after sending.
   */
  private boolean cpDataQueued = false;
  /**
   * ConnPack type of the current record, passed with the record to queueData.
   */
  private short cpRecordType = 0;
  private KEGP_ConnPack connPack;

  /**
   * One connection shared by run(), sendDetail and the generic senders for the whole send.
   */
  private KEG_Connection connection;


  /**
   * Placing the thread in the parent's detailTG group is what lets run() detect another sender
   * still active in that group.
   */
  public KEGC_DetailSender(KEGC_Client P) {
    super(P.detailTG, "Detail");
    setName(CID);
    parent = P;
    // get the file path to where detail files will be
    // stored.
    filePath = parent.getLogPath();
    res = KEG_Resource.localResources;
    // Reads the server list once, so a later change to the settings is seen only by a new sender
    // instance.
    initializeServers();
    numberFormat.setMinimumIntegerDigits(2);
    // establish connection to ConnPack
    connPack = KEGP_ConnPack.getInstance();
  }

  private void GoToSleep(long millis) {
    try { Thread.sleep(millis); } catch (Exception e) { KEG_Message.put("MSG_CDS016",e.toString()); }
  }

  /**
   * Fills serverName and port from the settings until the first blank ServerAddressN, so a gap
   * ends the list: with ServerAddress0 and ServerAddress2 set but ServerAddress1 blank, only slot
   * 0 is used.
   */
  private void initializeServers() {
    serverName = new String[MAX_SERVER_SIZE];
    port       = new String[MAX_SERVER_SIZE];
    nickName   = parent.settings.getProperty("NickName");
    for(int i=0;i<MAX_SERVER_SIZE;i++)
    {
        String c = new String(parent.settings.getProperty(new StringBuffer("ServerAddress").append(i).toString()));
        c = c.trim();
        if(c.equals("")) {  break; }

        serverName[i] = new String(c);

        // The port is kept as text. run() parses it with Integer.parseInt, and a non-numeric value
        // makes that server's attempt fail like a connection error.
        String p = parent.settings.getProperty(new StringBuffer("ServerPort").append(i).toString());

        // need error checking that p is an integer value

        port[i] = p;
        serverCounter++;
    }
  }

  // The main file sending method
  public void run() {
    boolean connecting = true;

    try
    {
      this.setPriority(MIN_PRIORITY);  // use the lowest priority

      // Do not send data while a previous sending thread is still running.

      if(parent.detailTG.activeCount() > 1) {
          // This thread counts itself, so more than one active thread in the group means an
          // earlier sender is still running; this one then quits without sending.
          KEG_Message.put("MSG_CDS001");
          return;
      }
      // The loop works on a local index; the field of the same name is updated only once a reply
      // is received.
      int currentServer = 0;
      // proceed stays 1 only when a server replied GO. STOP, BUSY, or a failure on the last server
      // sets it to 0 and skips the whole send.
      int proceed = 1;
      while(currentServer < serverCounter) {
          connecting = true;
          proceed = 1;
          try {
              try
              {
                String serverIP = InetAddress.getByName(serverName[currentServer]).getHostAddress();
              }
              catch(UnknownHostException e)
              {
                String serverIP = new String(UNKNOWN_STR);
              }

              while(connecting) {
                  // Integer.parseInt throws NumberFormatException for a non-numeric port, which
                  // lands in the catch below and moves on to the next server.
                  connection = new KEG_Connection(serverName[currentServer], Integer.parseInt(port[currentServer]));
                  String reply = connection.connect(true);
                  //save the current server position for resetting the server list
                  this.currentServer = currentServer;
                  // STOP and BUSY end the search with proceed 0, so the remaining servers are not
                  // tried and nothing is sent or mailed; the continue re-tests connecting, which
                  // is now false.
                  if(reply.equals("STOP"))
                  {
                      connecting = false;
                      proceed = 0;
                      continue;
                  }
                  if(reply.equals("BUSY"))
                  {
                      KEG_Message.put("MSG_CDS017", serverName[currentServer], String.valueOf(port[currentServer]));
                      connecting = false;
                      proceed = 0;
                      continue;
                  }
                  // GO leaves the inner loop with proceed still 1, and the break after the loop
                  // then stops the search at this server.
                  if(reply.equals("GO"))
                  {
                      connecting = false;
                      continue;
                  }
                  // Any other reply closes the connection and is thrown as an IOException that
                  // carries the reply text, so it is handled the same way as a connection failure.
                  connection.close();
                  KEG_Message.put("MSG_CDS005",serverName[currentServer]);
                  connecting = false;
                  throw new IOException(reply);
              }
              break;
          }
          catch(Exception e) {
              KEG_Message.put("MSG_CDS010",serverName[currentServer],port[currentServer],e.getMessage());
              // Only a failure on the last server triggers the fallback: mail through
              // KEGC_DetailMailer when ViaMail is Yes, otherwise just a log message.
              if(currentServer == serverCounter - 1)
              {
                  if(parent.settings.getProperty("ViaMail").equals("Yes"))
                  {
                      KEG_Message.put("MSG_CDS006");
                      new KEGC_DetailMailer(parent).start();
                  } else
                  {
                      KEG_Message.put("MSG_CDS011");
                  }
                  proceed = 0;
              }
              connection.close();
              // Moves on to the next configured server. With three servers, failures on 0 and 1
              // lead to an attempt on 2, and a failure there ends the loop with proceed 0.
              currentServer++;
          }
      }
      if(proceed != 0)
      {
          try{
            try{
                String hostName = parent.getHostName();
                // Example: host "alpha" with an empty NickName gives "alpha^alpha^"; with NickName
                // "db1" it gives "alpha^db1^".
                header = hostName + "^";
                if(nickName.equals(""))
                {
                    header = header + hostName;
                } else
                {
                    header = header + nickName;
                }
                header = header + "^";
            }catch(Exception e)
            {
                KEG_Message.put("MSG_CDS012", e.getMessage());
                // Any failure while building the header, such as a missing NickName, substitutes a
                // fixed two-field header, so records keep the same field layout.
                header = "default header^default nickname^";
            }
            try {
              Date date = new Date();
              String timeStamp = String.valueOf(date.getTime());
              // Tells the server which local port to call back on, using 9200 when
              // AcceptRequestPort is unset, which gives "CLIENTDATA:9200".
              String acceptPort = parent.settings.getProperty("AcceptRequestPort", "9200");
              connection.send(new StringBuffer("CLIENTDATA:").append(acceptPort).toString());
              KEG_Message.put("MSG_CDS009", serverName[this.currentServer], port[this.currentServer]);
              totalRecords = 0;
              // The four fixed trackers are sent in this order, each opening with its own request
              // line, followed by every generic tracker whose schedule is DETAIL.
              sendDetail(parent.detailSet, "DETAIL", "detail", RECORD_SIZE);
              sendDetail(parent.romaSet, "ROMA", "ROMA", RECORD_SIZE);
              sendDetail(parent.vlddetSet, "VLD", "VLD", RECORD_SIZE);
              sendDetail(parent.vlodetSet, "VLO", "VLO", VLO_RECORD_SIZE);
              Enumeration enumeration = parent.getGenericTrackers().elements();
              while(enumeration.hasMoreElements())
              {
                  KEGC_Tracker tracker = (KEGC_Tracker)enumeration.nextElement();
                  if(tracker.getSchedule().equals("DETAIL"))
                  {
                      totalRecords += new KEGC_GenericSender(parent).send(tracker, "DETAIL", connection);
                  }
              }
            } catch(Exception e){
                // A failure during the send closes the connection and returns before ack, so no
                // tracker position is saved and the stored positions stay where they were for the
                // next run.
                KEG_Message.put("MSG_CDS013");
                parent.putStackTrace(e);
                connection.close();
                return;
            }
            try
            {
                // Positions are persisted only after the server acknowledges, so an unacknowledged
                // batch is read and sent again rather than lost.
                String result = connection.ack();
                if(parent.isDebug())
                    KEG_Message.put("MSG_CDS031", result);
                parent.detailSet.save();
                parent.romaSet.save();
                parent.vlddetSet.save();
                parent.vlodetSet.save();
                Enumeration generic = parent.getGenericTrackers().elements();
                while(generic.hasMoreElements())
                {
                    KEGC_Tracker tracker = (KEGC_Tracker)generic.nextElement();
                    if(tracker.getSchedule().equals("DETAIL"))
                        tracker.save();
                }
                KEG_Message.put("MSG_CDS007", new Integer(totalRecords).toString());
            }catch(Exception e)
            {
                KEG_Message.put("MSG_CDS016", e.toString());
                KEG_Message.put("MSG_CDS020");
                parent.putStackTrace(e);
            }
            connection.close();
            // With MoveServer set to Yes, the server that replied is swapped into slot 0 and the
            // settings are saved, so the next run tries it first. For example, if slot 2 replied,
            // ServerAddress2/ServerPort2 take slot 0's values and slot 0 takes slot 2's.
            if(parent.settings.getProperty("MoveServer").equalsIgnoreCase("Yes") && this.currentServer > 0)
            {
                parent.settings.put(new StringBuffer("ServerAddress").append(this.currentServer).toString(), parent.settings.getProperty("ServerAddress0"));
                parent.settings.put(new StringBuffer("ServerPort").append(this.currentServer).toString(), parent.settings.getProperty("ServerPort0"));
                parent.settings.put("ServerAddress0", serverName[this.currentServer]);
                // Passing the port through Integer normalises its text and throws if the text is
                // not numeric.
                parent.settings.put("ServerPort0", new Integer(port[this.currentServer]).toString());
                parent.settings.save("candle.set", "Properties of Acme Manager Client ");
                KEG_Message.put("MSG_CDS032", serverName[this.currentServer]);
            }
          } catch(Exception e)
          {
              // Reached for failures outside the inner handlers, such as a failing close or
              // settings save; the mail fallback follows the same ViaMail rule as a failed
              // connection.
              KEG_Message.put("MSG_CDS014",e.toString());
              parent.putStackTrace(e);
              if(parent.settings.getProperty("ViaMail").equals("Yes"))
              {
                  KEG_Message.put("MSG_CDS006");
                  new KEGC_DetailMailer(parent).start();
              } else
              {
                  KEG_Message.put("MSG_CDS011");
              }
              try
              {
                  connection.close();
              }catch(Exception closeException)
              {
                  KEG_Message.put("MSG_CDS015",closeException.toString());
                  parent.putStackTrace(closeException);
              }
          }
          // ConnPack records queued during sendDetail are handed over in a single call after the
          // server send.
          if(cpDataQueued)
            cpControl.sendData();
      }
    }catch(Exception e)
    {
        parent.putStackTrace(e);
    }
  }

  // The file sending method
  private void sendDetail(KEGC_Tracker tracker, String schedule, String name, int recordSize)
                  throws Exception
  {
    // Sends one tracker's records, starting from its saved position and moving forward through the
    // daily files until it reaches one that is not before today. It adds its count to totalRecords
    // instead of returning it.
    int count = 0;
    KEGC_DecryptStream fileStream = null;
    try
    {
      String fileCounter = "";
      File file = null;
      boolean moreFiles = true;
      // Only a GENERIC schedule appends the file name to the request line; the four calls from
      // run() send just the schedule word.
      String request = schedule;
      if(schedule.equals("GENERIC"))
        request = schedule + " " + tracker.getFileName();
      connection.send(request);
      if(parent.isDebug())
        KEG_Message.put("MSG_CDS021", schedule);
      // Reloads the stored file name and position, replacing anything left in memory from an
      // earlier run.
      tracker.load();
      // An empty file name means nothing has been tracked yet, so tracking starts with today's
      // file.
      if(tracker.getFileName().length() == 0)
        tracker.setTodayFile();
      fileCounter = tracker.getFileCounter();
      file = new File(filePath, tracker.getFileName());
      while(moreFiles)
      {
        if(parent.isDebug())
            KEG_Message.put("MSG_CDS022", tracker.getFileName());
        bSentSucceed = true;
        // A missing file is skipped without error, but the date advance below still runs, so gaps
        // in the daily files are stepped over.
        if(file.exists())
        {
            int done = 0;
            if(parent.isDebug())
                KEG_Message.put("MSG_CDS023");

            fileStream = new KEGC_DecryptStream(file.getPath(), tracker.getCountByLine());

            if(parent.isDebug())
                KEG_Message.put("MSG_CDS024");

            String message = "";
            // The mutex is named after the upper-cased file name and held only around each
            // readLine, so another holder of the same name can take it between records.
            KEGC_Mutex mutex = new KEGC_Mutex(file.getName().toUpperCase());

            // An empty counter means reading starts at the beginning of the file; otherwise it
            // resumes where the last sent record ended.
            if(fileCounter.length() > 0)
                fileStream.setPosition(fileCounter);
            boolean valid = true;
            try
            {
                while(done == 0)
                {
                mutex.lock(1);
                message = fileStream.readLine();
                mutex.unlock();

                if(parent.isDebug())
                    KEG_Message.put("MSG_CDS025", message);

                if(message != null)
                {
                    message = message.replace('|',':');
                    cpInterest = false;
                    // Each branch decides validity and the ConnPack type. VLO and ROMA use a count
                    // of caret fields, VLD and DETAIL use the parser's own check, and GENERIC
                    // leaves valid true.
                    if(schedule.equals("VLO"))
                    {
                        cpInterest = connPack.checkConnPackInterest(KEGP_Interface.$TYPE_EBA_VOB);
                        // The header is added before counting, so with header "a^b^" a VLO line
                        // "x" becomes "a^b^x", which has three fields and passes the minimum of
                        // one.
                        message = header + message;
                        valid = validString(message,recordSize);
                        cpRecordType = KEGP_Interface.$TYPE_EBA_VOB;
                    } else
                    if(schedule.equals("ROMA"))
                    {
                        cpInterest = connPack.checkConnPackInterest(KEGP_Interface.$TYPE_ROMA);
                        // ROMA lines are checked bare: a line with 23 non-empty caret-separated
                        // fields passes, and one with 22 fails.
                        valid = validString(message,recordSize);
                        cpRecordType = KEGP_Interface.$TYPE_ROMA;
                    } else
                    if(schedule.equals("VLD"))
                    {
                        KEGC_VLDData vldData = new KEGC_VLDData(message);
                        valid = vldData.valid();
                        cpInterest = connPack.checkConnPackInterest(KEGP_Interface.$TYPE_EBA_VDT);
                        if(valid)
                            message = header + vldData.toString();
                        cpRecordType = KEGP_Interface.$TYPE_EBA_VDT;
                    } else
                    if(schedule.equals("GENERIC"))
                    {
                        cpInterest = false;
                    } else
                    {
                        KEGC_DETData detData = new KEGC_DETData(message);
                        valid = detData.valid();
                        cpInterest = connPack.checkConnPackInterest(KEGP_Interface.$TYPE_DETAIL);
                        if(valid)
                            message = header + detData.toString();
                        cpRecordType = KEGP_Interface.$TYPE_DETAIL;
                    }
                    if(valid)
                    {
                        // send the record to the server
                        connection.send(message);
                        if(cpInterest)
                        {
                            // The ConnPack control is created on the first interested record, so a
                            // run with no such records never creates one.
                            if(cpControl == null)
                            {
                                cpControl = new KEGP_Control(parent);
                                cpDataQueued = true;
                            }
                            cpControl.queueData(cpRecordType,message);
                        }

                        if(parent.isDebug())
                            KEG_Message.put("MSG_CDS026", message);
                        count++;
                        // The position is updated after every sent record, so a later failure
                        // leaves it just past the last record sent.
                        tracker.setFileCounter(fileStream.getPosition());
                    } else
                    {
                        // Rejected records are logged and skipped without advancing the position;
                        // the next sent record moves the position past them.
                        KEG_Message.put("MSG_CDS008");
                    }
                } else
                {
                    // A null from readLine ends the file the same way EOF does, but without
                    // updating the position.
                    done = 1;
                }
                }
            }catch(EOFException e)
            {
                // EOF stores the stream's position, so the next run starts after everything that
                // was read.
                tracker.setFileCounter(fileStream.getPosition());
                done = 1;
            }
            catch(DecryptionInvalidException dip)
            {
                // A decryption failure stops reading this file, and the position stays at the last
                // sent record.
                KEG_Message.put("MSG_CDS018",dip.getMessage(),file.getName());
                done = 1;
            }

            // Unlocks again after the loop, so the mutex is also released when an exception ended
            // reading between lock and unlock.
            mutex.unlock();
            fileStream.close();
        }
        // Files dated before today are complete, so after one is read the tracker moves to the
        // next day's file with an empty position. Reading stops once the tracked file is today's:
        // a file from two days ago is followed by yesterday's and then today's.
        if(KEG_Date.isBeforeToday(tracker.getFileName()))
        {
            tracker.setNextDayFile(tracker.getFileName());
            if(parent.isDebug())
                KEG_Message.put("MSG_CDS030", file.getPath());
            file = new File(filePath, tracker.getFileName());
            fileCounter = new String();
        } else
        {
            moreFiles = false;
        }
      }
      totalRecords += count;
      if(parent.isDebug())
        KEG_Message.put("MSG_CDS028", name, String.valueOf(count));
    } catch(Exception e)
    {
        // Errors are logged, the stream is closed, and the exception is rethrown so that run()
        // skips the acknowledgement and the save.
        KEG_Message.put("MSG_CDS016",e.toString());
        parent.putStackTrace(e);
        try
        {
            // fileStream is null when the failure happened before a file was opened; the resulting
            // exception is absorbed by the catch below.
            fileStream.close();
        }catch(Exception closeException)
        {
            if(parent.isDebug())
                KEG_Message.put("MSG_CDS029");
        }
        throw e;
    }
  }

  /**
   * Counts the fields split on '^'. StringTokenizer skips empty fields, so "a^^b" counts 2, and
   * the record passes when the count reaches tokens.
   */
  private boolean validString(String record, int tokens)
  {
    StringTokenizer st = new StringTokenizer(record, "^");
    if(st.countTokens() >= tokens)
        return true;
    else
        return false;
  }

}
