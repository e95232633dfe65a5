// Stand-in for the ETEWatch Manager Server (and, with --collector, for the collector's CHECKCOLLECTOR port).
// A plain test stand-in, written from what the Manager Client sends and expects; the real server is not available here.
//
// Usage: java stubs/ManagerServer.java <port> [--busy|--stop] [--push key=value:key=value...] [--collector <port>]
//
// Manager port, per connection: send the status line GO (or BUSY/STOP, then close); read the client's lines
// (<EBA>...</EBA> wrapper stripped) until end of stream; print them as one SESSION block; reply #OK, or
// YES:<push> when --push was given and the first line starts with CLIENTINFO; close.
// Collector port, per connection: read one line; CHECKCOLLECTOR is answered with #OK.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class ManagerServer {
    static String status = "GO";
    static String push = null;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: java stubs/ManagerServer.java <port> [--busy|--stop] [--push key=value:key=value...] [--collector <port>]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        int collectorPort = -1;
        for (int i = 1; i < args.length; i++) {
            switch (args[i]) {
                case "--busy": status = "BUSY"; break;
                case "--stop": status = "STOP"; break;
                case "--push": push = args[++i]; break;
                case "--collector": collectorPort = Integer.parseInt(args[++i]); break;
                default: System.err.println("Unknown argument: " + args[i]); System.exit(2);
            }
        }
        if (collectorPort > 0) {
            ServerSocket collector = new ServerSocket(collectorPort);
            Thread t = new Thread(() -> acceptLoop(collector, ManagerServer::collector));
            t.start();
        }
        acceptLoop(new ServerSocket(port), ManagerServer::session);
    }

    interface Handler { void handle(Socket s) throws IOException; }

    static void acceptLoop(ServerSocket server, Handler h) {
        while (true) {
            try {
                Socket s = server.accept();
                new Thread(() -> {
                    try (s) { h.handle(s); } catch (IOException e) { System.err.println("connection error: " + e); }
                }).start();
            } catch (IOException e) {
                System.err.println("accept error: " + e);
                return;
            }
        }
    }

    static String peer(Socket s) {
        return s.getInetAddress().getHostAddress() + ":" + s.getPort();
    }

    static void writeLine(Socket s, String line) throws IOException {
        OutputStream out = s.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Reads one '\n'-terminated line (trailing \r stripped); null at end of stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') buf.write(b);
        if (b == -1 && buf.size() == 0) return null;
        String line = buf.toString(StandardCharsets.UTF_8);
        if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
        return line;
    }

    static void session(Socket s) throws IOException {
        writeLine(s, status);
        if (!status.equals("GO")) return;
        InputStream in = new BufferedInputStream(s.getInputStream());
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = readLine(in)) != null) {
            if (line.startsWith("<EBA>") && line.endsWith("</EBA>") && line.length() >= 11)
                line = line.substring(5, line.length() - 6);
            lines.add(line);
        }
        String first = lines.isEmpty() ? "" : lines.get(0);
        StringBuilder block = new StringBuilder("SESSION from " + peer(s) + " first=" + first + "\n");
        for (String l : lines) block.append("  ").append(l).append("\n");
        block.append("END SESSION\n");
        synchronized (System.out) {
            System.out.print(block);
            System.out.flush();
        }
        boolean pushIt = push != null && first.startsWith("CLIENTINFO");
        writeLine(s, pushIt ? "YES:" + push : "#OK");
    }

    static void collector(Socket s) throws IOException {
        String line = readLine(new BufferedInputStream(s.getInputStream()));
        synchronized (System.out) {
            System.out.println("COLLECTOR " + line + " from " + peer(s));
            System.out.flush();
        }
        if ("CHECKCOLLECTOR".equals(line)) writeLine(s, "#OK");
    }
}
