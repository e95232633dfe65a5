package com.rallanix.art.common;

/**
* Class to hold a thread on notification, or a timeout.
*/
public class KEG_WaitNotify 
{
   public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_WaitNotify.java,v 1.2 2004/12/03 18:45:16 jdoe Exp $";
   public static String MAINT = "@(#) 862.007,1-19011403,131963";
   
   private final String WAITMSG1 = "Error: ";
   
   private boolean notified = false;
   
   /** go to sleep
   */
   synchronized public void GoToSleep(long milliseconds)
   {
       try
        {
            // The flag keeps a Notify that came before this call from being lost.
            if (!notified)
                if (milliseconds == 0)
                    this.wait();
                else
                    this.wait(milliseconds);
            // Cleared after waking by notify or timeout, so the next sleep waits again.
            notified = false;
        }
        catch (Exception e)
        {
            KEG_InstanceManager.getContext().putStackTrace(e);
        }
   } 


   /** wake up sleeping thread
   */
   synchronized public void Notify()
   {
       notified = true;
       this.notify();
   }
    
}//end KEG_WaitNotify
