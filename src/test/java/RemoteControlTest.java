/*
 * Tests the client's accept port, either directly through send or through a Central Control
 * process that cc runs and waits for. started launches a silent client and returns once KEGCCL005
 * is in its log, so the port is open. settingsLines reads an encrypted settings file after its
 * first two lines. The assertions check replies, the client's log and candle.set.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallanix.art.common.KEG_UTF8Reader;
import com.rallanix.art.encryption.DecryptStream;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;
import org.junit.jupiter.api.Test;

/** Remote control through the accept port, with Central Control as the peer. */
class RemoteControlTest {

  /** Sends one command (and lines) to the accept port; returns the reply, unzipped when a ZIP stream. */
  static String send(String host, String port, String command, String... lines) throws Exception {
    try (Socket s = new Socket(host, Integer.parseInt(port))) {
      // A read timeout of 30 s keeps a reply that never comes from hanging the test.
      s.setSoTimeout(30000);
      OutputStream out = s.getOutputStream();
      out.write((command + "\n" + (lines.length > 0 ? String.join("\n", lines) + "\n" : "")).getBytes(StandardCharsets.UTF_8));
      // Closing the output marks the end of the request; the reply is read until the client closes
      // its side.
      s.shutdownOutput();
      byte[] reply = s.getInputStream().readAllBytes();
      // A reply starting with "PK" is read as a ZIP, and only its first entry is returned.
      if (reply.length > 1 && reply[0] == 'P' && reply[1] == 'K') {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(reply));
        zip.getNextEntry();
        reply = zip.readAllBytes();
      }
      return new String(reply, StandardCharsets.UTF_8).trim();
    }
  }

  static String cc(ClientRun client, String command) throws Exception {
    // Runs Central Control with host, port and command, waits up to 60 s for it to end, and
    // returns its output.
    try (ClientRun cc = new ClientRun(client.dir).stub("CentralControl", "127.0.0.1", port(client), command)) {
      assertTrue(cc.awaitEnd(60), cc.out());
      return cc.out();
    }
  }

  static String port(ClientRun client) throws Exception {
    return client.props("candle.set").getProperty("AcceptRequestPort");
  }

  static ClientRun started(ClientRun client) throws Exception {
    client.client("-silent");
    client.awaitLog("KEGCCL005");
    return client;
  }

  static void awaitPort(int port) throws Exception {
    // Retries every 200 ms for 30 s, then rethrows the last connection error.
    for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
      try (Socket s = new Socket("127.0.0.1", port)) { return; } catch (Exception e) { if (System.currentTimeMillis() > end) throw e; }
    }
  }

  static List<String> settingsLines(ClientRun client, String file) throws Exception {
    DecryptStream in = new DecryptStream(client.file(file).getPath());
    List<String> lines = new ArrayList<>();
    // The first two lines are skipped; only the settings lines that follow are returned.
    in.readLine();
    in.readLine();
    try {
      while (true) lines.add(in.readLine());
    } catch (java.io.EOFException e) {
      in.close();
    }
    return lines;
  }

  @Test
  void readerGivesLongLinesAndALastLineWithoutLineFeed() throws Exception {
    String lng = "x".repeat(9000);
    // A 9000-character line ending in CRLF, followed by a last line with no line end.
    KEG_UTF8Reader r = new KEG_UTF8Reader(new ByteArrayInputStream((lng + "\r\nlast").getBytes(StandardCharsets.UTF_8)));
    assertEquals(lng, r.readLine());
    assertEquals("last", r.readLine());
    assertEquals(null, r.readLine());
    assertFalse(r.ready());
  }

  @Test
  void centralControlChecksSetsQueriesAndStops() throws Exception {
    int port = ClientRun.freePort();
    try (ClientRun client = ClientRun.folder(port);
        ClientRun server = new ClientRun(client.dir).stub("ManagerServer", "" + port)) {
      started(client);
      // Checks the client, sets FilterInterval under id 4711, reads it back, then stops the
      // client, which reports CLIENTDELINFO to the server.
      assertEquals("#OK", cc(client, "CHECKCLIENT"));
      assertTrue(cc(client, "CLIENTSETTINGS:4711:FilterInterval=7").startsWith("#OK^"));
      assertTrue(cc(client, "QUERYSETTINGS^4711").contains("FilterInterval=7"));
      assertEquals("#OK", cc(client, "STOP"));
      server.awaitSession("CLIENTDELINFO", 1, 30);
      assertTrue(client.awaitEnd(30), "the client ends");
    }
  }

  @Test
  void aHostThatIsNoManagerServerNeitherSetsNorStops() throws Exception {
    try (ClientRun client = started(ClientRun.folder(ClientRun.freePort()))) {
      java.net.InetAddress to = java.net.InetAddress.getByName("127.0.0.1"), from = java.net.InetAddress.getByName("127.0.0.3");
      for (String c : new String[] {"CLIENTSETTINGS:4716:LogPurgeSize=2000", "RECEIVE PROFILE", "STOP"})
        try (Socket s = new Socket(to, Integer.parseInt(port(client)), from, 0)) {
          s.getOutputStream().write((c + "\nLogPurgeSize=3000\n").getBytes(StandardCharsets.UTF_8));
          s.shutdownOutput();
          assertEquals(-1, s.getInputStream().read(), c);
        }
      assertTrue(client.awaitLog("127.0.0.3 is no Manager Server: STOP").contains("127.0.0.3 is no Manager Server: RECEIVE PROFILE"));
      assertFalse(client.awaitEnd(2), "the client keeps running");
      // Neither the settings command nor STOP took effect: LogPurgeSize keeps 1000, and the client
      // is still running after 2 s.
      assertEquals("1000", client.props("candle.set").getProperty("LogPurgeSize"));
    }
  }

  @Test
  void secondPeerIsLockedOutWhileTheHolderAnswers() throws Exception {
    int holder = ClientRun.freePort();
    try (ClientRun client = started(ClientRun.folder(ClientRun.freePort()));
        ClientRun cc = new ClientRun(client.dir).stub("CentralControl", "--listen", "" + holder)) {
      String p = port(client);
      awaitPort(holder);
      assertTrue(send("127.0.0.1", p, "CLIENTSETTINGS:" + holder + ":LogPurgeSize=2000").startsWith("#OK^"));
      // While the holder answers, a command from another id is refused with #LOCK and does not
      // change the value.
      assertTrue(send("127.0.0.1", p, "CLIENTSETTINGS:4712:LogPurgeSize=3000").startsWith("#LOCK^"));
      cc.awaitOutput(l -> l.startsWith("REMOTECHECK from"), 5);
      assertEquals("2000", client.props("candle.set").getProperty("LogPurgeSize"));
      cc.close();
      cc.awaitEnd(10);
      // Once the holder is closed, the same command succeeds.
      assertTrue(send("127.0.0.1", p, "CLIENTSETTINGS:4712:LogPurgeSize=3000").startsWith("#OK^"));
      assertEquals("3000", client.props("candle.set").getProperty("LogPurgeSize"));
    }
  }

  @Test
  void receiveFilterReplacesTheSituations() throws Exception {
    try (ClientRun client = started(ClientRun.folder(ClientRun.freePort()))) {
      String p = port(client);
      send("127.0.0.1", p, "CLIENTSETTINGS:4713:Situation=^Response%20Time%20>%205000");
      // RECEIVE FILTER sends the filter interval 9, the average interval 20, then one line per
      // situation; its reply is empty.
      assertEquals("", send("127.0.0.1", p, "RECEIVE FILTER", "9", "20", "Response Time > 7000", "Response Time < 100"));
      String q = send("127.0.0.1", p, "QUERYSETTINGS^4713");
      assertTrue(q.contains(":FilterInterval=9:") && q.contains(":AverageInterval=20:"), q);
      // The two new situations replace the old one and are joined by %5E, the encoded '^'.
      assertTrue(q.endsWith(":Situation=Response%20Time%20>%207000%5EResponse%20Time%20<%20100"), q);
    }
  }

  @Test
  void keeNewSettingsWritesTheSameLinesToBothFiles() throws Exception {
    int collector = ClientRun.freePort();
    try (ClientRun client = started(ClientRun.folder(ClientRun.freePort()));
        ClientRun server = new ClientRun(client.dir).stub("ManagerServer", "" + ClientRun.freePort(), "--collector", "" + collector)) {
      String p = port(client);
      awaitPort(collector);
      // Sent to the listening collector, the settings get #RESEND and no collector.set is written;
      // sent to a free port they get #OK, and both files hold the same lines.
      assertEquals("#RESEND", send("127.0.0.1", p, "KEE_NEWSETTINGS^4714^prof^127.0.0.1^" + collector + "^C=3"));
      assertFalse(client.file("collector.set").exists());
      assertEquals("#OK", send("127.0.0.1", p, "KEE_NEWSETTINGS^4714^prof^127.0.0.1^" + ClientRun.freePort() + "^A=1^B=2"));
      assertEquals(List.of("A=1", "B=2"), settingsLines(client, "newcollector.set"));
      assertEquals(List.of("A=1", "B=2"), settingsLines(client, "collector.set"));
    }
  }

  @Test
  void answersOnTheNewAcceptPort() throws Exception {
    try (ClientRun client = ClientRun.folder(ClientRun.freePort())) {
      // The local address is set before the start, so every command goes to 127.0.0.2.
      client.set("keg.properties", "keg.localaddr", "127.0.0.2");
      started(client);
      String p = port(client), q = "" + ClientRun.freePort();
      assertTrue(send("127.0.0.2", p, "CLIENTSETTINGS:4715:AcceptRequestPort=" + q).startsWith("#OK^"));
      // Waits until the log reports the new port before using it.
      client.awaitLog("port " + q + ".");
      assertEquals("#OK", send("127.0.0.2", q, "CHECKCLIENT"));
    }
  }
}
