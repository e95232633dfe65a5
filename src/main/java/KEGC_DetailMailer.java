import com.rallanix.art.common.KEG_Date;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.common.KEG_Writer;
import com.rallanix.art.connpack.KEGP_ConnPack;
import com.rallanix.art.connpack.KEGP_Control;
import com.rallanix.art.connpack.KEGP_Interface;
import com.rallanix.art.encryption.DecryptionInvalidException;
import com.rallanix.art.encryption.Encrypt;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 **	This thread mails detail data records to the configured mail server.
 */

public class KEGC_DetailMailer extends Thread implements KEG_ResourceTable {

	public static String ID =
	"@(#) $Header: /aimcvs/root/keg/KEGC_DetailMailer.java,v 1.1.1.1 2004/09/03 16:35:28 devuser Exp $";

	public static String MAINT =
	"@(#) 1-LJM9,1-1OQKX,862.006,862.004,1-3GQD2,1-3FVYH,862.007,1-656YW,1-13157407,KEG350,1-21863603,904.001,1-22990003,1-27498901";

	private ResourceBundle res;

	/**
	 * Data is sent in pieces of at most 900 characters, each on its own line. A 2000 character
	 * buffer goes out as 900, 900 and 200.
	 */
	private static final int MAX_CONTENT_LENGTH = 900;
	/**
	 * Minimum count of "^" separated tokens for ROMA and VLO lines in validString. DETAIL and VLD
	 * lines are checked by their own data classes instead.
	 */
	private static final int RECORD_SIZE = 23;
	/**
	 * VLO lines are checked after the header is prepended, so the header's tokens count toward
	 * this minimum.
	 */
	private static final int VLO_RECORD_SIZE = 1;
	private String outStr;
	private String header;
	private String nickName;
	private String home;
	private String mailServer;
	private String mailAccount;
	private String dataServer;
	private String mailFrom;
	private int MailRetry;
	private int MailTimeout;
	private int MailPort;
	private KEGC_Client parent;

	private Socket MailSock;
	private KEG_Writer writer;
	private BufferedReader reader;
	/**
	 * Compared with the record count of a single mailDetail call, so the limit applies to each
	 * record type separately, not to the whole mail.
	 */
	private int MailSize = 0;
	private final int TOO_BIG = 1;
	private NumberFormat numberFormat = NumberFormat.getInstance();
	private String filePath;
	private int totalRecords;
	private String sendBuffer;

	KEGP_Control cpControl = null;
	private boolean	cpInterest = false;
	private boolean	cpDataQueued = false;
	private	short	cpRecordType = 0;

	KEGP_ConnPack	connPack;

	KEGC_Mutex mutex;

	/* the trackers mailed, saved once the mail server takes the mail */
	private Vector mailed = new Vector();

	/**
	 * 	Create a new detail mailer.
	 *
	 *	@param		clnt	KEGC_Client that owns this mailer.
	 */
	public KEGC_DetailMailer(KEGC_Client clnt) {

		/* call super with the client and the thread group */
		super(clnt.detailTG, "Detail");

		/* set the parent client */
		parent = clnt;

		/* set the path to the data files */
		filePath = parent.getLogPath();

		/* Set pointer to resource bundle for message handling */
		res = KEG_Resource.localResources;

		/* Set all of the parameters from the properties table */
		numberFormat.setMinimumIntegerDigits(2);

		mailServer = parent.settings.getProperty("MailServerAddress");
		// parseInt throws NumberFormatException when the property is missing or not numeric, so
		// the constructor fails. MailDataServer must also be present for trim.
		MailRetry = Integer.parseInt(parent.settings.getProperty("MailRetry"));
		MailTimeout = Integer.parseInt(parent.settings.getProperty("MailTimeout"));
		MailPort = Integer.parseInt(parent.settings.getProperty("MailPort"));
		mailAccount = parent.settings.getProperty("MailAccount");
		// Without @ this becomes the local part of the sender, see run.
		mailFrom = parent.settings.getProperty("MailFrom","ART");
		MailSize = Integer.parseInt(parent.settings.getProperty("MailSize"));
		dataServer = parent.settings.getProperty("MailDataServer").trim();

		connPack = KEGP_ConnPack.getInstance();

	}

	/**
	 **	Use Encrypt class to encrypt the data when the MailEncryptedData
	 **	setting asks for it.
	 **
	 **	@param data				String value to be encrypted
	 **
	 ** @return encrypted string or null if error
	 */
	private String encryptData(String data) {

		try {

			/* get data as a byte array */
			byte[] recordData = data.getBytes();

			/* encrypt the buffer */
			Encrypt.encrypt_start(recordData,recordData.length);

			/* convert the buffer to a hex string */
			return Encrypt.toHexString(recordData);

		} catch (Exception e) {
			KEG_Message.put("MSG_CDM004",e.toString());
			parent.putStackTrace(e);
		}

		return null;

	}

	/**
	 **	This method will generate a current filename for the data file.
	 **
	 **	@return		a string filename
     */
	private String getNowFileName() {

		/* generate the logname  */
		String fileDate = new String();

		/* Get GMT Time and save day name */
		Calendar	now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// Calendar.MONTH counts from 0, hence the +1. numberFormat pads month and day to two
		// digits, so month 3 becomes "03" and the name is YYYYMMDD.log. The year uses toString
		// because numberFormat may group its digits.
		Integer	day = new Integer(now.get(Calendar.DATE));
		Integer	month = new Integer(now.get(Calendar.MONTH) + 1);
		Integer	year = new Integer(now.get(Calendar.YEAR));

		/* format YYYYMMDD string */
		fileDate += year.toString() +
					numberFormat.format(month) +
					numberFormat.format(day) +
					".log";

		return	fileDate;
	}

	/**
	 **	This method will read the file using the trackers info and then mail the
	 **	data to the mail server from the settings.
	 **
     **	@param tracker			the tracker used to find files to be used
     **	@param type				the type of data that included
     **	@param schedule			name of the schedule used for messages
     **	@param recordSize		the size of criteria for eliminating bad records
     **
     **	@return  				TOO_BIG if the mail size limit was reached, else 0
     **
     **	@exception Exception will be rethrown if the mailer failes
	 */
	private int mailDetail(KEGC_Tracker tracker, String type,
															String schedule, int recordSize) throws Exception {

		/* Make sure connect pack interest is false at start	*/
		cpInterest = false;

		try {

			/* mailStatus is good and continue to true */
			int mailStatus = 0;
			boolean continueFlag = true;

			int totalRecs = 0;

			String outStr = new String();

			/* write out the record type to the output stream */
			if (type.equals("GENERIC")) {
				// For generic data the type line also carries the file name.
				writer.println(type + " " + tracker.getFileName());
			}else {
				writer.println (type);
			}
			/* flush the buffer after writing the record type */
			writer.flush();

			/* restore the tacker from the properties for the schedule  called by */
			tracker.load();
			// The tracker's position advances in memory while lines are sent. It is saved only in
			// run, after the server accepts the whole mail.
			mailed.addElement(tracker);

			/* define the filename used to trak the file mail data from */
			if (tracker.getFileName().length() == 0)
				tracker.setTodayFile();

			/* set the position from the counter saved */
			String fileCounter = tracker.getFileCounter();

			// File joins the path itself; the trailing separator added below is needed only for
			// the string concatenation used for the stream.
			File f = new File(filePath,tracker.getFileName());
			/* loop until the file is at end of day */
			while (continueFlag) {

				if (f.exists()) {

					/* add a slash to the end of the path if not there */
					if (!filePath.endsWith(File.separator))
						filePath += File.separator;

					/* Get MUTEX to control reading and moving of log files. */
					mutex = new KEGC_Mutex(f.getName().toUpperCase());

					KEGC_DecryptStream input = new KEGC_DecryptStream (filePath + f.getName(),tracker.getCountByLine());

					/* see if we have a file position to start from */
					if (fileCounter.length() > 0) {

						/* set the read position fro	the stored	counter */
						mutex.lock(1);
						// The saved position is applied only to the first file read; later day
						// files start at the beginning, see below.
						input.setPosition(fileCounter);
						mutex.unlock();

					}

					/* set end of data flag to false */
					boolean dataFlag = false;

					int loopCounter = 0;

					/**
			   		 *	Keep reading lines until there are no more
			   	     */
					while (!dataFlag) {

						try {

							/* aquire the MUTEX */
							mutex.lock(1);

							/* read the next line from the file */
							outStr = input.readLine();

							/* release the MUTEX */
							mutex.unlock();

							if (parent.isDebug())
								KEG_Message.put("MSG_CDM007",outStr);

							if (outStr != null) {

								/* Clean up any characters imbedded by KCLXXX programs */
								outStr = outStr.replace('\'','"');
								// Single quotes become double quotes and '|' becomes ':' before
								// validation and sending.
								outStr = outStr.replace('|',':');

								boolean validity = true;

								cpInterest = false;

								/* test if other than a detail record */
								if (type.equals("VLO")) {

									cpInterest = connPack.checkConnPackInterest(KEGP_Interface.$TYPE_EBA_VOB);

									// header is "home^nick^", so it adds two leading tokens.
									outStr = header + outStr;
									cpRecordType = KEGP_Interface.$TYPE_EBA_VOB;
									validity = validString(outStr,recordSize);

								} else if (type.equals("ROMA")) {
									/* validate the string */

									cpInterest = connPack.checkConnPackInterest(KEGP_Interface.$TYPE_ROMA);
									cpRecordType = KEGP_Interface.$TYPE_ROMA;

									validity = validString(outStr,recordSize);

								} else if (type.equals("VLD")) {
									/* validate the VLD string */
									KEGC_VLDData vld = new KEGC_VLDData(outStr);
									validity = vld.valid();
									cpInterest = connPack.checkConnPackInterest(KEGP_Interface.$TYPE_EBA_VDT);
									cpRecordType = KEGP_Interface.$TYPE_EBA_VDT;

									if (validity)
										outStr = header + vld.toString();

								} else if (type.equals("GENERIC")) {

									/* put out  the data */
									validity = true;

								} else {
									/* validate the DET string */
									cpInterest = connPack.checkConnPackInterest(KEGP_Interface.$TYPE_DETAIL);

									KEGC_DETData det = new KEGC_DETData(outStr);
									validity = det.valid();
									cpRecordType = KEGP_Interface.$TYPE_DETAIL;

									if (validity)
										outStr = header + det.toString();

								}

								// An invalid record is reported and neither sent nor counted, and
								// the saved position is not moved for it.
								if (validity) {

									/* If Conn Pack is interested start up detail buffering */
									if (cpInterest) {

										/* If not initiated, start up Control Channel to Collector */
										if (cpControl == null) {

											// The control channel is created once per mailer, on
											// the first record of interest. cpDataQueued makes run
											// send the queue after the mail is finished.
											cpControl = new KEGP_Control(parent);

											/* Set CP data queued so later, data	will be sent to	Conn Pack Collector */
											cpDataQueued = true;
										}

										/* Queue up Data 	*/
										cpControl.queueData(cpRecordType,outStr);
									}

									/* use encryption when sending the data if such is in the props */
									if (parent.settings.getProperty("MailEncryptedData").equals("Yes")) {
										// Twelve spaces are prepended before encrypting, and the
										// hex result is what gets split into 900 character pieces.
										writer.write("ETEENCRYPTEDDATA:");
										/* prefix the data with spaces before encrypting */
										sendBuffer = encryptData(new StringBuffer("            ").append(outStr).toString());
									}else {
										writer.write("ETEDATA:");
										sendBuffer = outStr;
									}

									/* make sure that the buffer is under the MAX_CONTENT_LENGTH */
									int lenOfBuf = 0;
									int startOfBuf = 0;

									/* continue to write data parts until the end of the buffer */
									while (startOfBuf < sendBuffer.length()) {

										lenOfBuf = sendBuffer.length() - startOfBuf;

										/* get the buffer length and startpoint */
										if (lenOfBuf > MAX_CONTENT_LENGTH) {
											lenOfBuf = MAX_CONTENT_LENGTH;
										}

										/* break buffer into 900 char chunks */
										writer.write(sendBuffer, startOfBuf, lenOfBuf);

										/* write a line seperator */
										writer.newLine();

										/* increment start point */
										startOfBuf += MAX_CONTENT_LENGTH;
									}

									/* flush buffer */
									writer.flush();

									if (parent.isDebug())
										KEG_Message.put("MSG_CDM008",outStr);

									/* increment the mail counter */
									totalRecs++;

									/* set the file counter */
									tracker.setFileCounter(input.getPosition());

									// The position was saved before this extra read, so the line
									// read here is read again on the next run.
									if (totalRecs >= MailSize) {
										/* set the flaqs to stopp loop and set return to TOO_BIG */
										dataFlag=true;
										continueFlag = false;
										mailStatus = TOO_BIG;
										/* read one more line from the stream */
										input.readLine();
									}
								}
								else {

									KEG_Message.put("MSG_CDM009");
								}
							}
							else {

								/* stop loop at end of data */
								dataFlag=true;

							}

						} catch (EOFException e) {

							/* set the file counter */
							tracker.setFileCounter(input.getPosition());
							// End of file also records the position, so the next run resumes from
							// there.
							dataFlag=true;

						} catch (DecryptionInvalidException e) {

							// A line that cannot be decrypted is reported, and reading goes on
							// with the next line.
							KEG_Message.put("MSG_CDM011",e.getMessage(), f.getName());

						}

					}

					/* Release mutex and close file. */
					mutex.unlock();
					input.close();

				}
				/* Check if file is previous day's file.  If yes and not stopped then continue
					to the current day to continue to get data					*/
				if (continueFlag) {
					// Earlier days' files are walked forward one day at a time until today's file
					// is reached. A missing day file is skipped by the exists check.
					if (KEG_Date.isBeforeToday(tracker.getFileName())) {

						tracker.setNextDayFile(tracker.getFileName());

						f = new File(filePath, tracker.getFileName());
						// A new day's file is read from its beginning.
						fileCounter = new String();	/* Reset FileCounter to empty */
					}
					else	{
						continueFlag=false;  /* Stop if today's date */
					}
				}
			}

			/* increment the total records */
			totalRecords += totalRecs;

			if (parent.isDebug())
				KEG_Message.put("MSG_CDM012", String.valueOf(totalRecs),schedule);

			return mailStatus;

		} catch (Exception e) {
			KEG_Message.put("MSG_CDM004",e.toString());
			parent.putStackTrace(e);
			// Rethrown so run abandons the mail. No "." is sent, so the mailed trackers are not
			// saved.
			throw e;
		}

	}

	/**
	 **	This method reads one reply of the mail server, continuation lines included.
	 **
	 **	@param code		first digit of the replies that let the mailing go on
	 **
	 **	@exception IOException if the server gives another reply or none
	 */
	private void checkReply(char code) throws IOException {
		KEGC_HeartBeat.checkReply(reader, code);
	}

	/**
	 **	This method will return the next days filename.
	 **
	 **	@param currfname	a string filename
	 **
	 **	@return	the next day file name
     */
	private String nextDay(String currfname) {
	
		/* generate the logname  */
			String fileDate = new String();

		/* Set temp Calendar */
			Calendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

		/* Set the date from the file name */
		now.set(Integer.parseInt(currfname.substring(0,4)),Integer.parseInt(currfname.substring(4,6)) -1, Integer.parseInt(currfname.substring(6,8)));

		/* Add one days time */
		now.setTime(new Date(now.getTime().getTime() + (1000 * 60 * 60 * 24)));

		// The name must start with YYYYMMDD. Adding 86,400,000 ms (1000*60*60*24) moves exactly
		// one day because GMT has no daylight saving shift.
		Integer day = new Integer(now.get(Calendar.DATE));
		Integer month = new Integer(now.get(Calendar.MONTH) + 1);
		Integer year = new Integer(now.get(Calendar.YEAR));

		/* format YYYYMMDD string */
		fileDate += year.toString() +
				numberFormat.format(month) +
				numberFormat.format(day) +
				".log";

		return fileDate;
	}

	/**
	 **	Main code for thread execution.
	 */
	public void run() {

		try {

			if (parent.isDebug())
				KEG_Message.put("MSG_CDM013");

			/* run at the lowest priority */
			this.setPriority(Thread.MIN_PRIORITY);


			/* if there are any other mail ocurring then kill mailer */
			if (parent.detailTG.activeCount() > 1) {
			    // This thread is counted in activeCount, so more than 1 means another mailer in
			    // the group is alive. It gets 5 seconds to end before this one gives up.
			    try {
					Thread.sleep(5000);
				} catch (Exception e) {
				}
			    if (parent.detailTG.activeCount() > 1) {
				KEG_Message.put("MSG_CDM001");
				// stop() raises ThreadDeath, an Error. The catch blocks for Exception do not catch
				// it, and the finally blocks still run.
				stop();
			    } else {
				KEG_Message.put("MSG_CDM002");
	}
			}

			try {
				if (parent.isDebug())
					KEG_Message.put("MSG_CDM014");

				/* set connect address */
				MailSock =
					new Socket(InetAddress.getByName(mailServer), MailPort,
					    parent.getInetAddr(), 0);

				try {
				    // The local host name is used for HELO, the sender domain and the From header.
				    home = MailSock.getLocalAddress().getHostName();
				} catch (Exception e) {
				    KEG_Message.put("MSG_CDM004", e.toString());
				    home = "default client name";
				}

				nickName = parent.settings.getProperty ("NickName");
				// With an empty NickName the host name fills both fields, e.g. "pc1^pc1^".
				header = home + "^" ;
				if (nickName.equals("")) {
				    header += home + "^";
				} else {
				    header += nickName + "^";
				}

				writer = new
					KEG_Writer(MailSock.getOutputStream());
				reader = new
		    		BufferedReader(new
					    InputStreamReader(MailSock.getInputStream()));
				// MailTimeout is in milliseconds and is set before the first read, so waiting for
				// the greeting is bounded too.
				MailSock.setSoTimeout(MailTimeout);
				// The SMTP greeting and replies to HELO, MAIL and RCPT start with 2. The reply to
				// DATA starts with 3, as the server waits for the message text.
				checkReply('2');
				writer.println("HELO " + home);
				writer.flush();
				checkReply('2');

				// A bare MailFrom gets the local host as its domain, e.g. "ART@pc1".
				if (mailFrom.indexOf("@") == -1) {
					writer.println("MAIL FROM: <" + mailFrom + "@" + home + ">");

				} else {
					writer.println("MAIL FROM: <" + mailFrom + ">");
				}

				writer.flush();
				checkReply('2');
				writer.println("RCPT TO: <" + mailAccount + ">");
				writer.flush();
				checkReply('2');
				writer.println("DATA");
				writer.flush();
				checkReply('3');
				writer.println("X-Mailer: ART-Mail v1.0");
				writer.flush();
				writer.println("From: " + home);
				writer.flush();
				writer.println("To: " + dataServer);
				writer.flush();
				writer.println("Subject: CANDLE NETWORK DATA");
				writer.flush();
          			// The blank line ends the headers; every line after it is message body.
          			writer.println();
          			writer.flush();

				// Status is 0 only if all four types finish under MailSize. && stops at the first
				// TOO_BIG, and the later types wait for the next mailer.
				int mailStatus = TOO_BIG;

				if (parent.isDebug())
					KEG_Message.put("MSG_CDM015");

				/* init total records to zero */
				totalRecords = 0;

				/* Mail each type of record in turn; stop at the first one that is TOO_BIG */
				if (mailDetail(parent.detailSet, "DETAIL","detail",  RECORD_SIZE) != TOO_BIG
						&& mailDetail(parent.romaSet,"ROMA", "ROMA",  RECORD_SIZE) != TOO_BIG
						&& mailDetail(parent.vlddetSet,"VLD", "VLD", RECORD_SIZE) != TOO_BIG
						&& mailDetail(parent.vlodetSet,"VLO", "VLO", VLO_RECORD_SIZE) != TOO_BIG)
					mailStatus=0;

				/* Loop through generic trackers */
				Enumeration genericEnum = parent.getGenericTrackers().elements();
				while (genericEnum.hasMoreElements()) {
					KEGC_Tracker t = (KEGC_Tracker)genericEnum.nextElement();

					// Generic trackers on the DETAIL schedule are mailed even after a TOO_BIG
					// above. Any one of them reaching the limit sets TOO_BIG again.
					if (t.getSchedule().equals("DETAIL") && mailDetail(t,"GENERIC","generic", 0) == TOO_BIG)
						mailStatus=TOO_BIG;
				}

				/* Send a . to tell SMTP to close file and accept the mail */
				writer.println(".");
				writer.flush();
				// A 2 reply to the lone "." means the server took the mail; only after this are
				// the trackers saved.
				checkReply('2');

				/* The mail is taken: save the trackers mailed */
				Enumeration mailedEnum = mailed.elements();
				while (mailedEnum.hasMoreElements())
					((KEGC_Tracker)mailedEnum.nextElement()).save();

				/* Send a message that tells the total number	of	records */
				KEG_Message.put("MSG_CDM003",String.valueOf(totalRecords));

				/* Send a QUIT to tell the SMTP server to close connection */
				writer.println("QUIT");
				writer.flush();
				// The reply to QUIT is read but not checked.
				reader.readLine();


				/* Close the MailStreams and the Mail Socket */
				writer.close();
				reader.close();
				MailSock.close();
				reader = null;
				writer = null;
				MailSock = null;

				/* If data was queued to be sent to a	Connection	Pack	Collector */
				if (cpDataQueued)		{

					/* Send the data	queued to be forwarded to Conn Pack Collector */
					cpControl.sendData();
				}


				/* if too big then start a new mailer and stop this one */
				if (mailStatus == TOO_BIG) {

					if (parent.isDebug())
					KEG_Message.put("MSG_CDM016");

					// The new mailer resumes from the just-saved tracker positions. It sees this
					// thread still alive and waits 5 seconds before going on.
					new KEGC_DetailMailer(parent).start();
				    stop();
				}

			} catch (SocketException e) {
				KEG_Message.put("MSG_CDM005",e.toString());
				parent.putStackTrace(e);

			} catch (UnknownHostException e) {
				KEG_Message.put("MSG_CDM005",e.getMessage());

			} catch (Exception e) {
				KEG_Message.put("MSG_CDM004",e.toString());
				parent.putStackTrace(e);
			} finally {
				/* Close the Mail Socket left open by a failure */
				if (MailSock != null)
					MailSock.close();
			}


			// Reached on every outcome that does not start a new mailer, including failures caught
			// above.
			stop();
		} catch (Exception e) {
			KEG_Message.put("MSG_CDM004", e.toString());
			parent.putStackTrace (e);
		}
	}

	/**
	 **	This method will return a string as valid or not based on the number of
	 **	tokens in the string.
	 **
	 **	@param ck				string that holds the data to validate
	 **	@param recordSize		size of the record to check aginst
     **
     **	@return 	validity	true if valid else false
     */
	private boolean validString(String ck, int recordSize) {
		// StringTokenizer skips empty tokens, so "a^^b" counts 2, not 3.
		boolean validity=true;
		int cnt=0;
		StringTokenizer stk = new StringTokenizer(ck,"^");
		cnt=stk.countTokens();
		if (cnt < recordSize)
			validity = false;

		return validity;
	}

}
