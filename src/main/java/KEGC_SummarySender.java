import com.rallanix.art.common.KEG_Connection;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.common.KEG_Writer;
import com.rallanix.art.connpack.KEGP_ConnPack;
import com.rallanix.art.connpack.KEGP_Control;
import com.rallanix.art.connpack.KEGP_Interface;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 *	This class sends the summarized transaction and application averages to the
 *	first reachable server of the server list.<BR>
 * If no server can take the data, it is mailed instead when mailing is allowed.<BR>
 *
 *	@see				KEG_Writer
 *	@see				KEGC_ProcessAverage
 *	@see				KEGC_SummaryMailer
 *	@see				KEGC_AverageObject
 */
public class KEGC_SummarySender extends Thread implements KEG_ResourceTable {
	public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_SummarySender.java,v 1.1.1.1 2004/09/03 16:35:38 devuser Exp $";
	public static String MAINT = "@(#) 668220,862.006,862.004,1-34246,1-33II9,"
		+ "1-36TQ2,1-3B8ZE,862.007,1-51KNS,1-13157407,KEG350,1-18644004,1-27914705";

	private ResourceBundle res;
	private static final String UNKNOWN_STR = "unknown";
	private short RecordType = 0;
	private final static int WAIT_TIME = 5;

	private KEG_Writer out;
	private String outStr;
	private String header;
	private String Home;  //Home is an alias of Hostname
	private String NickName;
 	private String serverName[];
	private String port[];
	private KEGC_Client parent;
 	private int CurrentServer = 0;
  private KEG_Connection connection;


	private int Counter = 0;
  private boolean Mail = true;
  private Vector  tran;
  private Vector  app;

	KEGP_Control cpControl = null;
	private boolean cpInterest = false;
	private boolean cpDataQueued = false;

  // Get the indicator of interest in sending the recordType

	private short cpRecordType = 0;

	/**
	 *	Initialize the variable with value from setting file and the specific keywords
	 *	from the resource bundle.
	 *
	 *	@param parent= a object belongs to KEGC_Client
	 *	@param tran = a vector of objects from KEGC_AverageObject
	 *	@param app = a vector of objects from KEGC_AverageObject
	 */
	public KEGC_SummarySender(KEGC_Client parent, Vector tran, Vector app) {
		super(parent.summaryTG, "Summary");
		this.parent = parent;
		res = KEG_Resource.localResources;
		// Ten slots match the ServerAddress0 to ServerAddress9 settings read below. Only the first
		// Counter slots are filled.
		serverName = new String[10];
		port = new String[10];
		// Initialize the TAA vectors
		this.tran = tran;
		this.app = app;

		NickName = parent.settings.getProperty("NickName");

    	// Iterate to get the non-zero length entries into
    	// the serverName array.
      	for (int i=0;i<10;i++) {
			String s = new String(parent.settings.getProperty("ServerAddress"+i));

			s = s.trim();

			// Blank addresses are skipped and the rest are packed to the front, so an array index
			// need not match the settings suffix. Example: ServerAddress0 blank and ServerAddress1
			// set give serverName[0] from ServerAddress1 and port[0] from ServerPort1.
			if (!s.equals("")) {
				serverName[Counter]= new String(s);
				port[Counter] = parent.settings.getProperty("ServerPort"+i);

				// Counter is the number of non-zero length servers.
				// incerement if a non-zero length entry is found.
				Counter++;
      		}
    	}
	}

	/**
	 *	This method lets the thread sleep for the given number of milliseconds.
	 */
	public void GoToSleep(long millis) {
	// An interruption is logged and the method returns early. It is not passed on.
	try {
		sleep(millis);
	}
	catch (Exception SleepOrWakeException) {
		KEG_Message.put("MSG_CSN010",SleepOrWakeException.getMessage());
		parent.putStackTrace(SleepOrWakeException);
	}
  }
/**
* This method connects to the first available server and sends the summary
* records to it, or mails them if no server can take them.
*/
	public void run(){
	try {
		int record_count = 0;
		boolean sendData=true;
		int j =0;
		setPriority(Thread.MIN_PRIORITY);

		// Loop through the available servers until a live one
		// is found.  If none are found loop ends when all any
		// servers have been checked.  Reload send boolean will result
		// in data being sent.
		int i;
		// The first server that does not throw ends the search through the break below. A STOP or
		// BUSY reply therefore also ends it, with nothing sent and nothing mailed.
		for (i=0;i<Counter;i++) {
			boolean done=false;
			sendData=true;
			try {
 				InetAddress addr;
				try {
					addr = InetAddress.getByName(serverName[i]);
					String stringIP = addr.getHostAddress();
				}

				catch (UnknownHostException e) {
					String stringIP = UNKNOWN_STR;
				}

				while (!done) {

	  			connection = new KEG_Connection(serverName[i], Integer.parseInt(port[i]));
      			String result = connection.connect(true);
				// j keeps the index of the server reached. The send, the log message and the
				// MoveServer swap all use it.
				j = i;
      			if (result.equals("STOP")) {
        			sendData=false;
        			done=true;
      			} else if (result.equals("BUSY")) {
        			KEG_Message.put("MSG_CSN003",serverName[i],String.valueOf(port[i]));
        			sendData=false;
        			done=true;
      			} else if(result.equals("GO")) {
					done=true;
      			} else {
        			// Any reply other than STOP, BUSY or GO closes the connection and throws, so
        			// the catch moves on to the next server.
        			connection.close();
        			KEG_Message.put("MSG_CSN004",serverName[i]);
        			done=true;
        			throw new IOException(result);
				}
      		}
      	}
      	catch (Exception e) {
        	KEG_Message.put("MSG_CSN009",serverName[i]);

		// If the last server fails to connect then
        	// send the data through email if allowed
        	if (i==Counter-1){
          		if (parent.settings.getProperty("ViaMail").equals("Yes") ) {
                  	KEG_Message.put("MSG_CSN005");
                 	new KEGC_SummaryMailer(parent, tran, app).start();
          		}
          		else {
            		KEG_Message.put("MSG_CSN006");
					}
		  			sendData = false;
        	}
        	connection.close();
        	continue;
      	}
      	break;
		}

     	// Only a GO reply leaves sendData true.
     	if (sendData == true) {
		// if a server has been found commit the sets and
		// then send data to that server
			parent.localSet.save(); //save the Resource tracker setings
			header = new String();

			try {
				Home = parent.getHostName();
				// The header is the host, then the nickname, or the host again when the nickname
				// is empty, each followed by a caret. Example: host pc7 and no nickname give
				// "pc7^pc7^".
				header = Home + "^";
				if(NickName.equals(""))
					header += Home;
				else
					header += NickName;
				header += "^";

				KEG_Message.put("MSG_CSN008",serverName[j],port[j]);

				// Each block of records follows its marker line. Transactions go first, then
				// applications, then generic tracker records.
				connection.send("TRANS_AVERAGE");

            	// Get Connect Pack interest level
				cpInterest = KEGP_ConnPack.getInstance().checkConnPackInterest(KEGP_Interface.$TYPE_SUMMARY_TRA);
				cpRecordType = KEGP_Interface.$TYPE_SUMMARY_TRA;
				for (int k=0; k < tran.size(); k++) {
					KEGC_AverageObject Transavg = (KEGC_AverageObject)tran.elementAt(k);
          			// Transaction records carry 21 caret-separated fields after the header,
          			// including title and URL. Application records carry 19, without them. The
          			// interval is multiplied by 1000L so the product is computed as a long.
          			String outStr=header.concat(Transavg.getCollectTime()+"^"+Transavg.getInterval()*1000L+"^"+Transavg.getApplication()+"^"+Transavg.getApplicationName()+"^"+Transavg.getTotal()+"^"+Transavg.getResponseTime()+"^"+Transavg.getCount()+"^"+Transavg.getMin()+"^"+Transavg.getMax()
              			+"^"+Transavg.getTitle()+"^"+Transavg.getURL()+"^"+
							Transavg.getipHostName()+"^"+Transavg.getipNetworkName()+"^"+Transavg.getipAddress()+"^"+Transavg.getTimeZoneID()
              			+"^"+Transavg.getTimeZoneOffset()+"^"+Transavg.getFormattedDate()+"^"+Transavg.getFormattedTime()+"^"+Transavg.getConnectTime()+"^"+Transavg.getDownloadTime()+"^"+Transavg.getReserved());
          			// replace | with : so no parsing problem on D side
          			outStr = outStr.replace('|',':');
					connection.send(outStr);
		  			if (cpInterest) {
			  			// One KEGP_Control is created on the first record of interest and shared
			  			// by both blocks. cpDataQueued marks that it exists.
			  			if (cpControl==null) {
				  			cpControl = new KEGP_Control(parent);
				  			cpDataQueued = true;
			      		}
			  			cpControl.queueData(cpRecordType, outStr);
		  			}
		
          			if (parent.isDebug()) {
            			parent.putText(outStr);
          			}
					record_count = record_count + 1;
				} // end for loop send all transactions

				connection.send("APP_AVERAGE");

            	// Get Connect Pack interest level
				cpInterest = KEGP_ConnPack.getInstance().checkConnPackInterest(KEGP_Interface.$TYPE_SUMMARY_APP);
				cpRecordType = KEGP_Interface.$TYPE_SUMMARY_APP;

				for (int k = 0 ; k < app.size() ; k++) {
					KEGC_AverageObject Applavg = (KEGC_AverageObject)app.elementAt(k);

          			String outStr=header.concat(Applavg.getCollectTime()+"^"+Applavg.getInterval()*1000L+"^"+Applavg.getApplication()+"^"+Applavg.getApplicationName()+"^"+Applavg.getTotal()+"^"+Applavg.getResponseTime()+"^"+Applavg.getCount()+"^"+Applavg.getMin()+"^"+Applavg.getMax()+"^"+
						Applavg.getipHostName()+"^"+Applavg.getipNetworkName()+"^"+Applavg.getipAddress()+"^"+Applavg.getTimeZoneID()
              			+"^"+Applavg.getTimeZoneOffset()+"^"+Applavg.getFormattedDate()+"^"+Applavg.getFormattedTime()+"^"+Applavg.getConnectTime()+"^"+Applavg.getDownloadTime()+"^"+Applavg.getReserved());
          			// replace ' with " and | with : so no parsing problem on D side
          			outStr = outStr.replace('\'','\"');
          			// Unlike transaction records, application records also get the quote
          			// replacement above.
          			outStr = outStr.replace('|',':');
					connection.send(outStr);
            
		  			if (cpInterest) {
			  			if (cpControl==null) {
				  			cpControl = new KEGP_Control(parent);
				  			cpDataQueued = true;
			      		}
			  			cpControl.queueData(cpRecordType, outStr);
		  			}

          			if(parent.isDebug()) {
            			parent.putText(outStr);
          			}
					record_count++;
				} // End for loop send all Applications

				// Generic trackers on the SUMMARY schedule are sent over the same connection
				// before the acknowledgement. Each tracker is saved right after its records go
				// out.
				Enumeration e = parent.getGenericTrackers().elements();
				while (e.hasMoreElements()) {
					KEGC_Tracker tracker = (KEGC_Tracker)e.nextElement();
					if (tracker.getSchedule().equals("SUMMARY")) {
						record_count += new KEGC_GenericSender(parent).send(tracker,"SUMMARY", connection);
						tracker.save();
					}
				}
				KEG_Message.put("MSG_CSN007", String.valueOf(record_count));

          		try{
					// A failed acknowledgement is only logged. It does not trigger mail, and the
					// run goes on as if the data were sent.
					String ack = connection.ack();
            		if (parent.isDebug()) {
              			KEG_Message.put("MSG_CSN012", ack);
            		}
          		}
          		catch (IOException e2) {
            		KEG_Message.put("MSG_CSN011", e2.toString());
            		parent.putStackTrace(e2);
          		}

				connection.close();
				if (!parent.settings.getProperty("MoveServer").equalsIgnoreCase("Yes")){
				// Do Nothing
				}
				else {
					// Settings entry j swaps places with entry 0 so this server is tried first
					// next time, and the port is written back as a parsed integer. Nothing changes
					// when entry 0 was used.
					if (j>0) {
						parent.settings.put("ServerAddress"+j,parent.settings.getProperty("ServerAddress0"));
						parent.settings.put("ServerPort"+j,parent.settings.getProperty("ServerPort0"));
						parent.settings.put("ServerAddress0",serverName[j]);
						parent.settings.put("ServerPort0",(new Integer(port[j])).toString());
						parent.settings.save("candle.set", "Properties of Candle Manager Client ");
						KEG_Message.put("MSG_CSN013",serverName[j]);
					}
				}
			}
			catch (Exception e2) {
				if (connection != null)
					connection.close();
				KEG_Message.put("MSG_CSN010",e2.toString());
				parent.putStackTrace(e2);
        		// Mail results
        		if (parent.settings.getProperty("ViaMail").equals("Yes") ) {
                	    KEG_Message.put("MSG_CSN005");
              	    new KEGC_SummaryMailer(parent, tran, app).start();
        		}
        		else {
              		KEG_Message.put("MSG_CSN006");
        		}
			}
		}

		// No longer need sets memory can be recovered now
		tran = null;
		app = null;

		// ConnPack data goes out last, after the server connection is closed, and even when the
		// send to the server failed.
		if (cpDataQueued && cpControl!=null) {
			cpControl.sendData();
		}
	}
	catch (Exception e) {
		parent.putStackTrace(e);
	}
  }
}
