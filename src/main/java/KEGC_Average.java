import com.rallanix.art.common.KEG_Date;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.encryption.DecryptionInvalidException;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads transaction lines from the day files named by the tracker and groups them into fixed time
 * intervals. It appends one average per title to totalTran and one per reserved value to totalApp.
 * Both vectors belong to the caller and are only ever appended to.
 */
public class KEGC_Average implements KEG_ResourceTable
{
   public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_Average.java,v 1.1.1.1 2004/09/03 16:35:23 devuser Exp $";
   public static String MAINT = "@(#) 1-11V4E,862.004,862.007,KEG350,"
      + "1-21863603,1-22990003";

   private ResourceBundle res;
   private KEGC_Client parent;
   private String nowFileName;
   private Vector totalTran;
   private Vector totalApp;

   private String extension;

   private KEGC_Tracker tracker;
   private KEGC_Mutex mutex;

   /**
    * Construction runs the whole averaging pass, so totalTran and totalApp already hold the
    * results when it returns. tracker must not be null because its file extension is read first.
    */
   public KEGC_Average (KEGC_Client parent, Vector totalTran, Vector totalApp,
      KEGC_Tracker tracker)
   {
      // put the parent
      this.parent = parent;

      // get resources
      res = KEG_Resource.localResources;
      
      // keep the tracker
      this.tracker = tracker;

      // keep the vector for transactions
      this.totalTran = totalTran;

      // keep the vector for applications
      this.totalApp = totalApp;

      // Get file extension from the tracker
      extension = this.tracker.getFileExtension();

      if (parent.isDebug())
         KEG_Message.putLog ("MSG_CAV001", tracker.TrackerFileName,
            tracker.defaultExtension);

      // Start the processing and return
      startProcessAverage();
      return;
   }

   /**
    * Averages one interval. trans holds the valid lines, and title and reserved each list a value
    * once. Results are appended to totalTran and totalApp, and nothing is returned.
    */
   public void processAverage (Vector title, Vector trans, Vector reserved,
      long collectTime, long interval)
   {
      long total;
      long responseTime;
      long connectTime;
      long downloadTime;
      long totalConnectTime;
      long totalDownloadTime;
      long count;
      long max;
      long min;
      KEGC_AverageObject responseAverage;
      KEGC_AverageObject transaction = null;
      String titleStr;
      int appCount;
      int transCount;

      // create the vector for trans-average
      Vector transAverage = new Vector (20, 10);

      // loop through the title list
      for (int titleCount = 0; titleCount < title.size (); titleCount++)
      {
         // create a new storage for average
         responseAverage = new KEGC_AverageObject();

         // get title from title-list
         titleStr = (String) title.elementAt (titleCount);

         // initialize counters
         total = 0;
         totalConnectTime = 0;
         totalDownloadTime = 0;
         count = 0;

         // min starts at 6000000, so a title whose response times are all above that reports
         // 6000000 as its minimum.
         min = 6000000;
         max = 0;

         // loop thru each objects
         for (int theCount = 0; theCount < trans.size(); theCount++)
         {
            transaction = (KEGC_AverageObject) trans.elementAt (theCount);

            // if the title are same then calculate average
            if (transaction.compareTitle (titleStr))
            {
               responseTime = transaction.getResponseTime();
               connectTime = transaction.getConnectTime();
               downloadTime = transaction.getDownloadTime();
               total += responseTime;
               if (responseTime > max)
                  max = responseTime;
               if (responseTime < min)
                  min = responseTime;
               totalConnectTime += connectTime;
               totalDownloadTime += downloadTime;
               count++;
               // the last matching transaction carries the average figures
               responseAverage = transaction;
            }
         }

         // calculate the final avearge figures for this object
         if (count > 0)
         {
            // put response-time
            responseAverage.setResponseTime (total / count);

            // put count
            responseAverage.setCount ((int) count);

            // put minimum
            responseAverage.setMin (min);

            // put maximum
            responseAverage.setMax (max);

            // put collect-time
            responseAverage.setCollectTime (collectTime);

            // put interval
            responseAverage.setInterval (interval);

            // put total-time
            responseAverage.setTotal ((total / count) * count);

            // put average connect-time
            responseAverage.setConnectTime (totalConnectTime / count);
   
            // put average download-time
            responseAverage.setDownloadTime (totalDownloadTime / count);
   
            // insert into vector
            transAverage.addElement (responseAverage);
            // The object added is the title's last line in trans itself, so its own values are
            // replaced by the averages, and the same object goes into both vectors.
            totalTran.addElement (responseAverage);
         }
      }

      // loop thru application
      for (int appCount1 = 0; appCount1 < reserved.size(); appCount1++)
      {
         // create one more average object
         responseAverage = new KEGC_AverageObject();

         // create a boulean to control the loop
         boolean first = true;

         // get the application name
         String appName;
         appName = (String) reserved.elementAt (appCount1);

         // initialize counters
         total = 0;
         totalConnectTime = 0;
         totalDownloadTime = 0;
         count = 0;

         // transCount adds up the per-title counts, each at least 1, so it is above 0 whenever
         // count is and the divisions below never divide by zero.
         transCount = 0;
         appCount = 0;
         min = 6000000;
         max = 0;

         // loop thru each transaction average object
         for (int transCount1 = 0; transCount1 < transAverage.size();
            transCount1++)
         {
            transaction = (KEGC_AverageObject) transAverage.elementAt 
               (transCount1);
            if (transaction.getReserved().equals (appName))
            {
               // Totals come from per-title averages truncated to whole units. A total of 1003
               // over 4 lines becomes 250 * 4 = 1000, so the application total can fall below the
               // raw sum.
               total += transaction.getTotal();

               if (transaction.getMin() < min)
                  min = transaction.getMin();

               if (transaction.getMax() > max)
                  max = transaction.getMax();

               appCount = transaction.getCount();
               transCount += appCount;

               // Per-title averages are weighted by their counts to rebuild the sums. Titles with
               // 2 lines at 10 and 3 lines at 20 give 20 + 60 = 80, averaged over 5 as 16.
               totalConnectTime += (transaction.getConnectTime() * 
                  appCount);
               totalDownloadTime += (transaction.getDownloadTime() * 
                  appCount);
               count++;
               // Descriptive fields come from the first title average with this reserved value;
               // later ones only add to the counters.
               if (first)
               {
                  // put application
                  responseAverage.setApplication 
                        (transaction.getApplication());
                  // put application-name
                  responseAverage.setApplicationName 
                        (transaction.getApplicationName());
                  // put title
                  responseAverage.setTitle (transaction.getTitle());
                  // put URL
                  responseAverage.setURL (transaction.getURL());
                  // put collect-time
                  responseAverage.setCollectTime (collectTime);
                  // put host-name
                  responseAverage.setipHostName (transaction.getipHostName());
                  // put network-name
                  responseAverage.setipNetworkName 
                        (transaction.getipNetworkName());
                  // put ip-address
                  responseAverage.setipAddress (transaction.getipAddress());
                  // put interval
                  responseAverage.setInterval (interval);
                  // put time-zone-id
                  responseAverage.setTimeZoneID 
                        (transaction.getTimeZoneID());
                  // put time-zone-offset
                  responseAverage.setTimeZoneOffset 
                        (transaction.getTimeZoneOffset());
                  // put formatted-date
                  responseAverage.setFormattedDate 
                        (transaction.getFormattedDate());
                  // put formatted-time
                  responseAverage.setFormattedTime 
                        (transaction.getFormattedTime());
                  // put reserved
                  responseAverage.setReserved (transaction.getReserved());
                  // turn-of the flag
                  first = false;
               }
            }
         }
         // calculate the final avearge figures for this object
         if (count > 0)
         {
            // put response-time
            responseAverage.setResponseTime (total / transCount);

            // put count
            responseAverage.setCount (transCount);

            // put maximum
            responseAverage.setMax (max);

            // put minimum
            responseAverage.setMin (min);

            // put total-time
            responseAverage.setTotal ((total / transCount) * transCount);

            // put average connect-time
            responseAverage.setConnectTime (totalConnectTime / transCount);
   
            // put average download-time
            responseAverage.setDownloadTime (totalDownloadTime / transCount);

            // insert into vector
            totalApp.addElement (responseAverage);
         }
      }
      responseAverage = null;
      transaction = null;
      return;
   }

   /**
    * Records the file name and position in the tracker only; nothing reaches storage until
    * tracker.save().
    */
   private void savePosition (String Position)
   {
      // save the filename & position
      tracker.setFileName (nowFileName);
      tracker.setFileCounter (Position);
      return;
   }

   /**
    * Walks the day files from the tracked one up to today and averages each completed interval.
    * Being synchronized, two calls on one instance run one after the other.
    */
   public synchronized void startProcessAverage()
   {
      boolean loop = false;
      long interval = 0;
      long startTime = 0;
      long nowTime = (new Date()).getTime();
      String Position;
      File file;
      KEGC_DecryptStream readfile = null;
      String line;
      KEGC_AverageObject transaction = null;
      StringTokenizer classTok;
      boolean counterLine;
      boolean disconnect;
      Vector compareTitle;
      Vector transactions;
      Vector Reserved;

      // AverageInterval is in minutes, and times 60 gives seconds, so 15 becomes 900. Collect
      // times use the same unit. nowTime is in milliseconds, which is why boundaries are
      // multiplied by 1000 before comparing. A missing or non-numeric value throws
      // NumberFormatException, which none of the catches below handle.
      try
      {
         // Get the interval (minutes to seconds)
         interval = new Long (parent.settings.getProperty ("AverageInterval")).longValue() * 60;
   
         // Load the status and log info
         tracker.load();
   
         // Check for new tracker file
         if (tracker.getFileName().length() == 0)
            tracker.setTodayFile();
   
         // Get file name from the tracker file
         nowFileName = tracker.getFileName();
         Position = tracker.getFileCounter();
         
         if (parent.isDebug())
            KEG_Message.putLog ("MSG_CAV002", nowFileName, Position);
      
         // Check Date
         if (KEG_Date.isAfterToday (nowFileName))
         {
            // New Day so we gonna go back to the beginning
            nowFileName = KEG_Date.getNowFileName (extension);
            // A tracked file dated after today is dropped. Reading restarts at the start of
            // today's file, and that choice is saved at once.
            Position = new String();
            tracker.setFileName (nowFileName);
            tracker.setFileCounter (Position);
            tracker.save();
         }
   
         loop = true;
         compareTitle = new Vector (10, 10);
         transactions = new Vector (10, 10);
         Reserved = new Vector (10, 10);
   
         // run thru files in log directory
         while (loop)
         {
            file = new File (parent.getLogPath(), nowFileName);
            // The lock name is the upper-cased file name, so names differing only in letter case
            // share one lock.
            mutex = new KEGC_Mutex (file.getName().toUpperCase());
   
            if (parent.isDebug())
               KEG_Message.putLog ("MSG_CAV003", file.getName());
   
            // is file exist?
            if (file.exists())
            {
               if (parent.isDebug())
               {
                  KEG_Message.putLog ("MSG_CAV004", file.getAbsolutePath());
               }
   
               // get the file stream
               readfile = new KEGC_DecryptStream (file.getAbsolutePath(), 
                  tracker.getCountByLine());
   
               // Initialize counters
               disconnect = false;
   
               // New Transaction Group
               counterLine = true;

               // Clear List (the last file's group is averaged already)
               compareTitle = new Vector (20, 10);
               // startTime is not reset here, so interval boundaries carry on from the previous
               // day file.
               transactions = new Vector (100, 10);
               Reserved = new Vector (20, 10);
   
               if (parent.isDebug())
                  KEG_Message.putLog ("MSG_CAV005", file.getName());
   
               // Check for old position
               if (Position.length() > 0)
               {
                  // Set the exclusive lock
                  mutex.lock (10);
   
                  // Resumes after the last line read in an earlier run, and the position is set
                  // only while the lock is held.
                  readfile.setPosition (Position);
   
                  // Unlock the exclusive lock
                  mutex.unlock();
               }
   
               if (parent.isDebug())
                  KEG_Message.putLog ("MSG_CAV006", file.getName());
   
               // Reading ends at end of file, on a decryption failure or on an Error. The first
               // two average the open group first; an Error drops it.
               do
               {
                  try
                  {
                     // Read Line
                     mutex.lock (10);
                     line = readfile.readLine();
                     mutex.unlock();

                     // Save Position
                     savePosition (readfile.getPosition());

                     if (parent.isDebug())
                        KEG_Message.putLog ("MSG_CAV007", line);
   
                     classTok = new StringTokenizer (line,"^");
                     transaction = new KEGC_AverageObject (line);
   
                     // check to validate if the KEGC_AverageObject constructor actully got useful data
                     // if the data is bad (i.e. garbage or truncated)
                     // then notify admin to offending line.
                     // the object will be created, but will have invalid instance variables values
                     // so the "isvalid" method will tell us if the object is bad
                     // if object is bad, then flush object to a space
                     // "continue" and get the next line.
                     if (!transaction.isValid())
                     {
                        // continue in a do-while goes to the while test, and disconnect is still
                        // false, so reading moves on to the next line.
                        KEG_Message.put ("MSG_CAV014",line);
                        // drop the invalid object
                        transaction = null;
                  
                        // do the next line
                        continue;
   
                     }
                     // Set Interval
                     transaction.setInterval (interval);
   
                     // Create new transaction group
                     if (counterLine)
                     {
                        // Clear List
                        compareTitle = new Vector (20, 10);
                        transactions = new Vector (100, 10);
                        Reserved = new Vector (20, 10);
   
                        // Counters
                        counterLine = false;
                        // The first line ever sets the boundary one interval past its collect
                        // time: collect 1000 with interval 900 gives 1900. After that the boundary
                        // steps by whole intervals until it reaches the line, so 1900 with collect
                        // 3000 becomes 2800, then 3700. A group is reported with collect time
                        // startTime - interval.
                        if (startTime == 0)
                           startTime = transaction.getCollectTime() + 
                              interval;
                        else
                           while (transaction.getCollectTime() > startTime)
                              startTime += interval;
   
                        // Put in Vectors
                        transactions.addElement (transaction);
                        compareTitle.addElement (transaction.getTitle());
                        Reserved.addElement (transaction.getReserved());
                     }
                     else if (((startTime + interval) * 1000) <= nowTime && 
                        transaction.getCollectTime() > startTime)
                     {
                        // process average before the date is gone
                        processAverage (compareTitle, transactions, Reserved,
                           startTime - interval, interval);
   
                        // start a new group
                        compareTitle = new Vector (20, 10);
                        // A group is closed only once the clock has passed startTime + interval
                        // and the line lies beyond startTime. That line then starts the new group.
                        transactions = new Vector (100, 10);
                        Reserved = new Vector (20, 10);
   
                        while (transaction.getCollectTime() > startTime)
                           startTime += interval;
                        transactions.addElement (transaction);
                        compareTitle.addElement (transaction.getTitle());
                        Reserved.addElement (transaction.getReserved());
                     }
                     else
                     {
         
                        // Put in Vectors
                        transactions.addElement (transaction);
                        // Lines land here while inside the current interval. They also land here
                        // past it while the clock has not reached startTime + interval. Titles and
                        // reserved values are listed once each, as processAverage expects.
                        if (!compareTitle.contains (transaction.getTitle()))
                        {
                           // New TransactionGroup
                           compareTitle.addElement (transaction.getTitle());
                        }
                        if (!Reserved.contains (transaction.getReserved()))
                        {
                           // New Application
                           Reserved.addElement (transaction.getReserved());
                        }
   
                     }
                  }
                  catch (EOFException eof)
                  {
                     // Counter Group
                     if (parent.isDebug())
                        KEG_Message.putLog ("MSG_CAV008");
   
                     // Save the position
                     Position = readfile.getPosition();
   
                     // End of file averages the open group whether or not its interval is over.
                     // The next line read, in this run or a later one, starts a new group.
                     counterLine = true;
                     disconnect = true;
   
                     // process average before the date is gone
                     processAverage (compareTitle, transactions, Reserved,
                        startTime - interval, interval);
                  }
                  catch (DecryptionInvalidException die)
                  {
                     // Position keeps the point reached, so the tracker resumes there; disconnect
                     // then ends reading this file.
                     KEG_Message.put ("MSG_CAV015",die.getMessage());
                     if (parent.isDebug())
                        parent.putStackTrace (die);
   
                     // Save the position
                     Position = readfile.getPosition();
                     readfile.close();

                     // process the collected group, its position is saved
                     processAverage (compareTitle, transactions, Reserved,
                        startTime - interval, interval);
   
                     // re-open...
                     readfile = new KEGC_DecryptStream (file.getAbsolutePath(), 
                        tracker.getCountByLine());
                     readfile.setPosition (Position);
   
                     // EOF flag
                     disconnect = true;
                  }
                  catch (Error e)
                  {
                     // An Error ends this file without averaging the open group. Position keeps
                     // the value it had before this file was read.
                     KEG_Message.put ("MSG_CAV009",e.toString());
                     parent.putStackTrace (e);
                     disconnect = true;
                  }
               } while (!disconnect);

               // close the file
               mutex.unlock();
               readfile.close();
            }
   
            // Is the file current date?
            if (!KEG_Date.isBeforeToday (nowFileName))
            {
               // Current day so we gonna quit
               if (parent.isDebug())
                  KEG_Message.putLog ("MSG_CAV010");
               // Today's file can still grow, so its position is stored and the walk stops; the
               // next run resumes here.
               savePosition (Position);
               tracker.save();
               loop = false;
            }
            else
            {
               // Old day so we gonna go to the next one
               if (parent.isDebug())
                  KEG_Message.putLog ("MSG_CAV011");
               // A past day's file is finished, or missing, so move to the next day's file from
               // its beginning and save that.
               tracker.setNextDayFile (tracker.getFileName());
               nowFileName = tracker.getFileName();
               Position = new String();
               savePosition (Position);
               tracker.save();
            }
         }
      }
      catch (IOException ioe)
      {
         KEG_Message.put ("MSG_CAV012",ioe.toString());
         parent.putStackTrace (ioe);
      }
      catch (DecryptionInvalidException dii)
      {
         KEG_Message.put ("MSG_CAV013",dii.toString());
         parent.putStackTrace (dii);
      }

      // release the lock and the file that an error left behind
      if (mutex != null)
         mutex.unlock();
      try
      {
         if (readfile != null)
            readfile.close();
      }
      catch (IOException ioe)
      {
         parent.putStackTrace (ioe);
      }
      // This save runs on every path, so after an IOException the tracker keeps the position
      // recorded after the last line read.
      tracker.save();
      return;
   }
}
