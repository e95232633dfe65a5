/*
 * Runs the client in batch modes against stub Manager Servers and checks what they receive and
 * log. The -send test runs two client folders, one whose candle.set send times are Never. It
 * expects summary and detail sessions only from the first, a CLIENTDELINFO session from both, and
 * both clients ending by themselves after at least a minute. The -monitor test expects the heap
 * monitor lines at a one-second interval, and a NickName of x replaced in the summary by the
 * hardware address.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallanix.art.common.KEG_Date;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

/** -send sends at once and ends, -monitor logs heap and threads, NickName becomes the hardware address. */
class BatchModeTest {

  /**
   * The second field is ten minutes before now in epoch seconds; for example, 1700000600 gives
   * 1700000000.
   */
  static String record(String app) {
    return "5.0^" + (System.currentTimeMillis() / 1000 - 600) + "^" + app + "^Name " + app
        + "^12^0^1.5^0^0^Title^http://a^host^net^10.0.0.1^GMT^0^2026-12-10^10:00:00^0.5^1.0^res";
  }

  /**
   * Empty sessions are skipped so get(0) is only called on a session that has a first line.
   */
  static long count(ClientRun server, String prefix) {
    return server.sessions().stream().filter(s -> !s.isEmpty() && s.get(0).startsWith(prefix)).count();
  }

  /**
   * Polls until the stub accepts a connection: i runs from 0, so 152 failed tries at 200 ms, about
   * 30 s, pass before the last IOException is rethrown.
   */
  static void up(int port) throws Exception {
    for (int i = 0; ; i++) {
      try (Socket s = new Socket("127.0.0.1", port)) {
        return;
      } catch (IOException e) {
        if (i > 150) throw e;
        Thread.sleep(200);
      }
    }
  }

  @Test
  void sendModeSendsAtOnceThenEnds() throws Exception {
    int port = ClientRun.freePort(), port2 = ClientRun.freePort();
    try (ClientRun client = ClientRun.folder(port); ClientRun never = ClientRun.folder(port2);
         ClientRun server = new ClientRun(client.dir).stub("ManagerServer", "" + port);
         ClientRun server2 = new ClientRun(never.dir).stub("ManagerServer", "" + port2)) {
      String file = KEG_Date.getNowFileName("log");
      client.data(file, record("APP1"));
      never.data(file, record("APP1")).set("candle.set", "Time", "Never").set("candle.set", "DetailSendTime", "Never");
      up(port);
      up(port2);
      long start = System.currentTimeMillis();
      client.client("-silent", "-send");
      never.client("-silent", "-send");
      String[] sum = server.awaitSession("TRANS_AVERAGE", 1, 30).get(1).split("\\^");
      assertEquals("APP1", sum[4]);
      assertEquals(sum[0], sum[1], "without NickName the host name heads the records");
      assertTrue(String.join("\n", server.awaitSession("CLIENTDATA", 1, 30)).contains("^APP1^"), server.out());
      assertTrue(client.awaitEnd(90) && never.awaitEnd(30), "the clients end by themselves");
      // Sending at once does not end the client at once: both runs together must take at least 60
      // s.
      assertTrue(System.currentTimeMillis() - start >= 60000);
      List<String> del = server.awaitSession("CLIENTDELINFO", 1, 10);
      assertTrue(del.get(0).contains("^-send^"), del.toString());
      assertTrue(client.log().contains("KEGCCL034") && client.log().contains("KEGCCL030"), client.log());
      server2.awaitSession("CLIENTDELINFO", 1, 10);
      // With both send times Never, server2 sees the delete-info session but no summary or detail
      // session.
      assertEquals(0, count(server2, "TRANS_AVERAGE") + count(server2, "CLIENTDATA"), server2.out());
    }
  }

  @Test
  void monitorLogsAndNickNameIsHardwareAddress() throws Exception {
    int port = ClientRun.freePort();
    try (ClientRun client = ClientRun.folder(port);
         ClientRun server = new ClientRun(client.dir).stub("ManagerServer", "" + port)) {
      client.data(KEG_Date.getNowFileName("log"), record("APP1")).set("keg.properties", "NickName", "x")
          .set("candle.set", "Time", "Send at Startup");
      up(port);
      client.client("-silent", "-monitor", "-Dkeg.MonitorInterval=1");
      String log = client.awaitLog("KEGGMN006 Heap monitor iteration interval: 1s", 2, 30);
      assertTrue(log.contains("KEGGMN002 Total Memory=") && log.contains("KEGGMN004 Thread[") && log.contains(": KEG_Monitor"), log);
      String[] rec = server.awaitSession("TRANS_AVERAGE", 1, 30).get(1).split("\\^");
      // Finds the address as KEGC_NetInfo.getPhysicalAddress does, taking the loopback first and
      // then the first interface that has one; with none, field 1 must equal the host name in
      // field 0.
      byte[] mac = NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1")).getHardwareAddress();
      for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) if (mac == null) mac = n.getHardwareAddress();
      String want = rec[0];
      if (mac != null) {
        StringBuilder b = new StringBuilder();
        for (byte x : mac) b.append(b.length() == 0 ? "" : "-").append(String.format("%02X", x));
        want = b.toString();
      }
      assertEquals(want, rec[1], server.out());
    }
  }
}
