/*
 * Sends the transaction and application averages to a mail server as one SMTP message, on its own
 * low-priority thread. run opens a socket bound to the client's local address and walks the
 * handshake (greeting, HELO, MAIL FROM, RCPT TO, DATA), checking the reply after each step. It
 * then writes a TRANS_AVERAGE section and an APP_AVERAGE section of caret-separated records, plain
 * or encrypted according to a setting. Records of a type the connection pack is interested in are
 * also queued on one lazily created KEGP_Control, which sends them after the mail attempt ends.
 * Failures are logged, and the socket is closed in the finally block.
 */
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.common.KEG_Writer;
import com.rallanix.art.connpack.KEGP_ConnPack;
import com.rallanix.art.connpack.KEGP_Control;
import com.rallanix.art.connpack.KEGP_Interface;
import com.rallanix.art.encryption.Encrypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ResourceBundle;
import java.util.Vector;

public class KEGC_AverageMailer extends Thread implements KEG_ResourceTable
{
   public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_AverageMailer.java,v 1.1.1.1 2004/09/03 16:35:24 devuser Exp $";
   public static String MAINT = "@(#) 1-1OQKX,862.006,862.004,1-3FVYH,"
      + "862.007,1-656YW,1-13157407,1-27498901";

   private ResourceBundle res;

   /**
    * Stands in for the local host name when resolving it fails, so it then appears in the HELO
    * line, the From line and every record header.
    */
   private static final String DEFAULT_HEADER = "Host Unknown";
   /**
    * Longest slice of a transaction record written per mail line; longer records continue on
    * following lines.
    */
   private static final int MAX_CONTENT_LENGTH = 900;

   private String outStr;
   private String header;
   private String nickName;
   private String home;
   private String mailServer;
   private String mailAccount;
   private String dataServer;
   /**
    * Holds the current transaction record as it will be written: either the plain text, or the hex
    * text of its encryption.
    */
   private String sendBuffer;
   private String mailFrom;
   private int mailRetry;
   private int mailTimeout;
   private int mailPort;
   private KEGC_Client parent;
   private Socket mailSock;
   private KEG_Writer writer;
   private BufferedReader reader;
   private Vector tran;
   private Vector app;

   // connection pack will add to send
   KEGP_Control cpControl     = null;
   /**
    * True when the connection pack wants the record type of the section being written; it is reset
    * at the start of each section.
    */
   private boolean cpInterest = false;
   /**
    * Set only when cpControl is created, so the final sendData runs only if at least one record
    * was queued.
    */
   private boolean cpDataQueued = false;
   private short cpRecordType = 0;

   /**
    * Integer.parseInt throws NumberFormatException when MailRetry, MailTimeout or MailPort is not
    * an integer, so construction then fails.
    */
   public KEGC_AverageMailer (KEGC_Client parent, Vector tran, Vector app)
   {

      // put the parent
      this.parent = parent;

      // get resources
      res = KEG_Resource.localResources;

      // Initialize vars
      this.tran = tran;
      this.app = app;

      // Get the Mail Setting values
      nickName = parent.settings.getProperty ("NickName");
      mailServer = parent.settings.getProperty ("MailServerAddress");
      mailRetry = Integer.parseInt (parent.settings.getProperty ("MailRetry"));
      mailTimeout = Integer.parseInt (parent.settings.getProperty 
         ("MailTimeout"));
      mailPort = Integer.parseInt (parent.settings.getProperty ("MailPort"));
      mailAccount = parent.settings.getProperty ("MailAccount");
      // The sender defaults to ART when MailFrom is not set; run later decides whether to add "@"
      // and the host to it.
      mailFrom = parent.settings.getProperty ("MailFrom", "ART");
      dataServer = parent.settings.getProperty ("MailDataServer").trim();
   }

   /**
    * Encrypts the record's bytes, in the platform default charset, in place and returns them as
    * hex; on any exception it logs MSG_CAM006 and returns null.
    */
   private String encryptData (String dataRec)
   {
      try
      {
         byte [] tmpBlock = dataRec.getBytes();
         Encrypt.encrypt_start (tmpBlock, tmpBlock.length);
         return (Encrypt.toHexString (tmpBlock));
      }
      catch (Exception e)
      {
         KEG_Message.put ("MSG_CAM006", e.toString());
         return (null);
      }

   }

   // reads one reply of the mail server, continuation lines included, and
   // throws when its first digit is not the code that lets the mailing go on
   private void checkReply (char code) throws IOException
   {
      KEGC_HeartBeat.checkReply (reader, code);
   }

   public void run()
   {
      // The mailing runs at the lowest thread priority so it yields to the client's other work.
      this.setPriority (Thread.MIN_PRIORITY);
      try
      {
         KEG_Message.put ("MSG_CAM001");

         // Binds the local end to the client's chosen address; port 0 lets the system pick a free
         // local port.
         mailSock = new Socket (InetAddress.getByName (mailServer), 
                                mailPort, parent.getInetAddr(), 0);

         try
         {
            home = mailSock.getLocalAddress().getHostName();
         }
         catch (Exception e)
         {
            KEG_Message.put ("MSG_CAM006", e.toString());
            if (parent.isDebug())
               parent.putStackTrace (e);
            home = DEFAULT_HEADER;
         }
         // The header carries two fields: the host, then the nickname or, if that is empty, the
         // host again. For host "pc1" it is "pc1^pc1^" with no nickname and "pc1^lab^" with
         // nickname "lab".
         header = home + "^";

         if (nickName.equals (""))
            header = new StringBuffer (header).append (home).toString();
         else
            header = new StringBuffer (header).append (nickName).toString();
         header = header.concat ("^");

         writer = new KEG_Writer (mailSock.getOutputStream());
         reader = new BufferedReader (new InputStreamReader 
            (mailSock.getInputStream()));

         // The timeout is in milliseconds and applies to every later read, starting with the
         // server greeting.
         mailSock.setSoTimeout (mailTimeout);
         checkReply ('2');

         writer.println (new StringBuffer ("HELO ").append (home).toString());
         writer.flush();
         checkReply ('2');

         // insert AT sign and the from if they're not there
         // if from has an @ then we assume it is an email address
         // otherwise we just append it to home
         // we assume no more than one @ in from
         if (mailFrom.indexOf ("@") == -1)
            writer.println (new StringBuffer 
               ("MAIL FROM: <").append (mailFrom).append ("@")
               .append (home).append (">").toString());
         else
            writer.println (new StringBuffer ("MAIL FROM: <")
               .append (mailFrom).append (">").toString());           
         writer.flush();
         checkReply ('2');

         writer.println (new StringBuffer 
            ("RCPT TO: <").append (mailAccount).append (">").toString());
         writer.flush();
         checkReply ('2');

         writer.println ("DATA");
         writer.flush();
         // The server must answer DATA with a 3xx code before any message text is sent.
         checkReply ('3');

         writer.println ("X-Mailer: ART-Mail v1.0");
         writer.flush();

         writer.println (new StringBuffer ("From: ").append (home).toString());
         writer.flush();

         writer.println (new StringBuffer ("To: ").append (dataServer)
            .toString());
         writer.flush();

         writer.println ("Subject: CANDLE NETWORK DATA");
         writer.flush();
         // The empty line ends the mail headers, so everything after it is the body.
         writer.println();
         writer.flush();

         writer.println ("TRANS_AVERAGE");
         writer.flush();
         // Interest is checked once for the whole section, not per record.
         cpInterest   = KEGP_ConnPack.getInstance().checkConnPackInterest(KEGP_Interface.$TYPE_SUMMARY_TRA);
         cpRecordType = KEGP_Interface.$TYPE_SUMMARY_TRA;
         for (int i = 0; i < tran.size(); i++)
         {
            KEGC_AverageObject trow = (KEGC_AverageObject) tran.elementAt (i);
            String ar_data;

            // Each record is the header followed by 21 fields; the interval is multiplied by 1000,
            // so a stored 900 goes out as 900000.
            ar_data = header.concat(new StringBuffer (String.valueOf 
               (trow.getCollectTime())).append("^")
               .append (trow.getInterval() * 1000L).append ("^")
               .append (trow.getApplication()).append ("^")
               .append (trow.getApplicationName()).append ("^")
               .append (trow.getTotal()).append ("^")
               .append (trow.getResponseTime()).append ("^")
               .append (trow.getCount()).append ("^")
               .append (trow.getMin()).append ("^")
               .append (trow.getMax()).append ("^")
               .append (trow.getTitle()).append ("^")
               .append (trow.getURL()).append ("^")
               .append (trow.getipHostName()).append ("^")
               .append (trow.getipNetworkName()).append ("^")
               .append (trow.getipAddress()).append ("^")
               .append (trow.getTimeZoneID()).append ("^")
               .append (trow.getTimeZoneOffset()).append ("^")
               .append (trow.getFormattedDate()).append ("^")
               .append (trow.getFormattedTime()).append ("^")
               .append (trow.getConnectTime()).append ("^")
               .append (trow.getDownloadTime()).append ("^")
               .append (trow.getReserved()).toString());
             // Change the apostrophe mark to a quote mark
             ar_data = ar_data.replace ('\'','\"');
             // Apostrophes become double quotes and pipes become colons, and the connection pack
             // receives the converted text as well.
             ar_data = ar_data.replace ('|', ':');

            // The setting is read for every record, and only the exact value "Yes" turns on
            // encryption.
            boolean sendEncrypt =
                   parent.settings.getProperty ("MailEncryptedData").equals ("Yes");
            if ( sendEncrypt )
            {
               writer.write ("ETEENCRYPTEDDATA:");
               // Twelve spaces are added in front of the record before encrypting; the prefix is
               // written without a line end, so the first chunk follows it on the same line.
               sendBuffer = encryptData (new StringBuffer ("            ")
                                         .append (ar_data).toString());
            }
            else
            {
               writer.write ("ETEDATA:");
               sendBuffer = ar_data;
            }

            int writeOffset = 0;
            int bytesToWrite = 0;
            // Writes the record in 900-character chunks, each ending a line. A 2000-character
            // buffer gives chunks of 900, 900 and 200; an empty buffer writes nothing after the
            // prefix.
            while ( writeOffset < sendBuffer.length() )
            {
               bytesToWrite = (sendBuffer.length())-writeOffset;
               writer.write (sendBuffer,writeOffset,
                             (bytesToWrite > MAX_CONTENT_LENGTH) ?
                              MAX_CONTENT_LENGTH : bytesToWrite);
               writer.newLine();
               writeOffset += MAX_CONTENT_LENGTH;
            }

            writer.flush();

            // store data conn pack
            if(cpInterest)
            {
               // One KEGP_Control is created on the first queued record and is shared by both
               // sections.
               if (cpControl == null)
               {
                  cpControl = new KEGP_Control(parent);
                  cpDataQueued = true;
               }
               // queue the record
               cpControl.queueData(cpRecordType, ar_data);
            }

            if (parent.isDebug())
            {
               parent.putText (ar_data);
            }
         }

         // Application records have 19 fields: the title and URL are left out, but otherwise the
         // order matches the transaction records.
         writer.println ("APP_AVERAGE");
         cpInterest = KEGP_ConnPack.getInstance().checkConnPackInterest(KEGP_Interface.$TYPE_SUMMARY_APP);
         cpRecordType = KEGP_Interface.$TYPE_SUMMARY_APP;
         for (int i = 0; i < app.size(); i++)
         {
            KEGC_AverageObject trow = (KEGC_AverageObject) app.elementAt (i);
            String ar_data;

            ar_data = header.concat(new StringBuffer (String.valueOf 
               (trow.getCollectTime())).append("^")
               .append (trow.getInterval() * 1000L).append ("^")
               .append (trow.getApplication()).append ("^")
               .append (trow.getApplicationName()).append ("^")
               .append (trow.getTotal()).append ("^")
               .append (trow.getResponseTime()).append ("^")
               .append (trow.getCount()).append ("^")
               .append (trow.getMin()).append ("^")
               .append (trow.getMax()).append ("^")
               .append (trow.getipHostName()).append ("^")
               .append (trow.getipNetworkName()).append ("^")
               .append (trow.getipAddress()).append ("^")
               .append (trow.getTimeZoneID()).append ("^")
               .append (trow.getTimeZoneOffset()).append ("^")
               .append (trow.getFormattedDate()).append ("^")
               .append (trow.getFormattedTime()).append ("^")
               .append (trow.getConnectTime()).append ("^")
               .append (trow.getDownloadTime()).append ("^")
               .append (trow.getReserved()).toString());
            // change the quote character
            ar_data = ar_data.replace ('\'','\"');
            ar_data = ar_data.replace ('|',':');

            boolean sendEncrypt =
                   parent.settings.getProperty ("MailEncryptedData").equals ("Yes");
            // Unlike transaction records, each application record goes out whole on one line,
            // followed by an empty line.
            if ( sendEncrypt )
               writer.println ("ETEENCRYPTEDDATA:" + 
                               encryptData (new StringBuffer ("            ").append 
                               (ar_data).toString()));
            else
               writer.println ("ETEDATA:" + ar_data);
            writer.flush();
            writer.println();

            // store data conn pack
            if(cpInterest)
            {
               if (cpControl == null)
               {
                  cpControl = new KEGP_Control(parent);
                  cpDataQueued = true;
               }
               // queue the record
               cpControl.queueData(cpRecordType, ar_data);
            }

            if (parent.isDebug ())
            {
               parent.putText (ar_data);
            }
         }

         // A line holding only a dot ends the message body, and the server must accept it with a
         // 2xx reply.
         writer.println (".");
         writer.flush();

         checkReply ('2');
         KEG_Message.put ("MSG_CAM002", Integer.toString (tran.size()));
         KEG_Message.put ("MSG_CAM003", Integer.toString (app.size()));
         writer.println ("QUIT");
         writer.flush();
         // The reply to QUIT is read but not checked.
         reader.readLine();

         reader.close();
         writer.close();
         mailSock.close();
      }
      catch (SocketException se)
      {
         KEG_Message.put ("MSG_CAM004", se.toString());
         if (parent.isDebug())
            parent.putStackTrace (se);
      }
      catch (UnknownHostException uhe)
      {
         KEG_Message.put ("MSG_CAM005", uhe.getMessage());
         if (parent.isDebug())
            parent.putStackTrace (uhe);
      }
      catch (Exception e)
      {
         KEG_Message.put ("MSG_CAM006", e.toString());
         parent.putStackTrace (e);
      }
      finally
      {
         // close the socket left open by a failure
         try
         {
            // Runs after success as well; closing an already closed socket has no effect.
            if (mailSock != null)
               mailSock.close();
         }
         catch (Exception e)
         {
            KEG_Message.put ("MSG_CAM006", e.toString());
         }
      }
      // flush connection pack data
      if(cpDataQueued)
      {
         if (cpControl!=null)
         {
            cpControl.sendData();
         }
      }
   }
}
