import com.rallanix.art.common.KEG_Connection;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.common.KEG_UTF8Reader;
import com.rallanix.art.common.KEG_UTF8Writer;
import com.rallanix.art.common.KEG_WaitNotify;
import com.rallanix.art.common.KEG_Writer;
import com.rallanix.art.encryption.Encrypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 * This class has two major functions. 
 *
 *	- HeartBeat : Send the accept request port number to the
 *		      candle server, or the client info when the settings
 *		      have changed.
 *	- MailProfile : Mail the client profile to the candle data server 
 *
 */

public class KEGC_HeartBeat extends Thread implements KEG_ResourceTable {

	public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_HeartBeat.java,v 1.1.1.1 2004/09/03 16:35:33 devuser Exp $";
	public static String MAINT = "@(#) 668220,1-1LRER,862.004,1-34246,1-35YFB,1-3FVYH,1-3B8ZE,861.000,862.007,1-502QG,1-656YW,1-13157407,1-19403610,1-20874701";

	private static final String STR_COLON = String.valueOf(':');
	private static final String STR_EQU = String.valueOf('=');
	private static final String STR_SPACE = String.valueOf(' ');
	private static final String STR_SITUATION = "Situation";
	/**
	 * Upper bound on one line of the mailed profile body. A 2000-character body goes out as lines
	 * of 900, 900 and 200.
	 */
	private static final int MAX_CONTENT_LENGTH = 900;
	private KEGC_Client parent;
	private int ServerCount;
	private String outStr;
	private String AcceptPort;
	private String ServerList;
	private String LHostName;
	private String LocalHostName;
	private String CollectorPortNumber;
	private boolean Terminate;
	private boolean MoreServer;
	private boolean NewSettings;
	private StringTokenizer Htoken;
	private InetAddress IPAddress;
	private Vector ServerVector;
	private KEGC_DeleteServerList deleteServerList;

	/**
	 * default is 15 minutes
	 */
	private static final long SLEEP_MILLI_SECOND = 1000 * 60 * 15;
	private static final String DATA_DIRECTORY = "data";
	private static final String FILTER_FILE = "filter.set";
	/**
	 * interval of heartbeat .
	 */
	private long sleepInterval = SLEEP_MILLI_SECOND;
	private boolean sendHeartbeat = true;
	private boolean sendLastHeartbeat = false;
	private boolean mailprofile = true;
	String msgText;
	String serverName;
	String port;
	String currentName;
	String currentServer;
	Socket incoming = null;
	ZipOutputStream zo = null;
	ZipEntry ze = null;
	KEG_UTF8Writer out = null;
	int CServer = 0;
	KEG_UTF8Reader light = null;
	KEG_WaitNotify WaitNotifyObj;
	KEG_Connection connection = null;

	/* *
	 * Start HeartBeat Thread.
	 *
	 * @param	parent : reference to candle client.
	 *
	 **/
	public KEGC_HeartBeat(KEGC_Client parent, int interval) {
		// Candle Client Object
		this.parent = parent;
		// set this Thread Name for debug purpose.
		this.setName("KEGC_HeartBeat");
		// if interval set to 0, don't send heartbeat anymore.
		if (interval == 0) {
			// With interval 0 the loop keeps the 15-minute default sleep (900000 ms), but it only
			// contacts a server when settings change.
			sendHeartbeat = false;
		} else {
			// The interval is used in the same unit as SLEEP_MILLI_SECOND.
			sleepInterval = interval;
		}
		/* initial those vars */
		LocalHostName = "client";
		Terminate = false;
		/* Init server list */
		ServerVector = new Vector(3, 1);
		deleteServerList = this.parent.deleteServerList;
		MoreServer = false;
		NewSettings = false;
		CollectorPortNumber = null;
		/* get local host name */
		try {
			// If the lookup fails, LocalHostName stays "client". Otherwise only the first label is
			// kept, so "host1.example.com" becomes "host1".
			IPAddress = InetAddress.getLocalHost();
			LHostName = IPAddress.getHostName();
			Htoken = new StringTokenizer(LHostName, ".");
			LocalHostName = Htoken.nextToken();
		} catch (Exception e) {
		}
		port = new String();
		WaitNotifyObj = new KEG_WaitNotify();
	}

	/**
	 * Force HeartBeat to stop sleeping and send new settings.
	 */
	public void Notify() {
		WaitNotifyObj.Notify();
	}

	/**
	 * Force HeartBeat to stop and terminate thread.
	 */
	public void NotifyToTerminate() {
		// The flag is set before waking the thread, so the loop sees it after the sleep returns
		// and ends without another round.
		Terminate = true;
		Notify();
	}

	/**
	 * Encrypt the given string.
	 * 
	 * @param data
	 * @return the encrypted data as hex string, or null on failure
	 */
	private String encryptData(String data) {
		String rtn = null;
		try {
			byte[] b = data.getBytes();
			Encrypt.encrypt_start(b, b.length);
			rtn = Encrypt.toHexString(b);
		} catch (Exception ex) {
			KEG_Message.put("MSG_CHB014", ex.toString());
			parent.putStackTrace(ex);
		}
		return rtn;
	}

	/**
	 * With build 351 and option "-send" this gives "BUILD:351:-send:".
	 */
	private String getBuildPrefix(int build) {
		StringBuffer rtn = new StringBuffer();
		rtn.append("BUILD:");
		rtn.append(String.valueOf(build));
		rtn.append(STR_COLON);
		rtn.append(parent.option);
		rtn.append(STR_COLON);
		return rtn.toString();
	}

	/**
	 * create heart beat.
	 */
	protected void heartBeat() {
		String Msg;
		int nextServer = 0;
		int found = 0;
		boolean result = false;
		int Port = 0;
		boolean retry = false;
		// Tries ServerAddress0 through ServerAddress9 in order and stops at the first server that
		// answers GO. STOP, BUSY and empty addresses move on to the next slot.
		for (int i = 0; (i < 10) && (found == 0); i++) {
			// The flag is reset for each slot. After the loop it is true only if the last slot
			// tried answered GO, and that slot's connection is then still open.
			result = false;
			retry = false;
			try {
				// get a like name server.
				serverName = new String(parent.settings.getProperty("ServerAddress" + i));
				if (!serverName.equals("")) {
					Port = Integer.parseInt(parent.settings.getProperty("ServerPort" + i));
					connection = new KEG_Connection(serverName, Port);
					Msg = connection.connect(retry);
					if (parent.isDebug()) {
						KEG_Message.put("MSG_CHB028", Msg);
					}
					if (Msg.equals("STOP")) {
						KEG_Message.put("MSG_CHB002");
						result = false;
					} else if (Msg.equals("BUSY")) {
						result = false;
					} else if (Msg.equals("GO")) {
						result = true;
						CServer = i;
						found = 1;
					}
				}
			} catch (Exception e) {
				// In -send mode, any failure on a slot ends the whole process. Otherwise the
				// failure is logged and the next slot is tried.
				if (parent.option.equalsIgnoreCase("-send")) {
					KEG_Message.put("MSG_CHB012", serverName);
					System.exit(0);
				} else {
					KEG_Message.put("MSG_CHB013", serverName);
				}
				result = false;
			} /* end of catch */
		}
		if (result != false) {
			try {
				try {
					boolean sendNewSettings = parent.isSettingChange();
					// Promotes the answering slot to slot 0 so that the next round tries it first.
					// With CServer 3, slot 3 receives the old slot 0 entry. The change is saved
					// and forces client info to be sent.
					if (parent.settings.getProperty("MoveServer").equalsIgnoreCase("Yes") && CServer > 0) {
						// change order, swap the responding server with the first one
						parent.settings.put("ServerAddress" + CServer, parent.settings
								.getProperty("ServerAddress0"));
						parent.settings.put("ServerPort" + CServer, parent.settings.getProperty("ServerPort0"));
						parent.settings.put("ServerAddress0", serverName);
						parent.settings.put("ServerPort0", new Integer(Port).toString());
						parent.settings.save("candle.set", "Properties of Candle Manager Client ");
						sendNewSettings = true;
						KEG_Message.put("MSG_CHB007", serverName);
					}
					// Client info replaces the heartbeat for this round. The change flag is
					// cleared only if sendClientInfo returns without throwing.
					if (sendNewSettings) {
						// if there's any new settings, send clientinfo
						// request
						parent.clientInfo.sendClientInfo(connection);
						parent.setSettingChange(false);
					} else {
						if (sendHeartbeat) {
							KEG_Message.put("MSG_CHB004", serverName, String.valueOf(Port));
							msgText = new StringBuffer("HEARTBEAT:").append(
									parent.settings.getProperty("AcceptRequestPort")).toString();
							connection.send(msgText);
							connection.ack();
						}
					}
				} catch (Exception e) {
					parent.putStackTrace(e);
				}
				// Closing has its own try so that it runs even when sending failed.
				try {
					connection.close();
				} catch (Exception e) {
					parent.putStackTrace(e);
				}
			} catch (Exception e) {
				KEG_Message.put("MSG_CHB014", e.toString());
				parent.putStackTrace(e);
			} /* end of catch */
		} else
			KEG_Message.put("MSG_CHB008");
	} /* end of heartBeat */

	/**
	 * Read one reply of the mail server, continuation lines included.
	 * 
	 * @param in
	 *            the mail server's replies
	 * @param code
	 *            first digit of the replies that let the mailing go on
	 * @throws IOException
	 *             if the server gives another reply or none
	 */
	static void checkReply(BufferedReader in, char code) throws IOException {
		// Skips the continuation lines of a multi-line reply, such as "250-...", down to the final
		// "250 ...". Only the first digit of that final line is checked. A closed connection
		// (null) fails.
		String reply = in.readLine();
		while (reply != null && reply.length() > 3 && reply.charAt(3) == '-')
			reply = in.readLine();
		if (reply == null || reply.length() == 0 || reply.charAt(0) != code)
			throw new IOException("mail server replied " + reply);
	}

	private void mailProfile() {
		// Cleared before any attempt, so the profile is mailed at most once per thread, even if
		// mailing fails.
		mailprofile = false;
		String server = parent.settings.getProperty("MailServerAddress");
		// These values are parsed outside the try, so a missing or non-numeric setting propagates
		// to run. By then mailprofile is already false.
		int retry = Integer.parseInt(parent.settings.getProperty("MailRetry"));
		int timeout = Integer.parseInt(parent.settings.getProperty("MailTimeout"));
		int port = Integer.parseInt(parent.settings.getProperty("MailPort"));
		String account = parent.settings.getProperty("MailAccount");
		String encrypt = parent.settings.getProperty("MailEncryptedData");
		String dataServer = parent.settings.getProperty("MailDataServer");
		String from = parent.settings.getProperty("MailFrom", "ART");
		Socket sk = null;
		try {
			// Binds to the local address given by the parent. Port 0 lets the system pick any free
			// local port.
			sk = new Socket(InetAddress.getByName(server), port, parent.getInetAddr(), 0);
			String localHostName = new String();
			try {
				localHostName = sk.getLocalAddress().getHostName();
			} catch (Exception e) {
				KEG_Message.put("MSG_CHB014", e.toString());
				localHostName = "default client name";
			}
			KEG_Writer out = new KEG_Writer(sk.getOutputStream());
			BufferedReader incoming = new BufferedReader(new InputStreamReader(sk.getInputStream()));
			sk.setSoTimeout(timeout);
			checkReply(incoming, '2');
			out.println("HELO " + localHostName);
			out.flush();
			checkReply(incoming, '2');
			// A sender without "@" gets the local host appended, so "ART" becomes "ART@host1".
			if (from.indexOf("@") == -1) {
				out.println("MAIL FROM: <" + from + "@" + localHostName + ">");
			} else {
				out.println("MAIL FROM: <" + from + ">");
			}
			out.flush();
			checkReply(incoming, '2');
			out.println("RCPT TO: <" + account + ">");
			out.flush();
			checkReply(incoming, '2');
			out.println("DATA");
			out.flush();
			// DATA is the one command answered with an intermediate 3xx reply.
			checkReply(incoming, '3');
			out.println("X-Mailer: ART-Mail v1.0");
			out.println("From: " + localHostName);
			out.println("To: " + dataServer);
			out.println("Subject: CANDLE NETWORK DATA");
			// The blank line ends the headers. The body follows.
			out.println();
			out.flush();
			String profile = getBuildPrefix(351).concat(parent.settings.toDelimitedString());
			String sendstring;
			if (encrypt.equals("Yes")) {
				out.write("ETEPROFILEENCRYPTED:");
				sendstring = encryptData("            " + profile);
			} else {
				out.write("ETEPROFILE:");
				sendstring = profile;
			}
			int ix = 0;
			// Writes the body as lines of at most MAX_CONTENT_LENGTH characters. The last line
			// takes the remainder.
			while (ix < sendstring.length()) {
				int max = sendstring.length() - ix;
				out.write(sendstring, ix, max > MAX_CONTENT_LENGTH ? MAX_CONTENT_LENGTH : max);
				out.newLine();
				ix += MAX_CONTENT_LENGTH;
			}
			out.flush();
			if (parent.isDebug()) {
				KEG_Message.put("MSG_CHB022", profile);
			}

			// A line holding only "." ends the message body.
			out.println(".");
			out.flush();
			checkReply(incoming, '2');
			out.println("QUIT");
			out.flush();
			incoming.close();
			out.close();
			sk.close();
			KEG_Message.put("MSG_CHB009");
		} catch (SocketException e) {
			KEG_Message.put("MSG_CHB017", e.getMessage());
		} catch (UnknownHostException e) {
			KEG_Message.put("MSG_CHB019", e.getMessage());
		} catch (Exception e) {
			KEG_Message.put("MSG_CHB014", e.toString());
			parent.putStackTrace(e);
		} finally {
			// close the socket left open by a failure
			try {
				if (sk != null)
					sk.close();
			} catch (Exception e) {
				KEG_Message.put("MSG_CHB014", e.toString());
			}
		}
	}

	/**
	 * HeartBeat thread mainloop
	 */
	public void run() {
		try {
			// keep the priority at the lowest level
			this.setPriority(Thread.MIN_PRIORITY);
			while (!Terminate) {
				try {
					if (parent.settings.getProperty("ViaSocket", "No").equalsIgnoreCase("Yes")) {
						parent.clientInfo.checkDeleteServers();
						// A settings change triggers a round even when heartbeats are off, so the
						// new client info still gets sent.
						if (sendHeartbeat || parent.isSettingChange()) {
							// if send heart beat mode, send heartbeat for
							// each interval
							heartBeat();
						}
					} else {
						if (parent.settings.getProperty("ViaMail").equals("Yes")) {
							if (mailprofile && parent.isSettingChange()) {
								mailProfile();
							}
						}
					}
					// sleep according the sleep interval set before
					WaitNotifyObj.GoToSleep(sleepInterval);
				} catch (Exception e) {
					KEG_Message.put("MSG_CHB014", e.toString());
					parent.putStackTrace(e);
				}
			}
		} catch (Exception e) {
			KEG_Message.put("MSG_CHB014", e.toString());
			parent.putStackTrace(e);
		}
	}

	/**
	 * Set sleep interval of this thread.
	 * 
	 * @param interval
	 *            sleep interval, 0 stops sending heartbeats
	 */
	public void setSleepInterval(int interval) {
		// Zero switches heartbeats off and restores the 15-minute default sleep.
		if (interval == 0) {
			sendHeartbeat = false;
			sendLastHeartbeat = true;
			sleepInterval = SLEEP_MILLI_SECOND;
		} else {
			sendHeartbeat = true;
			sleepInterval = interval;
		}
	}

}
