import com.rallanix.art.common.KEG_Date;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;

import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 *	This class is used to set the schedule time for sending data from the
 *	file to the specific server or destination.<BR>
 *
 *	@see		KEGC_ProcessAverage
 *	@see		KEGC_SummarySender
 */

public class KEGC_SummarySetTimer extends Thread implements KEG_ResourceTable {
	public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_SummarySetTimer.java,v 1.1.1.1 2004/09/03 16:35:38 devuser Exp $";
	public static String MAINT = "@(#) 1-34246,1-3B8ZE,862.007,KEG350";

	private KEGC_Client parent;
	private ResourceBundle res;

	private Date Now, SetTime;
	private String Schedule, ViaMail, ViaSocket;

/**
 	* This constructor uses the parent objects to process the information and
 	* send the data to the desired destination or server.
 	* @param parent= A Object Belongs to KEGC_Client.
 	*/

	public KEGC_SummarySetTimer(KEGC_Client parent){
		this.parent = parent;
		res = KEG_Resource.localResources;
	}


	/**
	 * This method determine the integer that will triger the
  	 * generation of the vectors of object at the specific time.
   	 * @param tim= A keyword for the specific time from the setting file.
   	 * @return An integer that will set off the collection of data.
  	 */

	private int ChangeTime(String tim) {
		// From Midnight to 11 am
		if (tim.equals(res.getString("MIDNIGHT")))
			return 0;
		else if (tim.equals(res.getString("AM1")))
			return 1;
		else if (tim.equals(res.getString("AM2")))
			return 2;
		else if (tim.equals(res.getString("AM3")))
			return 3;
		else if (tim.equals(res.getString("AM4")))
			return 4;
		else if (tim.equals(res.getString("AM5")))
			return 5;
		else if (tim.equals(res.getString("AM6")))
			return 6;
		else if (tim.equals(res.getString("AM7")))
			return 7;
		else if (tim.equals(res.getString("AM8")))
			return 8;
		else if (tim.equals(res.getString("AM9")))
			return 9;
		else if (tim.equals(res.getString("AM10")))
			return 10;
		else if (tim.equals(res.getString("AM11")))
			return 11;
		// From 12 noon to 11 pm
		else if (tim.equals(res.getString("PM12")))
			return 12;
		else if (tim.equals(res.getString("PM1")))
			return 13;
		else if (tim.equals(res.getString("PM2")))
			return 14;
		else if (tim.equals(res.getString("PM3")))
			return 15;
		else if (tim.equals(res.getString("PM4")))
			return 16;
		else if (tim.equals(res.getString("PM5")))
			return 17;
		else if (tim.equals(res.getString("PM6")))
			return 18;
		else if (tim.equals(res.getString("PM7")))
			return 19;
		else if (tim.equals(res.getString("PM8")))
			return 20;
		else if (tim.equals(res.getString("PM9")))
			return 21;
		else if (tim.equals(res.getString("PM10")))
			return 22;
		else if (tim.equals(res.getString("PM11")))
			return 23;
		// Unscheduled codes from -1 to -6 (Negative Integers)
		else if (tim.equals(res.getString("ONCE_PER_HOUR")))
			return -1;
		else if (tim.equals(res.getString("ONCE_PER_HALF_HOUR")))
			return -2;
		else if (tim.equals(res.getString("ONCE_PER_15_MINUTE")))
			return -3;
		else if (tim.equals(res.getString("ONCE_PER_5_MINUTE")))
			return -4;
		else if (tim.equals(res.getString("ONCE_PER_MINUTE")))
			return -5;
		else if (tim.equals(res.getString("NEVER")))
			return -6;
		// Options for Send at Startup and Exit
		else if (tim.equals(res.getString("SEND_AT_STARTUP")))
			return -7;
		else if (tim.equals(res.getString("SEND_ON_EXIT")))
			return -8;
		else return -9;
		// Default error monitor.
	}


	/**
	 *	This method issues Interupts at the appropriate time to cause the
	 *	generation of vectors.  Next, it issues a thread to send the vector date
	 *	to the correct server.
	 *	Or mail manager or e-mail via internet.  Send only
	 *	if there are vectors to sent.
	 */

  public void run() {
	try {
		//  If sending then you have set the sleep object already
		  if (!parent.option.equalsIgnoreCase("-send")) {
			setPriority(Thread.MIN_PRIORITY);
			// Continue through the loop for ever unless rudly interupted
	    		while(true) {
	    		// Get the scheduling option, the way to send data and the Current time
	     			Schedule = parent.settings.getProperty("Time");
				ViaMail = parent.settings.getProperty("ViaMail");
				ViaSocket = parent.settings.getProperty("ViaSocket");
				Now = new Date();
				// Codes 0 to 23 are hours of the day and -1 to -5 are fixed intervals. -6 is
				// NEVER, -7 is send at startup, -8 is send on exit, and -9 is anything unmatched.
				// Matching is exact against the localized resource strings.
				int Trap = ChangeTime(Schedule);
				Calendar cal = Calendar.getInstance();
				if (Trap == -6) {
					//Do nothing (NEVER) Send on demand.
		    			KEG_Message.put("MSG_CSE001");
		    			// Thread.stop ends this thread by throwing ThreadDeath, an Error, which
		    			// the Exception catches below do not intercept.
		    			this.stop();
				}
				else if (Trap == -7) {
					KEG_Message.put("MSG_CSE002");
					this.stop();
				}
				else if (Trap == -8) {
					KEG_Message.put("MSG_CSE003");
					this.stop();
				}
				// A later hour today is used as it is. An hour at or before the current one, and
				// midnight always, moves to tomorrow. Example: at 14:20, Trap 15 gives 15:00:00
				// today and Trap 14 gives 14:00:00 tomorrow. Milliseconds are not zeroed.
				if (Trap > 0 && Trap > cal.get(Calendar.HOUR_OF_DAY)) {
					cal.set(Calendar.HOUR_OF_DAY, Trap);
					cal.set(Calendar.MINUTE, 0);                // zero out minutes
					cal.set(Calendar.SECOND, 0);                // zero out seconds
					SetTime = cal.getTime();      // set the next interupt at
					// # (trap  )O'clock.
				}
				else if (Trap >= 0 ) {
					cal.set(Calendar.HOUR_OF_DAY, Trap);
					cal.set(Calendar.MINUTE, 0);                // zero out minutes
					cal.set(Calendar.SECOND, 0);                // zero out seconds
					// Calendar is lenient by default, so a day past the month end rolls into the
					// next month. For example, January 31 becomes February 1.
					cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)+1);
			    		SetTime = cal.getTime();    // set the next interupt at tomorrow (trap)O'clock.
				}
				// If the Schedule option is set to ONCE_PER_ HOUR, HALF_HOUR,
		  		// 15_MINUTE, 5_MINUTE or MINUTE then the interrupt time is set at this
		  		// many hours or minutes from the current time.
		  		else if (Trap == -1)
        	        		SetTime =  new Date(Now.getTime()+3600000L);
		  	else if (Trap == -2)
            			SetTime =  new Date(Now.getTime()+1800000L);
		  	else if (Trap == -3)
              			SetTime =  new Date(Now.getTime()+900000L);
		  	else if (Trap == -4)
              			SetTime =  new Date(Now.getTime()+300000L);
			else if (Trap == -5)
        	        	SetTime =  new Date(Now.getTime()+60000L);

				// Send the thread to Sleep until the interrupt occurs
				try {
					// The sleep lasts SetTime minus Now, both taken in this pass. A -9 code sets
					// no new SetTime. The first pass then fails here on a null value, and a later
					// pass gets a past time whose negative sleep throws. Either way the catch
					// stops the thread.
					KEG_Message.put("MSG_CSE004", new KEG_Date(SetTime.getTime()).toString());
					//Process is going to sleep
					Thread.sleep(SetTime.getTime()-Now.getTime());

					// Only send if data has been collected
					// or if there are any Generic Trackers.
					if (!parent.localSet.getNewData()
					&& !parent.vldavgSet.getNewData()
					&& !parent.anyGeneric("SUMMARY")) {
						// Nothing is built when neither set has new data and no generic tracker
						// uses the SUMMARY schedule.
						KEG_Message.put("MSG_CSE005");
					} else {
					// Empty spaces for the TAA vector objects
						Vector tran = new Vector(100,10);
						// Initial capacity is 100, growing by 10. KEGC_ProcessAverage fills both
						// vectors in its constructor.
						Vector app = new Vector(100,10);

					// Calculate all the averages and create summary
					// vector objects
						new KEGC_ProcessAverage(parent, tran, app);

						// Trim the vectors to conserve memory
						tran.trimToSize();
						app.trimToSize();
						// process or mail them
						if (ViaSocket.equals("Yes")){
							// Socket sending takes precedence, and mail is used only when
							// ViaSocket is not Yes. Only the socket path starts a send for generic
							// trackers alone with empty vectors.
							if (tran.size() > 0 || app.size() > 0
								|| parent.anyGeneric("SUMMARY") ) {
								// The sender runs in its own thread. This loop does not wait for
								// it before sleeping again.
								new KEGC_SummarySender(parent, tran, app).start();
							}
						} else if (ViaMail.equals("Yes")){
							if (tran.size() > 0 || app.size() > 0) {
								new KEGC_SummaryMailer(parent, tran, app).start();
							}
						}
						// Delete memory
						tran = app = null;
					}
				} catch(Exception e){
					// Any exception here, including an interrupt during the sleep, stops the
					// scheduler for good.
					parent.putStackTrace(e);
					this.stop();
				}
			}
		    }
	}
	catch (Exception e) {
		parent.putStackTrace(e);
	}
  }
}
