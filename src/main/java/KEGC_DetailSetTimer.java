/*
 * Runs a loop that sleeps until the next time given by the DetailSendTime setting, then starts a
 * detail send if any tracker has new data. Each pass rereads DetailSendTime, ViaMail and
 * ViaSocket, turns the schedule text into a code with ChangeTime, and computes the wake-up time.
 * After sleeping, it checks the four fixed trackers and the generic DETAIL trackers for new data.
 * A socket send through KEGC_DetailSender is preferred over mail through KEGC_DetailMailer. The
 * schedules Never, Send at Startup and Send on Exit call stop() on the timer, and nothing runs
 * when the client was started with the -send option.
 */
import com.rallanix.art.common.KEG_Date;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_ResourceTable;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

//  Description  :  This class is for sending periodic detail data.

public
class KEGC_DetailSetTimer extends Thread implements KEG_ResourceTable {

          static public String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_DetailSetTimer.java,v 1.1.1.1 2004/09/03 16:35:29 devuser Exp $",
                               MAINT = "@(#) 1-34246,1-3B8ZE,862.007,KEG350";

  /**
   * The display texts accepted for DetailSendTime; ChangeTime compares them exactly, including
   * case and spacing.
   */
  private static final String MIDNIGHT="Midnight",
                              AM1="1:00 AM",
                              AM2="2:00 AM",
                              AM3="3:00 AM",
                              AM4="4:00 AM",
                              AM5="5:00 AM",
                              AM6="6:00 AM",
                              AM7="7:00 AM",
                              AM8="8:00 AM",
                              AM9="9:00 AM",
                              AM10="10:00 AM",
                              AM11="11:00 AM",
                              PM12="12:00 PM",
                              PM1="1:00 PM",
                              PM2="2:00 PM",
                              PM3="3:00 PM",
                              PM4="4:00 PM",
                              PM5="5:00 PM",
                              PM6="6:00 PM",
                              PM7="7:00 PM",
                              PM8="8:00 PM",
                              PM9="9:00 PM",
                              PM10="10:00 PM",
                              PM11="11:00 PM",
                              ONCE_PER_HOUR="Once per Hour",
                              ONCE_PER_HALF_HOUR="Once per half Hour",
                              ONCE_PER_15_MINUTE="Once per 15 Minute",
                              ONCE_PER_5_MINUTE="Once per 5 Minute",
                              ONCE_PER_MINUTE="Once per Minute",
                              NEVER="Never",
                              SEND_AT_STARTUP="Send at Startup",
                              SEND_ON_EXIT="Send on Exit";

            /**
             * Now is taken at the start of each pass and SetTime is the computed wake-up time;
             * their difference is the sleep length.
             */
            private Date Now,SetTime;
            /**
             * Reread from the settings on every pass, so a changed schedule or delivery choice
             * takes effect from the next wake-up.
             */
            private String Schedule, ViaMail, ViaSocket;

            private KEGC_Client parent;

            private String FileSeparator = new String();


    public KEGC_DetailSetTimer(KEGC_Client P) {

        parent = P;

    }

    /**
     * Maps a schedule text to a code. 0 to 23 is a fixed hour of the day, so "1:00 PM" gives 13.
     * -1 to -5 are repeating intervals from an hour down to a minute, -6 to -8 are the modes with
     * no timer, and -9 covers any other text.
     */
    private int ChangeTime(String schedule) {

        if (schedule.equals(MIDNIGHT))
            return 0;
        else if (schedule.equals(AM1))
            return 1;
        else if (schedule.equals(AM2))
            return 2;
        else if (schedule.equals(AM3))
            return 3;
        else if (schedule.equals(AM4))
            return 4;
        else if (schedule.equals(AM5))
            return 5;
        else if (schedule.equals(AM6))
            return 6;
        else if (schedule.equals(AM7))
            return 7;
        else if (schedule.equals(AM8))
            return 8;
        else if (schedule.equals(AM9))
            return 9;
        else if (schedule.equals(AM10))
            return 10;
        else if (schedule.equals(AM11))
            return 11;
        else if (schedule.equals(PM12))
            return 12;
        else if (schedule.equals(PM1))
            return 13;
        else if (schedule.equals(PM2))
            return 14;
        else if (schedule.equals(PM3))
            return 15;
        else if (schedule.equals(PM4))
            return 16;
        else if (schedule.equals(PM5))
            return 17;
        else if (schedule.equals(PM6))
            return 18;
        else if (schedule.equals(PM7))
            return 19;
        else if (schedule.equals(PM8))
            return 20;
        else if (schedule.equals(PM9))
            return 21;
        else if (schedule.equals(PM10))
            return 22;
        else if (schedule.equals(PM11))
            return 23;
        else if (schedule.equals(ONCE_PER_HOUR))
            return -1;
        else if (schedule.equals(ONCE_PER_HALF_HOUR))
            return -2;
        else if (schedule.equals(ONCE_PER_15_MINUTE))
            return -3;
        else if (schedule.equals(ONCE_PER_5_MINUTE))
            return -4;
        else if (schedule.equals(ONCE_PER_MINUTE))
            return -5;
        else if (schedule.equals(NEVER))
            return -6;
        else if (schedule.equals(SEND_AT_STARTUP))
            return -7;
        else if (schedule.equals(SEND_ON_EXIT))
            return -8;
        else
            return -9;

    }

    public void run() {

        try
        {

        //Current thread waits until time is reached to call data sending method
         if(!parent.option.equalsIgnoreCase("-send")){
            this.setPriority(MIN_PRIORITY);
	    Calendar wrk;
            do
            {

                // The property is read fresh each time around, so editing the settings while the
                // client runs changes the next computed wake-up.
                Schedule = parent.settings.getProperty("DetailSendTime");

                ViaMail = parent.settings.getProperty("ViaMail");
                ViaSocket = parent.settings.getProperty("ViaSocket");

          	    Now = new Date();
          	    int time = ChangeTime(Schedule);

	                wrk = Calendar.getInstance();

	                // if Schedule time itself is NEVER
	            if(time == -6)
	            { KEG_Message.put("MSG_CDT001");
	               // Never, Send at Startup and Send on Exit need no periodic send, so after
	               // logging which mode applies the timer calls stop() on itself.
	               stop();
	        	} else
	        	// if Schedule time itself is SEND AT STARTUP
	            if(time == -7)
	            { KEG_Message.put("MSG_CDT002");
	               stop();
	        	} else
	        	// if Schedule time itself is Send on Exit
	        	if(time == -8)
	            { KEG_Message.put("MSG_CDT003");
	               stop();
	        	}

	        	// time for next send routine

	                // if this is for today
	                if((time > 0) && (time > wrk.get(Calendar.HOUR_OF_DAY)))
	                { wrk.set(Calendar.HOUR_OF_DAY,time);
	                  // Today's branch: an hour later than the current hour, such as 15 at 10:20,
	                  // gives 15:00:00 today. Hour 0 never takes this branch because of the time >
	                  // 0 test.
	                  wrk.set(Calendar.MINUTE,0);
	                  wrk.set(Calendar.SECOND,0);
	                  SetTime = wrk.getTime();
	                } else
	                // if this is of tomorrow
	                if(time >= 0)
	                { wrk.set(Calendar.HOUR_OF_DAY,time);
	                  // Tomorrow's branch: an hour that is not later than the current one, such as
	                  // 15 at 16:05, or 0 (Midnight) at any time, gives that hour on the next day.
	                  wrk.set(Calendar.MINUTE,0);
	                  wrk.set(Calendar.SECOND,0);
	                  // Adding one to DAY_OF_MONTH relies on the default lenient Calendar to roll
	                  // into the next month or year, so the 31st becomes the 1st.
	                  wrk.set(Calendar.DAY_OF_MONTH,wrk.get(Calendar.DAY_OF_MONTH)+1);
	                  SetTime = wrk.getTime();
	                } else
	                if(time == -1)// every Hour
	        		      SetTime = new Date(Now.getTime()+60*60000);
	                else
	        		    if(time == -2)// every half Hour
	        		          SetTime = new Date(Now.getTime()+30*60000);
	        		    else
	        		        if(time == -3)// every 15 Minutes
	        		            SetTime = new Date(Now.getTime()+15*60000);
	        		        else
	        		            if(time == -4)// every 5 Minutes
	        		                SetTime = new Date(Now.getTime()+5*60000);
	        		            else
	        		                if(time == -5)// every minute
	        		                    SetTime =new Date(Now.getTime()+60000);

          	    // Interval schedules count from Now; every 15 minutes gives Now plus 15 × 60000 =
          	    // 900000 ms.
          	    try {
          		    KEG_Message.put("MSG_CDT004",new KEG_Date(SetTime.getTime()).toString());
          		    // The sleep length is SetTime minus Now, so a 15:00 schedule read at 10:20
          		    // sleeps about 4 h 40 min, roughly 16800000 ms.
          		    Thread.sleep(SetTime.getTime() - Now.getTime());

                    // Only send data when there is data to be sent.
                    boolean sendDirty = false;

            	     // If there are generic trackers, then before deciding
            	     // to send the data to the server see if any of them
            	     // are dirty.
            	    Enumeration genEnum = parent.getGenericTrackers().elements();
            	    // Generic trackers whose schedule is not DETAIL are ignored here, and the
            	    // first one with new data is enough.
            	    while( genEnum.hasMoreElements() ){
	      	       KEGC_Tracker tracker = (KEGC_Tracker)genEnum.nextElement();
	      	       // send only DETAIL level info
	      	       if (tracker.getSchedule().equals("DETAIL")) {
	      	          if (tracker.getNewData()) {
	      	               sendDirty = true;
	      	               break;
	      	          }
	                }
    	     }

                // A send starts only when at least one tracker reports new data; otherwise the
                // pass just logs and the loop computes the next wake-up.
                if(parent.detailSet.getNewData() || parent.vlddetSet.getNewData() ||
                   parent.vlodetSet.getNewData() || parent.romaSet.getNewData() || sendDirty )
                {
            		// ViaSocket takes precedence. Mail is used only when ViaSocket is not Yes, and
            		// with neither set to Yes nothing is sent.
            		if (ViaSocket.equals("Yes"))
            		    (new KEGC_DetailSender(parent)).start();
            		else
            		    if (ViaMail.equals("Yes"))
            		        (new KEGC_DetailMailer(parent)).start();
               }
               else
                    KEG_Message.put("MSG_CDT005");

            }catch(Exception e)
            {
                // Any exception during the sleep or the dispatch is logged and ends the timer
                // through stop().
                parent.putStackTrace(e);
                stop();
            }
            }while(true);
         }
        }catch(Exception e){
        parent.putStackTrace(e);
       }
    }

}
