package com.rallanix.art.common;

import java.io.IOException;
import java.net.Socket;

/**
 * A session with a Manager Server.  The server speaks first with its status line
 * (GO, BUSY or STOP); the client then sends its lines, ends its sending side and
 * reads the server's one reply line.
 */
public class KEG_Connection implements KEG_ResourceTable
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_Connection.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    public static final boolean RETRY = true;

    private static final int BUSY_RETRIES = 3;
    private static final int BUSY_WAIT_SECONDS = 5;

    private String hostName;
    private int port;
    private Socket socket;
    private KEG_UTF8Writer out;
    private KEG_UTF8Reader in;

    public KEG_Connection(String hostName, int port)
    {
        this.hostName = hostName;
        this.port = port;
    }

    /**
     * Opens the session and returns the server's status line; on BUSY, with retry,
     * waits and tries again a few times.
     */
    public String connect(boolean retry) throws IOException
    {
        for (int tries = 0; ; tries++) {
            close();
            socket = new Socket(hostName, port);
            in = new KEG_UTF8Reader(socket.getInputStream());
            out = new KEG_UTF8Writer(socket.getOutputStream());
            String status = in.readLine();
            status = (status == null) ? "" : status.trim();
            if (status.equals("STOP")) {
                KEG_Message.putLog("MSG_GCN001");
            } else if (status.equals("BUSY") && retry && tries < BUSY_RETRIES) {
                KEG_Message.putLog("MSG_GCN002");
                KEG_Message.putLog("MSG_GCN004", String.valueOf(BUSY_WAIT_SECONDS));
                try {
                    Thread.sleep(BUSY_WAIT_SECONDS * 1000L);
                } catch (InterruptedException e) {
                    KEG_Message.putLog("MSG_GCN005");
                }
                continue;
            }
            return status;
        }
    }

    public void send(String line) throws IOException
    {
        out.println(line);
    }

    /**
     * Ends the sending side and returns the server's reply line; no reply is no ack.
     */
    public String ack() throws IOException
    {
        out.flush();
        socket.shutdownOutput();
        String reply = in.readLine();
        if (reply == null) throw new IOException("no reply from " + hostName + ":" + port);
        return reply.trim();
    }

    public void close()
    {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                KEG_Message.putLog("MSG_GCN003", e.toString());
            }
            socket = null;
        }
    }

    public String getHostName()
    {
        return hostName;
    }

    public String getPortString()
    {
        return String.valueOf(port);
    }
}// end of class KEG_Connection
