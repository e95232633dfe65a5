/*
 * Runs as a background thread that follows the day's data file in the client's log directory,
 * named from the current date with the data type as extension. Each new record that fits a
 * situation goes to the shared exceptions vector and, when ConnPack is interested, to ConnPack.
 * The constructor loads the situations, opens the file and reads past the records already present.
 * run then wakes every interval, switches to the next day's file after GMT midnight, and calls
 * tail. tail reads new lines under a named mutex, converts fields by data type and tests each
 * situation in turn. terminate ends the loop by setting a flag and waking the waiting thread.
 */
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * KEGC_ProcessException reads new records from the daily data file and
 * matches them against the situations.
 * <br><br>
 **/
public class KEGC_ProcessException extends Thread
    implements KEG_ResourceTable
{

    //================================
    // ACTION
    //================================

    /**
     *  Id
     */
    public static String
       ID = "@(#) $Header: /aimcvs/root/keg/KEGC_ProcessException.java,v 1.1.1.1 2004/09/03 16:35:36 devuser Exp $";


    /**
     *  Maintenance data
     */
    public static String
        MAINT = "@(#) 1-LJM9,862.004,1-3B8ZE,862.007,862.008,1-11207303,KEG350,1-21863603,904.001,1-22990003";

    private ResourceBundle res;
    private KEGC_Client parent;
    // Buffered read
    private KEGC_DecryptStream deIn  = null;
    private NumberFormat nf = NumberFormat.getInstance();
    /**
     * Log file path
     */
    private String filePath;
    /**
     * Log file name.
     */
    private String logName = null;
    /**
     * the log file object.
     */
    private File logFile = null;
    /**
     * File position of end of file
     */
    private String FileCounter = null;
    /**
     * Type of data
     */
    private String dataType = null;
    /**
     * Exceptions Vector
     */
    private Vector exceptions = null;
    /**
     * ConnPack behavior
     */
    private KEGP_Control cpControl = null;
     /*
     *Is ConnPack Interested
     */
    private boolean cpInterest = false;
    /**
     * Continue ConnPack
     */
    private boolean contCPOnly = false;
    /*
    * Thread Kill Request
    */
      private boolean bStop = false;
      /*
      * Connpack header
      */
      private String header;
      /*
      * HOME environment variable
      */
      private String home;
      /*
      * The client's Nickname
      */
      private String nickname;
/**
 * GregorianCalendar
 */
private GregorianCalendar calendar;
/**
 * Start of the next day in milliseconds
 */
private long nextDay;
/**
 * Situation manager
 */
private KEGC_SituationManager sm;
/**
 * Default check interval is 60 seconds.
 */
private int DEFAULT_INTERVAL = 60;

/**
 *  Mutex guarding the log file
 */
KEGC_Mutex mutex;


/**
 * Constructor.  Creates an KEGC_ProcessException object.
 * @requires nothing
 * @param container is the container object
 * @param data_type is the type of data, used as the file extension
 * @param excepts receives the matching records
 * @returns nothing
 * @modifies nothing
 * @effects makes an KEGC_ProcessException object
 */
public KEGC_ProcessException(KEGC_Client container, String data_type, Vector excepts)
     {
     // The vector is kept by reference; tail appends matching lines to it, so the caller sees them
     // through its own vector.
     parent = container;
     exceptions = excepts;
     this.setName("KEGC_ProcessException");
     res = KEG_Resource.localResources;

     // A separator is appended when missing, so file names can be joined to the path directly.
     filePath =  parent.getLogPath();

      if (!filePath.endsWith(File.separator))
         filePath += File.separator;

     logName = "";
    FileCounter = "";
    dataType = data_type;
    nf.setMinimumIntegerDigits(2);
    // Situations are loaded here, before any record is read.
    sm = new KEGC_SituationManager();
    sm.Load();
    if ( parent.isDebug() == true )
          KEG_Message.putLog("MSG_CPE007");

    // Computes the GMT midnight after which run switches to a new file.
    nextDay();
         // The file name comes from today's date plus the data type as extension.
         logName = filePath + new KEG_Date().eteDataFileNameFromDate(new Date()) + "." + data_type;
         logFile = new File( logName );
         // The mutex is named after the upper-cased file name, so each daily file gets its own
         // lock name.
         mutex = new KEGC_Mutex(logFile.getName().toUpperCase());
       try {
           // Reading every existing line leaves the stream at its end, so tail reports only
           // records written after start-up. The mutex is held for the whole skip.
           deIn = new KEGC_DecryptStream(logName,true);
           mutex.lock(1);
            while (deIn.readLine() != null){}; // Skip existing records
            if ( parent.isDebug() == true )
             KEG_Message.putLog("MSG_CPE008", deIn.getPosition());
         } catch ( EOFException eof ) {
            try {
               // An EOFException ends the skip; the position reached is kept in FileCounter.
               FileCounter = deIn.getPosition();
            } catch (DecryptionInvalidException die) {
               KEG_Message.put("MSG_CPE001", die.toString());
               parent.putStackTrace( die);
               FileCounter = "";
            }
         } catch( DecryptionInvalidException die ){
             KEG_Message.put( "MSG_CPE002", die.toString() );
             parent.putStackTrace( die);
         } catch(FileNotFoundException fe) {
            // A missing file is only reported and deIn stays null. run opens the file once it
            // exists, and then reads it from the start.
            KEG_Message.put( "MSG_CPE004", dataType );

         } catch(IOException ie) {
             KEG_Message.put( "MSG_CPE002", ie.toString() );
             parent.putStackTrace( ie);
         } // end catch
    mutex.unlock();
      // ConnPack interest in alerts is checked once here; tail queues alerts only when it is true.
      cpInterest = KEGP_ConnPack.getInstance().checkConnPackInterest(KEGP_Interface.$TYPE_ALERT);
      String nick = parent.settings.getProperty("NickName", "");
      String host = parent.getHostName();

      // The ConnPack header is host^nickname^, with the host repeated when no nickname is set;
      // e.g. host h1 without a nickname gives "h1^h1^".
      if ( nick.equals(""))
         header = host + "^" + host + "^";
      else
         header = host + "^" + nick + "^";

   }

   /**
    * Sets nextDay to the next GMT midnight in milliseconds: tomorrow's date with the time cleared.
    * E.g. at 15:30 GMT on the 31st, the lenient calendar rolls day 32 over to the 1st of the next
    * month at 00:00:00.000.
    */
   private void nextDay()
   {
      calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
      calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1 );
      // Setting AM_PM together with HOUR 0 gives midnight; HOUR alone would keep the current half
      // of the day.
      calendar.set(Calendar.AM_PM, Calendar.AM );
      calendar.set(Calendar.HOUR, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND , 0);
      nextDay = calendar.getTime().getTime();
   }



 /**
  * run holds the monitor except while waiting. This lets the wait below release it and lets
  * terminate's notify wake the thread early.
  */
 public synchronized void run()
 {
     if ( parent.isDebug() == true )
       KEG_Message.put( "MSG_CPE010", logName );
     while ( true )
     {
       // New file each day, need reset here!
       if ( new Date().getTime() > nextDay  )
       {
          // Recomputed first, so the switch happens once per day.
          nextDay();
          // the records written since the last pass still belong to the old day's file
          if ( deIn != null )  tail();
          try
          {
             // deIn may be null here when the old file never existed; the resulting exception is
             // caught and only traced in debug mode.
             deIn.close();
          }
          catch (Exception e)
          {
             if ( parent.isDebug() == true )
             parent.putStackTrace(e);
          }
           // The name is taken from the new date. The stream is left null and is opened by the
           // next block once the file exists.
           logName = filePath + new KEG_Date().eteDataFileNameFromDate(new Date()) + "." + dataType;
           logFile = new File( logName );
           deIn = null;
          KEG_Message.put( "MSG_CPE014", logName );
       }
    // Opens the current file from the start, either after a day change or when the file did not
    // exist earlier, so tail reads every record in it.
    if ( deIn == null && logFile.exists())
    {
          try {
            deIn = new KEGC_DecryptStream(logName,true);
            mutex = new KEGC_Mutex(logFile.getName().toUpperCase());

            FileCounter = "";
          } catch( Exception iox ) {
            if ( parent.isDebug() == true ) {
                KEG_Message.putLog( "MSG_CPE002", iox.toString() );
                parent.putStackTrace(iox);
                // A failed open ends the thread only in debug mode; otherwise the loop retries on
                // the next pass.
                return;
            }// end if
          } // end catch

       }
     // Reads whatever has been appended since the previous pass.
     if ( deIn != null )  tail();
     int interval = DEFAULT_INTERVAL;
     try {
         // The interval in seconds is read from the KEG.AlertInterval system property on every
         // pass. An unparsable value or 0 falls back to 60; e.g. "30" waits 30000 ms.
         interval = Integer.parseInt( System.getProperty( "KEG.AlertInterval",
                                      String.valueOf( DEFAULT_INTERVAL) ) );
     } catch ( NumberFormatException ne ) {
         // use the default if the property can't be parsed
         interval = DEFAULT_INTERVAL;
     }
     if ( interval == 0 ) interval = DEFAULT_INTERVAL;

     try {
        // wait is used rather than sleep, so terminate can end the pause at once through notify.
        wait( interval * 1000);
     } catch ( InterruptedException ie ) {
       // An interruption is treated like a stop request.
       bStop = true;
     }
     // terminate can only get the monitor while run is waiting, so a stop request is always seen
     // right after the wait.
     if (  bStop == true )
        break;
   }
   if ( parent.isDebug() == true )
     KEG_Message.put( "MSG_CPE000", "ProcessException terminating" );
   // The stream is closed on the way out; close failures are traced only in debug mode.
   if ( deIn != null )
   {
      try
      {
          deIn.close();
       }
       catch (Exception e)
       {
          if ( parent.isDebug() == true )
          parent.putStackTrace(e);
       }
    }
 }



  /**
   * Reads the new records of the data file, matches them against the
   * situations and stores and queues the matching records.
   *
   * @return void
   */
  public void tail()
  {
    String line = null;
    // Records whether anything was queued this pass, so sendData is called once at the end rather
    // than per record.
    boolean sendCP = false;
    String delimit = "^";

    try
    {
      // Nothing is read when the stream reports no data ready; the lines then wait for the next
      // pass.
      if (deIn.ready())
      {
         // Each readLine is wrapped in the mutex, which is released while the record is matched,
         // so the lock is held only during reads.
         mutex.lock(1);
         line = deIn.readLine();
         mutex.unlock();
         while(line != null)
         {
            if ( parent.isDebug() == true )
               KEG_Message.put( "MSG_CPE000", "ProcessException:" + line);

            // Unused slots of fields stay null. More than 50 tokens make the store throw
            // ArrayIndexOutOfBoundsException, which the catch below logs, ending this pass.
            StringTokenizer st = new KEGC_FieldTokenizer( line );
            String[] fields = new String[50];
            int counter = 0;
            // For LOG, field 1 is normalized as a long, and fields 6, 7, 18, 19 and 24 to 26 are
            // replaced with KEG_Date.convertTime results, so situations see numeric text. A bad
            // number makes new Long throw, which the catch below logs.
            if ( dataType.equalsIgnoreCase("LOG") )
            {
              while ( st.hasMoreTokens() )
              {
                if (counter == 1) // convert to long value
                {
	                Long lVal = new Long( st.nextToken().trim());
                  fields[counter] = String.valueOf(lVal.longValue());
                } //endif
                //date/time fields
                else if (counter==6 || counter==7 || counter==18
                           || counter==19 || counter==24
                           || counter==25 || counter==26 )
                {
	                String tmpdate = st.nextToken();
                  fields[counter] = String.valueOf(KEG_Date.convertTime(tmpdate));
                } //endelse-if
                else
                  fields[counter] = st.nextToken();

                ++counter;
               } //endwhile
             }
             else if ( dataType.equalsIgnoreCase("VLD") )
             {
                // VLD normalizes a different set: fields 1, 23, 24 and 29 to 31 as longs, and 6,
                // 7, 18 and 19 as converted times.
                while ( st.hasMoreTokens() )
                {
                if (counter==1 || counter==23 || counter==24 ||
                       counter==29 || counter==30 || counter==31) // convert to long value
                {
	                Long lVal = new Long( st.nextToken().trim());
                  fields[counter] = String.valueOf(lVal.longValue());
                } //endif
                //date/time fields
                else if (counter==6 || counter==7 ||
                           counter==18 || counter==19)
                {
	                String tmpdate = st.nextToken();
                  fields[counter] = String.valueOf(KEG_Date.convertTime(tmpdate));
                } //endelse-if
           	    else
                	fields[counter] = st.nextToken();

                ++counter;
              }
             }
             else if ( dataType.equalsIgnoreCase("sm3") )
             {
               // sm3 fields are kept exactly as tokenized.
               while ( st.hasMoreTokens() ) {
               	fields[counter] = st.nextToken();
               	++counter;
               }
             }
             // Situations are tried in order, and only the first that matches handles the record.
             // A line of any other data type reaches here with every field null.
             int i = 0;
             while (i < (sm.size() ))
             {
             	boolean found = sm.getSituation(i).CompareData(fields);
             	                           	if (found == false)
                           	{
                   	    	i++; // didn't find the right place, keep looking
                	    }
            	    else
            	    {
                       // For VLD the fields are joined with ^ up to field 34; any product
                       // identifier other than YV101 adds fields 35 to 41.
                       if (dataType.equalsIgnoreCase("VLD"))
                          {
	                         StringBuffer buf = new StringBuffer();
	                         buf.append(fields[0]);      //Product identifier
                           buf.append(delimit);
                           buf.append(fields[1]);
                           buf.append(delimit);
                           buf.append(fields[2]);
                           buf.append(delimit);
                           buf.append(fields[3]);
                           buf.append(delimit);
                           buf.append(fields[4]);
                           buf.append(delimit);
                           buf.append(fields[5]);
                           buf.append(delimit);
                           buf.append(fields[6]);
                           buf.append(delimit);
                           buf.append(fields[7]);
                           buf.append(delimit);
                           buf.append(fields[8]);
                           buf.append(delimit);
                           buf.append(fields[9]);
                           buf.append(delimit);
                           buf.append(fields[10]);
                           buf.append(delimit);
                           buf.append(fields[11]);
                           buf.append(delimit);
                           buf.append(fields[12]);
                           buf.append(delimit);
                           buf.append(fields[13]);
                           buf.append(delimit);
                           buf.append(fields[14]);
                           buf.append(delimit);
                           buf.append(fields[15]);
                           buf.append(delimit);
                           buf.append(fields[16]);
                           buf.append(delimit);
                           buf.append(fields[17]);
                           buf.append(delimit);
                           buf.append(fields[18]);
                           buf.append(delimit);
                           buf.append(fields[19]);
                           buf.append(delimit);
                           buf.append(fields[20]);
                           buf.append(delimit);
                           buf.append(fields[21]);
                           buf.append(delimit);
                           buf.append(fields[22]);
                           buf.append(delimit);
                           buf.append(fields[23]);
                           buf.append(delimit);
                           buf.append(fields[24]);
                           buf.append(delimit);
                           buf.append(fields[25]);
                           buf.append(delimit);
                           buf.append(fields[26]);
                           buf.append(delimit);
                           buf.append(fields[27]);
                           buf.append(delimit);
                           buf.append(fields[28]);
                           buf.append(delimit);
                           buf.append(fields[29]);
                           buf.append(delimit);
                           buf.append(fields[30]);
                           buf.append(delimit);
                           buf.append(fields[31]);
                           buf.append(delimit);
                           buf.append(fields[32]);
                           buf.append(delimit);
                           buf.append(fields[33]);
                           buf.append(delimit);
                           buf.append(fields[34]);
                           buf.append(delimit);
                           if (!"YV101".equals(fields[0])){
                             buf.append(fields[35]);
                             buf.append(delimit);
                             buf.append(fields[36]);
                             buf.append(delimit);
                             buf.append(fields[37]);
                             buf.append(delimit);
                             buf.append(fields[38]);
                             buf.append(delimit);
                             buf.append(fields[39]);
                             buf.append(delimit);
                             buf.append(fields[40]);
                             buf.append(delimit);
                             buf.append(fields[41]);
                           }
                           buf.toString();
                       } //end if for VLD
                       else if (dataType.equalsIgnoreCase("LOG") )
                       {
                         // For LOG the fields are joined with ^ up to field 20. The groups 21-22,
                         // 23-26, 27-28 and 29 follow only while their first entries are present,
                         // and field 29 is appended without a leading delimiter.
                         StringBuffer buf = new StringBuffer();
                         buf.append(fields[0]);
                         buf.append(delimit);
                         buf.append(fields[1]);
                         buf.append(delimit);
                         buf.append(fields[2]);
                         buf.append(delimit);
                         buf.append(fields[3]);
                         buf.append(delimit);
                         buf.append(fields[4]);
                         buf.append(delimit);
                         buf.append(fields[5]);
                         buf.append(delimit);
                         buf.append(fields[6]);
                         buf.append(delimit);
                         buf.append(fields[7]);
                         buf.append(delimit);
                         buf.append(fields[8]);
                         buf.append(delimit);
                         buf.append(fields[9]);
                         buf.append(delimit);
                         buf.append(fields[10]);
                         buf.append(delimit);
                         buf.append(fields[11]);
                         buf.append(delimit);
                         buf.append(fields[12]);
                         buf.append(delimit);
                         buf.append(fields[13]);
                         buf.append(delimit);
                         buf.append(fields[14]);
                         buf.append(delimit);
                         buf.append(fields[15]);
                         buf.append(delimit);
                         buf.append(fields[16]);
                         buf.append(delimit);
                         buf.append(fields[17]);
                         buf.append(delimit);
                         buf.append(fields[18]);
                         buf.append(delimit);
                         buf.append(fields[19]);
                         buf.append(delimit);
                         buf.append(fields[20]);
                         if (fields[21] != null && fields[22] != null)
                         {
                          buf.append(delimit);
  	                      buf.append(fields[21]);
                          buf.append(delimit);
   					      buf.append(fields[22]);
   					      if (fields[23] != null)
   					      {
   					         buf.append(delimit);
   							 buf.append(fields[23]);
                             buf.append(delimit);
   							 buf.append(fields[24]);
                             buf.append(delimit);
   							 buf.append(fields[25]);
   							 buf.append(delimit);
   			                 buf.append(fields[26]);
                             if (fields[27] != null){
                                buf.append(delimit);
                                buf.append(fields[27]);
                                   buf.append(delimit);
                                buf.append(fields[28]);
   							    if (fields[29] != null && fields[29].length() != 0 )
   						        {
   								   buf.append(fields[29]);
   						        }
							 }
   						  }
                      }
                       buf.toString();
                     } //end ifelse for LOG data type
                     //Send back specific string object
                     exceptions.addElement(line);
                     // Alerts go to ConnPack only when interest was found at construction; the
                     // control is created on the first matching record and then reused.
                     if ( cpInterest )
                     {
                        if ( cpControl == null )
                          cpControl = new KEGP_Control(parent);

                         String str = line;
                         // For the ETEWatch and eBASM data types, the host and nickname header is
                         // put in front of the raw line.
                         if ( dataType.equalsIgnoreCase("ETEWatch") |
                              dataType.equalsIgnoreCase("eBASM"))
                             str = header + str;

                        // Single quotes become double quotes and pipes become colons before
                        // queuing; e.g. a|b'c is sent as a:b"c.
                        str = str.replace( '\'', '"' );
                        str = str.replace( '|', ':' );
                        cpControl.queueData( KEGP_Interface.$TYPE_ALERT, str );
                        sendCP = true;
                      }
                  break; // stop looking for a situation that matches the data being submitted.
                }
              } // while (i < (sm.size() ))
         // A null line or an EOFException ends this pass.
         mutex.lock(1);
         line = deIn.readLine();
         mutex.unlock();
         }//end line!=null
      }//end if deIn reader.ready
     } // end try
     catch ( EOFException eof )
     {
     }
     catch( Exception iox )
     {
     	// Any other failure, such as a bad number or too many fields, is logged and ends this
     	// pass; lines not yet read are left for a later pass.
     	KEG_Message.putLog( "MSG_CPE002", iox.toString() );
        parent.putStackTrace(iox);
     } // end catch

    // Releases the lock in case a read threw while holding it.
    mutex.unlock();
    // Every record queued in this pass is sent in one call.
    if ( sendCP )
        cpControl.sendData();
  } // end tail method

  /**
   * Synchronized so it can call notify. It can only enter while run is waiting, and it wakes run
   * so the loop exits at once.
   */
  public synchronized void terminate()
   {
      bStop = true;
      notify();
   }

} // end class KEGC_ProcessException
