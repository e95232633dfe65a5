import com.rallanix.art.common.KEG_ETESettings;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The detail tracker is responsible for tracking the
 * files that contain detail records that must be sent to the server.
 *
 */

class KEGC_DetailTracker
                    implements Serializable {

          private static final String CON_ERROR_MESSAGE1 = "Error trying to save local file: ";
          /**
           * Every instance reads and writes this one settings file under the FileName and
           * FileCounter keys.
           */
          private static final String DETAIL_FILE = "detail.set";

          private String fileName;
          private String counter;
          private NumberFormat numberFormat = NumberFormat.getInstance();

          private KEG_ETESettings settings = new KEG_ETESettings();
          private KEGC_Client parent;

  //
  //    KEGC_DetailTracker
  //
  //    Constructor for the class KEGC_DetailTracker.
  //

  public KEGC_DetailTracker(KEGC_Client parent)
  {
      this.parent = parent;
      fileName = new String();
      counter = new String();
      numberFormat.setMinimumIntegerDigits(2);
  }


  //
  //    getDefaultFileName
  //
  //    get the default filename for the detail tracker
  //    which is the current GMT date as yyyyMMdd.log
  //

  public String getDefaultFileName()
  {
      // Month and day are zero-padded to two digits, so month 3 and day 5 become "0305" after the
      // year.
      String temp = new String();
      // GMT is used, so the default file name changes at midnight GMT rather than at local
      // midnight.
      Calendar currentTime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
      Integer day = new Integer(currentTime.get(Calendar.DAY_OF_MONTH));
      Integer iMonth = new Integer((currentTime.get(Calendar.MONTH))+1);
      Integer year = new Integer(currentTime.get(Calendar.YEAR));
      temp += year.toString();
      temp += numberFormat.format(iMonth);
      temp += numberFormat.format(day);
      temp += ".log";
      return temp;
  }


  //
  //    getFileCounter
  //
  //    get the file counter for the detail tracker.
  //    the file counter is where we currently are in
  //    the processing.  needed for when we continue
  //    later on.
  //

  public String getFileCounter()
  {
      return counter;
  }


  //
  //    getFileName
  //
  //    get the name of the file tracked by this
  //    detail tracker.
  //

  public String getFileName()
  {
      return fileName;
  }


  //
  //    load
  //
  //    read the information stored in the tracking file
  //

  public synchronized void load()
  {
      // If the file is missing or unreadable, or it has no FileName, tracking falls back to
      // today's GMT file with an empty counter.
      try
      {
          settings.load(DETAIL_FILE);
          fileName = settings.getProperty("FileName");
          counter = settings.getProperty("FileCounter");
          if(fileName == null)
          {
              fileName = getDefaultFileName();
              counter = new String();
          }
      } catch(Exception exception)
      {
          fileName = getDefaultFileName();
          counter = new String();
      }
  }

  //
  //    save
  //
  //    store the file name, and the file counter.
  //

  public synchronized void save()
  {
      // Failures are reported through parent.putText and not thrown, so callers cannot tell
      // whether the save succeeded.
      try
      {
          settings.put("FileName", fileName);
          settings.put("FileCounter", counter);
          settings.save(DETAIL_FILE, "Properties of Acme ETEWatch Manager");
      } catch(Exception exception)
      {
          parent.putText(new StringBuffer(CON_ERROR_MESSAGE1).append(exception.getMessage()).toString());
      }
  }


  //
  //    setFileCounter
  //
  //    set the file counter for the tracker.
  //
  //    The counter is where to start processing
  //    next time we load a file in this tracker.
  //    effectively allowing restarts.
  //

  public void setFileCounter(String counter)
  {
      this.counter = counter;
  }


  //
  //    setFileName
  //
  //    set the file name for the detail tracker
  //

  public void setFileName(String fileName)
  {
      this.fileName = fileName;
  }

}
