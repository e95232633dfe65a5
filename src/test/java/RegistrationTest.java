/*
 * Tests the client's exchanges with Manager Server processes that ClientRun starts on chosen
 * ports; each records the lines of each session it receives. up waits until those ports accept
 * connections before the client starts, and send puts one line to the client's accept port and
 * returns the first reply line. The assertions compare whole session lines, the client's log and
 * the files in its folder.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallanix.art.common.KEG_WaitNotify;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Registration with the Manager Server, heartbeat and exit notice (KEGC_HeartBeat, KEGC_ClientInfo, KEGC_ClientTermInfo). */
class RegistrationTest {

  /** The heartbeat's sleep: a Notify wakes one sleep, and the next sleep waits its time again. */
  @Test
  void aNotifyEndsOneSleepOnly() throws Exception {
    KEG_WaitNotify w = new KEG_WaitNotify();
    // The first sleep runs on its own thread and is woken after 300 ms; the join waits at most 5
    // s.
    Thread sleeper = new Thread(() -> w.GoToSleep(0));
    sleeper.start();
    Thread.sleep(300);
    w.Notify();
    sleeper.join(5000);
    long start = System.currentTimeMillis();
    w.GoToSleep(500);
    // The second sleep runs on the test thread and must last close to its 500 ms, so the earlier
    // Notify is not carried over.
    assertTrue(System.currentTimeMillis() - start >= 450, "the second sleep waited");
  }

  @Test
  void registersBeatsAndSaysGoodbye() throws Exception {
    int port = ClientRun.freePort();
    try (ClientRun client = ClientRun.folder(port); ClientRun server = new ClientRun(client.dir).stub("ManagerServer", "" + port)) {
      // list is the server list as sent in CLIENTINFO: address, '%', port, '%' for each server.
      String acc = client.props("candle.set").getProperty("AcceptRequestPort"), list = "127.0.0.1%" + port + "%";
      up(port);
      client.client("-silent", "-Dquick=1");
      // The first session must hold exactly CLIENTINFO, then CLIENTSETTINGS naming the server's
      // port.
      List<String> s = server.awaitSession("CLIENTINFO", 1, 30);
      assertEquals("CLIENTINFO^" + acc + "^3.5.1^351^NULL^NULL^NULL^-client^" + list, s.get(0));
      assertTrue(s.get(1).startsWith("CLIENTSETTINGS^" + acc + "^") && s.get(1).contains(":ServerPort0=" + port + ":"), s.get(1));
      assertEquals(2, s.size(), "no collector known, no COLLECTORINFO");
      // Waits up to 75 s for a heartbeat that carries the accept port.
      server.awaitSession("HEARTBEAT:" + acc, 1, 75);
      assertEquals("#OK", send(acc, "STOP"));
      // After STOP the client reports its exit with the same fields as CLIENTINFO.
      assertEquals("CLIENTDELINFO^" + acc + "^3.5.1^351^NULL^NULL^NULL^-client^" + list, server.awaitSession("CLIENTDELINFO", 1, 30).get(0));
      assertTrue(client.awaitEnd(30), "the client ends");
    }
  }

  @Test
  void pushBusyStopMoveAndDeletedServer() throws Exception {
    // p[0] is server 0 from the folder and answers busy; p[1] answers stop; p[2] pushes a new Time
    // and empties server 3; p[3] is server 3.
    int[] p = {ClientRun.freePort(), ClientRun.freePort(), ClientRun.freePort(), ClientRun.freePort()};
    try (ClientRun client = ClientRun.folder(p[0]);
        ClientRun busy = new ClientRun(client.dir).stub("ManagerServer", "" + p[0], "--busy");
        ClientRun stop = new ClientRun(client.dir).stub("ManagerServer", "" + p[1], "--stop");
        ClientRun push = new ClientRun(client.dir).stub("ManagerServer", "" + p[2], "--push", "Time=1%3A00%20AM:ServerAddress3=:ServerPort3=");
        ClientRun gone = new ClientRun(client.dir).stub("ManagerServer", "" + p[3])) {
      for (int i = 1; i < 4; i++) client.set("candle.set", "ServerAddress" + i, "127.0.0.1").set("candle.set", "ServerPort" + i, "" + p[i]);
      String acc = client.props("candle.set").getProperty("AcceptRequestPort");
      // Expected order of the first three servers in CLIENTINFO: p[2], then p[1], then p[0].
      String list = "127.0.0.1%" + p[2] + "%127.0.0.1%" + p[1] + "%127.0.0.1%" + p[0] + "%";
      up(p);
      client.client("-silent");
      // The first CLIENTINFO at the pushing server still lists server 3 after the others.
      assertTrue(push.awaitSession("CLIENTINFO", 1, 30).get(0).endsWith("^" + list + "127.0.0.1%" + p[3] + "%"), push.out());
      assertTrue(client.log().contains("KEGCHB002"), "STOP passed over");
      Thread.sleep(1000);
      assertEquals("NO", send(acc, "KEE_STATUS^4444^x"));
      // Server 3, emptied by the push, is asked to delete the entry for 4444.
      assertEquals("CLIENTDELETEENTRY^" + acc + "^4444", gone.awaitSession("CLIENTDELETEENTRY", 1, 30).get(0));
      push.awaitSession("CLIENTDELSETTINGS^" + acc, 1, 30);
      Thread.sleep(1000); // the heartbeat clears its change flag just after the session ends
      assertEquals("NO", send(acc, "KEE_STATUS^4444^x"));
      // The second round has server 3 gone from the list, the pushed Time among the settings, and
      // a COLLECTORINFO for 4444.
      List<String> s = push.awaitSession("CLIENTINFO", 2, 30);
      assertTrue(s.get(0).endsWith("^" + list), s.get(0));
      assertTrue(Arrays.asList(s.get(1).split("[:^]")).contains("Time=1%3A00%20AM"), s.get(1));
      assertTrue(s.get(2).startsWith("COLLECTORINFO^" + acc + "^") && s.get(2).endsWith("^4444^x^" + list), s.get(2));
    }
  }

  @Test
  void serverNamedAnewIsNotAskedToDeleteThisClient() throws Exception {
    int port = ClientRun.freePort();
    // The push renames server 0 to localhost on the same port.
    try (ClientRun client = ClientRun.folder(port); ClientRun server = new ClientRun(client.dir).stub("ManagerServer", "" + port, "--push", "ServerAddress0=localhost")) {
      String acc = client.props("candle.set").getProperty("AcceptRequestPort");
      up(port);
      client.client("-silent");
      server.awaitSession("CLIENTINFO", 1, 30);
      Thread.sleep(1000); // the heartbeat clears its change flag just after the session ends
      assertEquals("NO", send(acc, "KEE_STATUS^4444^x"));
      server.awaitSession("CLIENTDELSETTINGS^" + acc, 1, 30);
      // A renamed server must get no CLIENTDELETEENTRY, and no deleteserver.lst may be written.
      assertTrue(server.sessions().stream().noneMatch(s -> !s.isEmpty() && s.get(0).startsWith("CLIENTDELETEENTRY")), server.out());
      assertFalse(client.file("deleteserver.lst").exists());
    }
  }

  @Test
  void saysSoWhenTheMailServerRejectsTheProfile() throws Exception {
    List<List<String>> mails = new ArrayList<>();
    try (ServerSocket smtp = new ServerSocket(0); ClientRun client = ClientRun.folder(ClientRun.freePort())) {
      // The mail server runs on a free local port, and the mails it receives collect in mails.
      ClientRun.smtp(smtp, new boolean[] {true}, mails);
      client.set("candle.set", "ViaSocket", "No").set("candle.set", "ViaMail", "Yes")
          .set("candle.set", "MailPort", "" + smtp.getLocalPort()).set("candle.set", "MailAccount", "data@localhost")
          .client("-silent");
      // A 554 reply must be logged as KEGCHB014, with no KEGCHB009.
      String log = client.awaitLog("KEGCHB014 Error: java.io.IOException: mail server replied 554");
      assertFalse(log.contains("KEGCHB009"), log);
      // The list is read while holding its lock.
      synchronized (mails) { assertTrue(mails.toString().contains("ETEPROFILE"), mails.toString()); }
    }
  }

  private static void up(int... ports) throws InterruptedException {
    for (int port : ports) {
      for (int i = 0; ; i++) {
        // Retries every 100 ms and gives up on the 152nd failed connection, after about 15 s.
        try (Socket s = new Socket("127.0.0.1", port)) { break; } catch (java.io.IOException e) { if (i > 150) throw new AssertionError("no stand-in at " + port); }
        Thread.sleep(100);
      }
    }
  }

  private static String send(String port, String line) throws Exception {
    try (Socket s = new Socket("127.0.0.1", Integer.parseInt(port))) {
      OutputStream out = s.getOutputStream();
      out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
      out.flush();
      // Returns the first reply line, or null if the client closes without one.
      return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
    }
  }
}
