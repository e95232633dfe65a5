import com.rallanix.art.common.KEG_Date;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.common.KEG_Writer;
import com.rallanix.art.encryption.Encrypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class is the thread that sends out the exceptions
 */
public class KEGC_ExceptionMailer extends Thread implements KEG_ResourceTable {
	public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_ExceptionMailer.java,v 1.1.1.1 2004/09/03 16:35:31 jdoe Exp $";
	public static String MAINT = "@(#)1-1OQKX,862.006,862.004,1-3D4YM,1-3FVYH,862.007,862.008,1-656YW,1-13157407,904.001,1-27498901";

	private ResourceBundle res;

	private static final String DEFAULT_HEADER = "Default Header";

	private static final int MAX_CONTENT_LENGTH = 900;

	private String header; // header information to be added to the output
						   // record

	private String NickName; // NickName of the local system

	private String Home; // home name

	private String MailServer; // name or address of the mail Server

	private String ETEFilePath; // path of the ETE directory

	private String OldETEFile; // previous ETE file

	private String ETEFileIndex; // index of current ETE File

	private String MailAccount; // name of the mail account or queue

	private String dataServer; // name of the server receiving the alerts

	private String MailFrom; // From
	
	private int mailRetry; // Retry of the mail delivery

	private int MailTimeout; // Timeout of the mail server response

	private int MailPort; // Port on which the mail systems expects the SMTP
						  // data

	private KEGC_Client parent; // Parent client

	private Socket MailSock; // Socket connection to the mail server

	private KEG_Writer writer; // Writer associated with the socket

	private BufferedReader reader; // Reader associated with the socket

	private Vector rs; // rows of records that are the excpetions

	private String sendBuffer;   // sending data from here

	private String product;   // type of product


	/**
	 * Creates the mailer
	 * @param parent - this classes parent
	 * @param rs - vector of strings that contain the records
	 */
	public KEGC_ExceptionMailer(KEGC_Client parent, Vector rs) {
		super(parent.exceptionTG, "Exception");
		this.parent = parent;
		this.res = KEG_Resource.localResources;
		this.rs = rs;

		// get the properties just one and only once
		this.NickName = this.parent.settings.getProperty("NickName");
		this.MailServer = this.parent.settings.getProperty("MailServerAddress");
		// MailRetry, MailTimeout and MailPort must hold integers; otherwise parseInt throws here
		// and no thread is created.
		this.mailRetry = Integer.parseInt(this.parent.settings.getProperty("MailRetry"));
		this.MailTimeout = Integer.parseInt(this.parent.settings.getProperty("MailTimeout"));
		this.MailPort = Integer.parseInt(this.parent.settings.getProperty("MailPort"));
		this.MailAccount = this.parent.settings.getProperty("MailAccount");
		this.MailFrom = this.parent.settings.getProperty("MailFrom", "ART");
		// Form a Server name/E-Mail Address:
		this.dataServer = this.parent.settings.getProperty("MailDataServer").trim();
	}

/**
 * This method encrypts the data before sending them
 */
	private String encryptData(String inputString) {
		// Returns the encrypted text as hex, or null after logging when encryption throws; the
		// bytes come from the platform default charset.
		try {
			byte enc[] = inputString.getBytes();
			Encrypt.encrypt_start(enc, enc.length);
			return Encrypt.toHexString(enc);
		} catch (Exception e) {
			KEG_Message.put("MSG_CEM001", e.toString());
			parent.putStackTrace(e);
			return null;
		}
	}

	/**
	 * This method reads one reply of the mail server, continuation lines included
	 * @param code - first digit of the replies that let the mailing go on
	 * @exception IOException if the server gives another reply or none
	 */
	private void checkReply(char code) throws IOException {
		KEGC_HeartBeat.checkReply(reader, code);
	}

	/**
	 * This method runs the thread
	 */
	public void run() {
		int i;
		int startIndex;
		try {
			this.setPriority(Thread.MIN_PRIORITY);
			try {
				// build the socket
				MailSock = new Socket(InetAddress.getByName(MailServer), MailPort, parent.getInetAddr(), 0);
				try {
					// get this host's name
					Home = MailSock.getLocalAddress().getHostName();
				} catch (Exception e) {
					// fall back to the default name
					KEG_Message.put("MSG_CEM001", e.toString());
					Home = DEFAULT_HEADER;
				}
				// The header takes the form home^name^, where name is NickName or, when that is
				// empty, the host name again; host "hostA" with no NickName gives "hostA^hostA^".
				this.header = Home + "^";
				if (NickName.equals(""))
					this.header = header + Home;
				else
					this.header = header + NickName;
				this.header = header + "^";
				// get the writer and the reader
				writer = new KEG_Writer(MailSock.getOutputStream());
				reader = new BufferedReader(new InputStreamReader(MailSock.getInputStream()));
				// set the timeout on the socket
				MailSock.setSoTimeout(MailTimeout);
				checkReply('2'); // the server's greeting
				// give HELO with your name
				writer.println("HELO " + Home);
				writer.flush();
				checkReply('2'); // wait for response
				// specify the sender
				if (MailFrom.indexOf("@") == -1) {
					writer.println("MAIL FROM: <"+MailFrom+"@"+Home+">");
				}
				else {
					writer.println("MAIL FROM: <"+MailFrom+">");
				}
				
				writer.flush();
				checkReply('2');
				// specify the recepient
				writer.println("RCPT TO: <" + MailAccount + ">");
				writer.flush();
				checkReply('2');
				writer.println("DATA");
				writer.flush();
				// DATA is answered with a 3xx reply asking for the message text, hence '3' instead
				// of '2'.
				checkReply('3');
				writer.println("X-Mailer: ART-Mail v1.0");
				writer.flush();
				writer.println("From: " + Home);
				writer.flush();
				writer.println("To: " + dataServer);
				writer.flush();
				writer.println("Subject: CANDLE NETWORK DATA");
				writer.flush();
				// The empty line ends the message headers; everything after it is body.
				writer.println();
				writer.flush();

				// ETEWatch and eBASM get a bare EXCEPTION line and the header before each record;
				// other products get a dated file name line and records without the header.
				product = parent.settings.getProperty("Product");

				// The first product whose name matches gives the suffix; with no match the suffix
				// stays empty and the line ends in a bare ".".
				KEGC_AlertProduct row = null;
				KEGC_GenericAlert ga = this.parent.generic_alerts;
				String thisSuffix = "";
				Enumeration en = ga.products.elements();
				while (en.hasMoreElements()) {
					row = (KEGC_AlertProduct) en.nextElement();
					if (row.name.equals(product)) {
						thisSuffix = row.suffix;
						break;
					}
				}


				// send data
				if (product.equals("ETEWatch") || product.equals("eBASM"))
					writer.println("EXCEPTION");
				else
					writer.println("EXCEPTION " + KEG_Date.eteDataFileNameFromDate(new Date()) + "."+ thisSuffix);
					
				writer.flush();
				KEG_Message.put("MSG_CEM005");
				for (i = 0; i < rs.size(); i++) {
					// build one transaction
					String transaction = (String) rs.elementAt(i);
					product = parent.settings.getProperty("Product");
					if (product.equals("ETEWatch") || product.equals("eBASM"))
					transaction = header + transaction;
					// Records leave with every ' turned into " and every | into :.
					transaction = transaction.replace('\'', '"');
					transaction = transaction.replace('|', ':');

					if (parent.settings.getProperty("MailEncryptedData").equals("Yes")) {
						// The tag is written without a line end, so it opens the first line of the
						// record's data.
						writer.write("ETEENCRYPTEDDATA:");
						sendBuffer = encryptData("            " + transaction);
						}
					else {	// send data in clear
						writer.write("ETEDATA:");
						sendBuffer = transaction;
					}

					// split stuff here
					for (startIndex = 0; startIndex < sendBuffer.length(); startIndex = startIndex + MAX_CONTENT_LENGTH) {
						// Each record is cut into lines of at most 900 characters; 2000 characters
						// give 900, 900 and 200, and with the 8 or 17 character tag the first line
						// stays below the 1000-character SMTP line limit.
						int length = sendBuffer.length() - startIndex;
						if (length > MAX_CONTENT_LENGTH)
							length = MAX_CONTENT_LENGTH;
						writer.write(sendBuffer, startIndex, length);
						writer.newLine();
					}
					writer.flush();
					if (parent.isDebug())
						KEG_Message.put("MSG_CEM000", transaction);
				}
				/* terminate the transaction */
				writer.println(".");
				writer.flush();
				// This reply confirms the server accepted the whole message.
				checkReply('2');
				KEG_Message.put("MSG_CEM006", String.valueOf(rs.size()));

				/* negotiate for completion of transmission */

				writer.println("QUIT");
				writer.flush();
				// The reply to QUIT is read and discarded; any answer closes normally.
				reader.readLine();
				reader.close();
				writer.close();
				MailSock.close();
			} catch (SocketException se) {
				// SocketException and UnknownHostException extend IOException, so these handlers
				// must come before the IOException one.
				KEG_Message.put("MSG_CEM003", se.toString());
				KEG_Message.put("MSG_CEM002");
			} catch (UnknownHostException uhe) {
				KEG_Message.put("MSG_CEM004", uhe.getMessage());
				KEG_Message.put("MSG_CEM002");
			} catch (IOException ioe) {
				KEG_Message.put("MSG_CEM001", ioe.toString());
				KEG_Message.put("MSG_CEM002");
			} finally {
				// close the socket left open by a failure
				if (MailSock != null)
					MailSock.close();
			}
		} catch (Exception e) {
			// Anything else, including a failing close in the finally block, ends the thread here
			// with a stack trace.
			KEG_Message.put("MSG_CEM001", e.toString());
			parent.putStackTrace(e);
			return;
		}
		return;
	}

}
