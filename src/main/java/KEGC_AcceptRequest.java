/*
 * Listens on a configured port at the parent client's address and hands each accepted connection
 * to a new helper thread. The constructor reads the port string from the parent's settings. Run
 * parses it, binds a server socket with a backlog of 50, and loops on accept. Terminate sets a
 * flag that the loop checks only after the next accept returns, so that connection is closed
 * rather than handed off. A failure while binding or accepting clears Status, which
 * isAcceptSocketValid reports, and closes the server socket.
 */
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ResourceBundle;

public class KEGC_AcceptRequest extends Thread implements KEG_ResourceTable {

    public static String ID=
	"@(#) $Header: /aimcvs/root/keg/KEGC_AcceptRequest.java,v 1.1.1.1 2004/09/03 16:35:21 asmith Exp $";

    public static String MAINT=
	"@(#) 862.007,1-13157407,909.000";

    boolean End; // AcceptRequest termination flag
    boolean Status; // indicates whether AcceptSocket is valid
    ServerSocket serverSocket;
    Socket incoming;
    String localHostName; // local host name
    String localIPAddr; // local host IP address
    String Port;
    int iPort;
    KEGC_Client parent;
    private ResourceBundle res;
    KEGC_AcceptRequestHelper Helper; // helper thread

    public KEGC_AcceptRequest(KEGC_Client parent) {
	this.parent = parent;
	res = KEG_Resource.localResources;
	this.End = false;
	// Only the catch blocks in run set this to false.
	this.Status = true; // set to false if an exception is thrown
	this.Port = this.parent.settings.getProperty("AcceptRequestPort");
    }

    public void Terminate() {this.End = true;}

    public String getPort() {return this.Port;}

    public boolean isAcceptSocketValid() {return this.Status;}

    public void run() {
	setPriority(Thread.MIN_PRIORITY); // Lowest priority runable setting
	InetAddress inetAddr = null;
	try {
	    inetAddr = this.parent.getInetAddr();
	    localHostName = inetAddr.getHostName().toLowerCase();
	    localIPAddr = inetAddr.getHostAddress();
	    // A missing or non-numeric AcceptRequestPort setting throws here and falls to the general
	    // catch.
	    iPort = Integer.parseInt(Port);
	    serverSocket = new ServerSocket(iPort, 50,
					    inetAddr);
	    while (true) {
		KEG_Message.put("MSG_CAR001",localHostName,Port);
		incoming = serverSocket.accept();
		if (End) {
		    break;
		} else {
		    // Each connection runs on its own thread, so the loop goes straight back to accept.
		    new KEGC_AcceptRequestHelper(parent,incoming).start();
		}
	    }
	    parent.putText("CLOSING AcceptRequest Socket");
	    serverSocket.close();
	    incoming.close();
	    KEG_Message.put("MSG_CAR002",Port);
	} catch (SocketException se) {
	    Status = false; // indicate AcceptSocket invalid
	    KEG_Message.put("MSG_CAR005",se.toString());
	    parent.putStackTrace(se);
	    try {
		// The socket is still null if the failure came before binding.
		if (serverSocket != null) serverSocket.close();
	    } catch (Exception e) {
		parent.putStackTrace(e);
	    } // end catch
	} // end catch
	catch (Exception ex) {
	    Status = false; // indicate AcceptSocket invalid
	    KEG_Message.put("MSG_CAR003",ex.toString());
	    parent.putStackTrace(ex);
	    try {
		if (this.parent.isDebug()) KEG_Message.putLog("MSG_CAR007");
		serverSocket.close();
	    } catch (Exception e) {
		KEG_Message.put("MSG_CAR003",e.toString());
		parent.putStackTrace(e);
	    } // end catch
	} // end catch
    } // end run()

}
