/*
 * Sends exception records to a remote server as a low-priority thread. Up to ten
 * ServerAddress/ServerPort settings are read and then tried in order through KEG_Connection. The
 * first server that answers GO gets the EXCEPTION-scheduled generic tracker data, a header line,
 * and each record. If the last configured server fails and ViaMail is Yes, the same record vector
 * is handed to KEGC_ExceptionMailer instead. With MoveServer set to Yes, the server that answered
 * is written into slot 0 of the saved settings.
 */
import com.rallanix.art.common.KEG_Connection;
import com.rallanix.art.common.KEG_Date;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.common.KEG_Writer;
import com.rallanix.art.connpack.KEGP_Control;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipOutputStream;

/**
 * This class is the thread that sends out the exceptions
 */
public class KEGC_ExceptionSender extends Thread implements KEG_ResourceTable {
	public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_ExceptionSender.java,v 1.1.1.1 2004/09/03 16:35:31 jdoe Exp $";
	public static String MAINT = "@(#) 668220,1-1OQKX,862.006,862.004,1-34246,1-3II9,1-36TQ2,1-3D4YJ,1-3B8ZE,862.007,1-51KNS,862.008,KEG350,1-18644004,904.001,1-27914705";

	private ResourceBundle res;

	private static final String UNKNOWN_STR = "unknown";
	
	// cp specific
	private KEGP_Control cpControl=null;
	private boolean cpInterest=false;
	private boolean cpDataQueued=false;
	private boolean contCPOnly=false;
	
	private short cpRecordType=8;
	/**This is a reference to the parent client*/
	private KEGC_Client parent;
	private String header;
	/**This is the "nice" name for the source of the data*/
	private String nickName;
	private String home;
	/**This is the array of IP address or host names for the remote interface*/
	private String serverName[];
	/**This is the array of port numbers for the remote interface*/
	private String port[];
	/**
	 * Replaced by the caller's vector in the constructor; its String records are sent as they are,
	 * and the same vector goes to the mailer on fallback.
	 */
	private Vector recordVector = new Vector(100, 10);
	/**
	 * Number of non-blank server entries found, which bounds the filled part of serverName and
	 * port.
	 */
	private int counter = 0;
	/**
	 * Index into the compacted arrays of the server being tried; after the loop it names the one
	 * that answered.
	 */
	private int currentServer = 0;
	/**Socket for the communication*/
	private Socket incoming;
	
	/**Compressed output stream*/
	private ZipOutputStream zipOutput = null;
	private BufferedReader light;
	/**
	 * Cleared when a server answers STOP or when the last server fails, and that skips all sending
	 * below.
	 */
	private boolean cont = true; // continue with sending
	/**Local class that handles the output*/
	private KEG_Writer out;
	/**Keeps track of the number of records sent*/
	private int recordCount = 0;

	private KEG_Connection connection;

	private String filePath = ".." + File.separator + ".." + File.separator + "log" + File.separator;  
	
	private String product;
	
	/**
	 * This method is the initializer the thread
	 * @param p - parent of this class
	 * @param rs - vector of strings that contain the results
	 */
	public KEGC_ExceptionSender(KEGC_Client p, Vector rs) {
		super(p.exceptionTG, "Exception");
		this.setName("KEGC_ExceptionSender");
		this.parent = p;
		this.res = KEG_Resource.localResources;
		this.recordVector = rs;
		incoming = null;
		zipOutput = null;
		light = null;
		out = null;
	}

	/**
	 * This method runs the thread
	 */
	public void run() {
		
		try {
			this.setPriority(Thread.MIN_PRIORITY);
			serverName = new String[10];
			port = new String[10];
			int i=0;
			try {
				// Blank entries are skipped and the rest packed to the front: addresses set only
				// in slots 0 and 3 give counter 2, with slot 3's address at index 1.
				for(;i < 10; i++) {
					String tmp=new String(parent.settings.getProperty("ServerAddress" + i));
					tmp = tmp.trim();
					if (!tmp.equals("")) {
						serverName[counter] = new String(tmp);
						port[counter] = parent.settings.getProperty("ServerPort" + i);						
						counter++;
					}
				}
				
				nickName = parent.settings.getProperty("NickName");
				int index;
				boolean done;
				for(index=0; index < counter; index++) {
					try {
					cont = true;
					done = false;
					incoming = null;
					zipOutput = null;
					light = null;
					String IPAddr=null;
					try {
						// Resolved only for the log message; an unresolvable name is logged as
						// "unknown" and connection is still attempted by name.
						IPAddr=InetAddress.getByName(serverName[index]).getHostAddress();
					}
					catch (UnknownHostException ex) {
						IPAddr=UNKNOWN_STR;
					}
					while (!done) {
						KEG_Message.put("MSG_CES007",serverName[index], IPAddr, port[index]);

						currentServer = index;
						connection = new KEG_Connection(serverName[index], Integer.parseInt(port[index]));
						
								// "GO" lets sending go on and "STOP" ends the attempt with no mail
								// fallback. Any other reply is thrown so the catch below logs it
								// and the loop moves to the next server.
								String retVal = connection.connect(KEG_Connection.RETRY);
								if (retVal.equals("STOP")) {
									connection.close();
									KEG_Message.put("MSG_CES001");
									cont = false;
									done = true;
								}
								else
								if (retVal.equals("GO"))
									done = true;
								else {
									connection.close();
									KEG_Message.put("MSG_CES003", serverName[index]);
									done = true;
									throw new IOException(retVal);
								}
					}
					// Reached after GO or STOP, so no later server is tried once one has answered.
					break;
					}
					catch (Exception e) {
						KEG_Message.put("MSG_CES004", serverName[currentServer]);
						// Fallback only happens when the server that failed is the last one in the
						// list; earlier failures just move on.
						if (currentServer == counter - 1){
							if (parent.settings.getProperty("ViaMail").equals("Yes")) {
								KEG_Message.put("MSG_CES005");
								KEGC_ExceptionMailer em = new KEGC_ExceptionMailer(parent, recordVector);
								em.start();	// call exceoptionMailer
							}
							else
								KEG_Message.put("MSG_CES006");
							cont = false;
						}					
						if (connection != null)
								connection.close();
					}
				}        // end for

				if (cont == true) {	// no network exceptions
					// get this host's name and ip address   
					home=parent.getHostName();
					
					// Header is host^nickname^, or host^host^ when NickName is empty; with host
					// "hostA" and no nickname it is "hostA^hostA^".
					this.header = home + "^";
					if (nickName.equals(""))
						this.header = header + home;
					else
						this.header = header + nickName;
					this.header = header + "^";
					// send the generic data with the exceptions
					java.util.Enumeration en=parent.getGenericTrackers().elements();
					while(en.hasMoreElements()) {
						KEGC_Tracker tracker=(KEGC_Tracker)en.nextElement();
						if (tracker.getSchedule().equals("EXCEPTION")) {

							KEGC_GenericSender gs = new KEGC_GenericSender(parent);
							recordCount+=gs.send(tracker, "EXCEPTION", connection);
							tracker.save();
						}
					}
					
					// The suffix comes from the first alert product whose name matches Product, or
					// stays empty. ETEWatch and eBASM get a bare EXCEPTION line; any other product
					// gets a date-based file name with that suffix.
					product = parent.settings.getProperty("Product");

					KEGC_AlertProduct row = null;
					KEGC_GenericAlert ga = this.parent.generic_alerts;
					String thisSuffix = "";
					Enumeration en1 = ga.products.elements();
					while (en1.hasMoreElements()) {
						row = (KEGC_AlertProduct) en1.nextElement();
						if (row.name.equals(product)) {
							thisSuffix = row.suffix;
							break;
						}
					}
					
					// send data
					if (product.equals("ETEWatch") || product.equals("eBASM"))
						connection.send("EXCEPTION");
					else
							connection.send("EXCEPTION " + KEG_Date.eteDataFileNameFromDate(new Date()) + "." + thisSuffix);


					KEG_Message.put("MSG_CES008",serverName[currentServer], port[currentServer]);
					en=recordVector.elements();
					while(en.hasMoreElements()) {
						String entry=(String)en.nextElement();
						product = parent.settings.getProperty("Product");
						// The host/nickname header is prefixed only for these two products, and
						// every record has '|' turned into ':'.
						if (product.equals("ETEWatch") || product.equals("eBASM"))
						entry = header+entry;
						entry = entry.replace('|', ':');
						connection.send(entry);
						recordCount++;
						if (parent.isDebug())
							KEG_Message.put("MSG_CES000", "Sent alert:"+entry);
					}

					if ( cont ) {
					// Acknowledges the exchange before the connection is closed.
					connection.ack();
					connection.close();
					}
					KEG_Message.put("MSG_CES009", String.valueOf(recordCount));
					// Swaps the answering server with slot 0 and saves candle.set, so the next run
					// tries it first.
					if( parent.settings.getProperty("MoveServer").equalsIgnoreCase("Yes") && currentServer>0) {
						// Move the new up and the 0 down
						parent.settings.put("ServerAddress"+currentServer, parent.settings.getProperty("ServerAddress0"));
						parent.settings.put("ServerPort"+currentServer, parent.settings.getProperty("ServerPort0"));

						parent.settings.put("ServerAddress0",serverName[currentServer]);
						parent.settings.put("ServerPort0", new Integer(port[currentServer]).toString());
						
						parent.settings.save("candle.set", "Properties of Candle Manager Client ");
						KEG_Message.put("MSG_CES016",serverName[currentServer]);
					}
				}
			} catch(Exception ex) {
				// Any failure after the server loop lands here, including errors while sending,
				// and the connection is closed.
				KEG_Message.put("MSG_CES010", ex.getMessage());
				parent.putStackTrace(ex);
				if (connection != null)
					connection.close();
			}
		}catch(Exception e) {
			parent.putStackTrace(e);
		}
	}

}
