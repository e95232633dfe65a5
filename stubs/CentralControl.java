// Stand-in for Central Control, the remote-control peer of the ETEWatch Manager Client.
// A plain test stand-in, written from what the Manager Client reads and writes on its accept port
// (KEGC_AcceptRequestHelper) and what it asks of Central Control (REMOTECHECK, KEGC_Client.CheckRemoteControlLock).
//
// Usage: java stubs/CentralControl.java <host> <port> <command line>
//          sends the command line ("\n"-terminated, UTF-8) to the client's accept port; for RECEIVE PROFILE and
//          RECEIVE FILTER then sends the lines of standard input; half-closes output and prints the reply.
//          Replies to QUERYSETTINGS... and KEE_CURRENTSETTINGS... are a ZIP stream: each entry's name and content
//          are printed; other replies are printed line by line.
//        java stubs/CentralControl.java --listen <port>
//          answers each REMOTECHECK line with #OK (the client's lock check calls back on the peer port
//          named in commands such as QUERYSETTINGS^<peer port>).
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

public class CentralControl {
    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("--listen")) {
            listen(Integer.parseInt(args[1]));
        } else if (args.length == 3) {
            command(args[0], Integer.parseInt(args[1]), args[2]);
        } else {
            System.err.println("Usage: java stubs/CentralControl.java <host> <port> <command line>");
            System.err.println("       java stubs/CentralControl.java --listen <port>");
            System.exit(2);
        }
    }

    static void command(String host, int port, String command) throws IOException {
        try (Socket s = new Socket(host, port)) {
            s.setSoTimeout(60000); // the client leaves the socket open on some errors; don't hang forever
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            out.write((command + "\n").getBytes(StandardCharsets.UTF_8));
            if (command.equals("RECEIVE PROFILE") || command.equals("RECEIVE FILTER")) {
                // The client reads these lines until end of stream; every line needs its "\n"
                // (KEG_UTF8Reader drops an unterminated last line).
                BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                String line;
                while ((line = stdin.readLine()) != null) out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
            out.flush();
            s.shutdownOutput();

            // The client writes its replies with PrintWriter, i.e. in the platform charset.
            InputStream in = s.getInputStream();
            if (command.startsWith("QUERYSETTINGS") || command.startsWith("KEE_CURRENTSETTINGS")) {
                ZipInputStream zip = new ZipInputStream(in);
                ZipEntry e;
                while ((e = zip.getNextEntry()) != null) {
                    System.out.println("ENTRY " + e.getName());
                    System.out.print(new String(zip.readAllBytes(), Charset.defaultCharset()));
                    System.out.println("END ENTRY");
                }
            } else {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset()));
                String line;
                while ((line = r.readLine()) != null) System.out.println(line);
            }
            System.out.flush();
        }
    }

    static void listen(int port) throws IOException {
        ServerSocket server = new ServerSocket(port);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> {
                try (s) {
                    // The client writes "REMOTECHECK" with println and waits for one reply line without closing its output.
                    BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), Charset.defaultCharset()));
                    String line = r.readLine();
                    String peer = s.getInetAddress().getHostAddress() + ":" + s.getPort();
                    synchronized (System.out) {
                        System.out.println(("REMOTECHECK".equals(line) ? "REMOTECHECK" : "UNKNOWN " + line) + " from " + peer);
                        System.out.flush();
                    }
                    if ("REMOTECHECK".equals(line)) {
                        OutputStream out = s.getOutputStream();
                        out.write("#OK\n".getBytes(Charset.defaultCharset()));
                        out.flush();
                    }
                } catch (IOException e) {
                    System.err.println("connection error: " + e);
                }
            }).start();
        }
    }
}
