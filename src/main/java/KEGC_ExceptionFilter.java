import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;

import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

/**
    This class implements a Thread that periodically collects
    the exceptions gathered by its KEGC_ProcessException workers
    and forwards them by socket or mail.
*/
public class KEGC_ExceptionFilter extends Thread implements KEG_ResourceTable
{
  public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_ExceptionFilter.java,v 1.1.1.1 2004/09/03 16:35:30 devuser Exp $";
  public static String MAINT = "@(#) 862.007,862.008,KEG350,904.001";
  
  /**
     Default wait time in minutes.
  */
  private static final int DEFAULT_WAIT_TIME = 2;

  /**
     Required controller parent.
  */
  private KEGC_Client parent;

  /**
     Localized resource strings.
  */
  private ResourceBundle res;

  /**
     Wait time between filter cycles in minutes.
  */
  private int waitTime = DEFAULT_WAIT_TIME;

  /**
     Flag controlling thread loop state.
  */
  private boolean bStop = false;

  /**
     Exception file processors.
  */
  private KEGC_ProcessException eteException;

  private KEGC_ProcessException vldException;

  private KEGC_ProcessException sm3Exception;


  /**
     Flags for the started exception file processors.
  */
  private boolean bETE = false;
  private boolean bEBA = false;
  private boolean bSM3 = false;


  /**
     Vector containing list of exceptions to process.
  */
  private Vector exceptions = null;


  
  
  /**
     Constructor.

     @param parent KEGC_Client instance
  */
  public KEGC_ExceptionFilter(KEGC_Client parent)
  {
      //
      // setup defaults for parsing ETE data elements
      //
      this.parent = parent;
      
      res = KEG_Resource.localResources;
      
      setName("KEGC_ExceptionFilter");
      
      // This vector is shared with every processor; they add to it, and run() drains it under the
      // vector's lock.
      exceptions = new Vector(100, 10);
      
      //
      // Check product for correct exception types
      //
      
      // If Classic get log
      // If BA get vld
      // If SM3 get sm3
      String sProd = parent.settings.getProperty("Product", "ETEWatch");
      
      
      String s_type = "log";
      
      KEGC_AlertProduct Aproduct = null;
      KEGC_AlertFile Afile       = null;
      
      Enumeration e1 = parent.generic_alerts.products.elements();
      
      while(e1.hasMoreElements())
      {
          Aproduct = (KEGC_AlertProduct)e1.nextElement();
      
        // If no product matches, Aproduct ends as the last element, which is why the name is
        // checked again below.
        if(Aproduct.name.equals(sProd))
        {
            break;
        }
      
      }
      
      //
      // Loop through each of the files; the last one decides the type.
      // A product that is not listed keeps the default type.
      //
      Enumeration e = (Aproduct != null && Aproduct.name.equals(sProd)) ? Aproduct.alert_files.elements() : new Vector().elements();
      while(e.hasMoreElements())
      {
        Afile    = (KEGC_AlertFile)e.nextElement();      
        // The last file's suffix wins.
        s_type   = Afile.suffix;
      }


      
      
      
      
      //
      // start the processor for the exception type
      //
      if(s_type.equals("log"))
      {
          // Only one processor starts, because s_type holds one value; a suffix other than log,
          // vld or sm3 starts none. The flags make the stop step terminate only the processors
          // that were started.
          bETE = true;
          eteException = new KEGC_ProcessException(parent, "log", exceptions);
          eteException.start();
      }
      
      if(s_type.equals("vld"))
      {
          bEBA = true;
          vldException = new KEGC_ProcessException(parent, "vld", exceptions);
          vldException.start();          
      }
      
      if (s_type.equals("sm3"))
      {
          bSM3 = true;
          sm3Exception = new KEGC_ProcessException(parent, "sm3", exceptions);
          sm3Exception.start();          
      }
  }

  ////////////////////////////////////////

  /**
     Control loop to start and stop synchronously.
  */
  public void run()
  {
    try
    {
      setPriority(MIN_PRIORITY);

      try
      {
        // A missing setting means 5 minutes; DEFAULT_WAIT_TIME is kept only when the text cannot
        // be parsed. A value of 0 makes wait(0) block until terminate(), a negative value throws
        // in wait and ends the thread, and a value over 35791 overflows the millisecond product.
        waitTime = Integer.parseInt(parent.settings.getProperty("FilterInterval", "5"));
      }
      catch (NumberFormatException nfe)
      {
        // keep the default wait time
        parent.putStackTrace(nfe);
      }
      
      while (true)
      {
        synchronized (this)
        {
          // wait releases this lock so terminate() can take it and notify. The lock is held for
          // the whole cycle, so terminate() blocks until the next wait, and a terminate() before
          // the first wait is seen only after a full interval.
          wait(waitTime * 60 * 1000);

          if (bStop)
          {
            if (bETE)
            {
              eteException.terminate();
            }

            if (bEBA)
            {
              vldException.terminate();
            }

            if (bSM3)
            {
              sm3Exception.terminate();
            }
            break;
          }

          Vector v;

          synchronized (exceptions)
          {
            // Copying and clearing in one locked step means entries added meanwhile are neither
            // lost nor sent twice.
            v = (Vector)exceptions.clone();
            exceptions.removeAllElements();
          }
          try
          {
            sendExceptions(v);
          }
          catch (Exception x2)
          {
            // an error in one cycle must not end the filter
            parent.putStackTrace(x2);
          }
        }
      }
    }
    catch (Exception x1)
    {
      parent.putStackTrace(x1);
    }
  }

  public void sendExceptions(Vector v)
  {
    int sz = v.size();

    if (parent.isDebug())
    {
      KEG_Message.putLog("MSG_CEF003",
                         Integer.toString(sz));
    }

    boolean bMacro = false;

    Vector vM = parent.getGenericTrackers();
    Enumeration eM = vM.elements();

    while (eM.hasMoreElements())
    {
      KEGC_Tracker t = (KEGC_Tracker)eM.nextElement();

      // A tracker on the EXCEPTION schedule with new data forces a send even when no exceptions
      // were gathered.
      if (t.getSchedule().equals("EXCEPTION") && t.getNewData())
      {
        bMacro = true;
        break;
      }
    }
    
    
    
    

    if (sz <= 0 && !bMacro)
    {
      if (parent.isDebug())
      {
        KEG_Message.putLog("MSG_CEF008");
      }
    }
    else
    {
      // Socket delivery takes precedence; mail is used only when ViaSocket is not "Yes".
      if (parent.settings.getProperty("ViaSocket").equals("Yes"))
      {
        if (parent.isDebug())
        {
          KEG_Message.putLog("MSG_CEF004");
        }
        new KEGC_ExceptionSender(parent, v).start();
      }
      else if (parent.settings.getProperty("ViaMail").equals("Yes"))
      {
        if (parent.isDebug())
        {
          KEG_Message.putLog("MSG_CEF005");
        }

        int mailSize = Integer.parseInt(parent.settings.getProperty("MailSize"));

        if (sz > mailSize)
        {
          // Ceiling division: 25 exceptions with MailSize 10 give 3 mails.
          int mailCount = (sz + mailSize - 1) / mailSize;

          if (parent.isDebug())
          {
            KEG_Message.putLog("MSG_CEF006",
                               Integer.toString(mailCount));
          }

          for (int i = 0; i < mailCount; i++)
          {
            Vector w = new Vector(mailSize);

            // The last batch is cut at sz, so those mails hold 10, 10 and 5.
            int end = (((i + 1) * mailSize) > sz) ? sz : ((i + 1) * mailSize);

            for (int j = i * mailSize; j < end; j++)
            {
              w.addElement(v.elementAt(j));
            }

            new KEGC_ExceptionMailer(parent, w).start();
          }
        }
        else
        {
          new KEGC_ExceptionMailer(parent, v).start();
        }
      }
    }
  }

  ////////////////////////////////////////

  /**
     Synchronously stop the running thread.
  */
  public synchronized void terminate()
  {
    bStop = true;
    // Wakes the waiting run() loop early; the method is synchronized because notify needs the
    // lock.
    notify();
  }

  ////////////////////////////////////////
}
