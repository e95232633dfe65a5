import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.rallanix.art.common.KEG_Date;

import jakarta.mail.internet.MimeMessage;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Detail data: the records not yet sent go to the Manager Server (or by mail), once. */
class DetailTest {

  /**
   * The current time in whole seconds with three zeros appended, so 123 seconds gives 123000; it
   * is fixed for all records of a run.
   */
  static final String T = System.currentTimeMillis() / 1000 + "000";

  static String det(String app) {
    return "V1^" + T + "^" + app + "^App^1^0^1.5^0^0^Title^http://x^h^n^1.2.3.4^GMT^0^d^t^0.1^0.2^r";
  }

  /** The record as sent: the times in milliseconds. */
  static String sent(String app) {
    // The client sends the seconds fields as milliseconds: 1.5 becomes 1500, and 0.1 and 0.2
    // become 100 and 200; the rest of the record is unchanged.
    return det(app).replace("^1.5^", "^1500^").replace("^0.1^0.2^", "^100^200^");
  }

  static String file(String ext) {
    return KEG_Date.getNowFileName(ext);
  }

  @Test
  void sendsNewRecordsOnceThenNothing() throws Exception {
    int port = ClientRun.freePort();
    // A ROM line of 23 fields and a full VLD line; the test expects both ROM lines, including the
    // one with an extra field, but only the full VLD line.
    String rom = "ROM^1^2^3^4^5^6^7^8^9^10^11^12^13^14^15^16^17^18^19^20^21^22";
    String vld = "YV101^" + T + "^a^A^1^0^1.5^0^0^Ti^U^h^n^a^GMT^0^d^t^0.1^0.2^p^u^c^1^2^pl^cpu^id^v^3^4^5^ref^srv^lt";
    try (ClientRun client = ClientRun.folder(port);
         ClientRun server = new ClientRun(client.dir).stub("ManagerServer", "" + port)) {
      // Besides the log file, a rom file, a vld file and a .gen file registered through gen.set
      // are filled. The short V1 and YV101 lines must be dropped, and the record with an empty
      // title must be kept. LocationX and LocationY place the window for the robot below.
      client.set("candle.set", "DetailSendTime", "Send at Startup").set("candle.set", "LocationX", "0")
          .set("candle.set", "LocationY", "0").set("tracker.properties", "gen.set", "gen,DETAIL")
          .data(file("log"), det("a1"), "V1^short", det("a2"), det("a3").replace("^Title^", "^^")).data(file("rom"), rom, rom + "^x")
          .data(file("vld"), "YV101^short", vld).data(file("gen"), "g1", "g2");
      client.client("-admin");
      List<String> s = server.awaitSession("CLIENTDATA", 1, 30);
      // Detail and VLD records are preceded by a header of two non-empty ^-terminated fields; the
      // header is taken from the first detail line and reused in the expected list.
      String h = s.get(2).substring(0, s.get(2).indexOf("V1^"));
      assertTrue(h.matches("[^^]+\\^[^^]+\\^"), h);
      // Order within the session: the accept port in the first line, then the DETAIL records, the
      // ROMA lines, the VLD records, an empty VLO group, and finally GENERIC with the file name
      // and its lines.
      assertEquals(Arrays.asList("CLIENTDATA:" + client.props("candle.set").getProperty("AcceptRequestPort"),
          "DETAIL", h + sent("a1"), h + sent("a2"), h + sent("a3").replace("^Title^", "^^"), "ROMA", rom, rom + "^x", "VLD", h + vld, "VLO",
          "GENERIC " + file("gen"), "g1", "g2"), s);
      // Eight records were sent: three detail, two ROM, one VLD and two generic. KEGCDS008 appears
      // twice, which is why split gives three parts.
      String log = client.awaitLog("KEGCDS007 Data sent successfully. 8 detail");
      assertEquals(3, log.split("KEGCDS008").length, log);
      Robot robot = new Robot();
      robot.setAutoDelay(100);
      robot.mouseMove(300, 200);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      robot.keyPress(KeyEvent.VK_CONTROL);
      robot.keyPress(KeyEvent.VK_D);
      robot.keyRelease(KeyEvent.VK_D);
      robot.keyRelease(KeyEvent.VK_CONTROL);
      client.awaitLog("KEGCCA003 No detail data to send.");
      assertEquals(1, server.sessions().stream().filter(x -> x.get(0).startsWith("CLIENTDATA")).count());
    }
  }

  @Test
  void sendsAGenericTrackersNewRecordsAgainWithoutWaitingOnTheLock() throws Exception {
    int port = ClientRun.freePort();
    try (ClientRun client = ClientRun.folder(port);
         ClientRun server = new ClientRun(client.dir).stub("ManagerServer", "" + port);
         ClientRun cc = new ClientRun(client.dir)) {
      // Three generic lines are sent at startup; after the success message, three more are
      // appended and SEND DATA is requested.
      client.set("candle.set", "DetailSendTime", "Send at Startup").set("tracker.properties", "gen.set", "gen,DETAIL")
          .data(file("gen"), "g1", "g2", "g3").client("-silent");
      List<String> s = server.awaitSession("CLIENTDATA", 1, 30);
      assertEquals(Arrays.asList("GENERIC " + file("gen"), "g1", "g2", "g3"), s.subList(s.size() - 4, s.size()));
      client.awaitLog("KEGCDS007");
      client.data(file("gen"), "g4", "g5", "g6");
      cc.stub("CentralControl", "127.0.0.1", client.props("candle.set").getProperty("AcceptRequestPort"), "SEND DATA");
      // The second session ends with only g4 to g6, so the tracker resumed after g3; msg.log must
      // also hold no KEGGMX003.
      s = server.awaitSession("CLIENTDATA", 2, 30);
      assertEquals(Arrays.asList("GENERIC " + file("gen"), "g4", "g5", "g6"), s.subList(s.size() - 4, s.size()));
      assertFalse(client.log().contains("KEGGMX003"), client.log());
    }
  }

  @Test
  void keepsPositionsUntilTheServerAcks() throws Exception {
    int port = ClientRun.freePort(), port1 = ClientRun.freePort();
    List<String> seen = new ArrayList<>();
    String[] status = {"GO"};
    ServerSocket peer = new ServerSocket(port);
    // The peer writes its status line first. On GO it keeps the first line the client sends and
    // reads to the end without ever answering; on STOP it reads nothing and notes STOP.
    Thread t = new Thread(() -> {
      try {
        while (true) try (Socket c = peer.accept()) {
          OutputStream out = c.getOutputStream();
          out.write((status[0] + "\n").getBytes());
          BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
          String first = status[0].equals("GO") ? in.readLine() : "STOP";
          while (status[0].equals("GO") && in.readLine() != null) ;
          synchronized (seen) { seen.add(first); }
        }
      } catch (Exception e) {
        // closed
      }
    });
    t.setDaemon(true);
    t.start();
    try (ClientRun client = ClientRun.folder(port);
         ClientRun server = new ClientRun(client.dir).stub("ManagerServer", "" + port1);
         ClientRun cc = new ClientRun(client.dir)) {
      client.set("candle.set", "ServerAddress1", "127.0.0.1").set("candle.set", "ServerPort1", "" + port1)
          .set("tracker.properties", "gen.set", "gen,DETAIL").data(file("gen"), "g1")
          .data(file("log"), det("a1"), det("a2")).client("-silent");
      String accept = client.props("candle.set").getProperty("AcceptRequestPort");
      // The first connection carries CLIENTINFO. The SEND DATA after it reaches the peer as
      // CLIENTDATA, and since no answer comes, the client logs that its trackers were retained.
      awaitSeen(seen, "CLIENTINFO");
      cc.stub("CentralControl", "127.0.0.1", accept, "SEND DATA");
      awaitSeen(seen, "CLIENTDATA");
      client.awaitLog("KEGCDS020 Current trackers retained");
      status[0] = "STOP";
      cc.stub("CentralControl", "127.0.0.1", accept, "SEND DATA");
      awaitSeen(seen, "STOP");
      Thread.sleep(1000);
      peer.close();
      cc.stub("CentralControl", "127.0.0.1", accept, "SEND DATA");
      List<String> s = server.awaitSession("CLIENTDATA", 1, 30);
      assertEquals(Arrays.asList("DETAIL", sent("a1"), sent("a2")),
          Arrays.asList(s.get(1), s.get(2).substring(s.get(2).indexOf("V1^")), s.get(3).substring(s.get(3).indexOf("V1^"))));
      assertEquals(Arrays.asList("GENERIC " + file("gen"), "g1"), s.subList(s.size() - 2, s.size()));
      client.awaitLog("KEGCDS007 Data sent successfully. 3 detail");
    } finally {
      peer.close();
    }
  }

  @Test
  void mailsTheRecordsAgainThatTheMailServerRejected() throws Exception {
    // The SMTP thread reads reject[0] at each message end, so flipping it switches the next
    // replies from 554 to 250.
    boolean[] reject = {true};
    List<List<String>> mails = new ArrayList<>();
    try (ServerSocket smtp = new ServerSocket(0); ClientRun client = ClientRun.folder(ClientRun.freePort());
         ClientRun cc = new ClientRun(client.dir)) {
      ClientRun.smtp(smtp, reject, mails);
      // Socket sending is off and mail is on, pointed at the local peer with a local account and
      // unencrypted data.
      client.set("candle.set", "DetailSendTime", "Send at Startup").set("candle.set", "ViaSocket", "No")
          .set("candle.set", "ViaMail", "Yes").set("candle.set", "MailPort", "" + smtp.getLocalPort())
          .set("candle.set", "MailAccount", "data@localhost").set("candle.set", "MailEncryptedData", "No")
          .data(file("log"), det("a1"), det("a2")).client("-silent");
      // The first detail mail was refused with 554 while holding both records; after SEND DATA,
      // the mail answered 250 holds them again, in order.
      assertEquals(2, detailMail(mails, "554").size());
      reject[0] = false;
      cc.stub("CentralControl", "127.0.0.1", client.props("candle.set").getProperty("AcceptRequestPort"), "SEND DATA");
      assertEquals(Arrays.asList(sent("a1"), sent("a2")), detailMail(mails, "250"));
    }
  }

  /** The records of the first detail mail answered with the code. */
  static List<String> detailMail(List<List<String>> mails, String code) throws InterruptedException {
    // The sleep sits in the loop's update clause, so each of up to 150 passes, about 30 s, scans
    // all mails under their lock before pausing.
    for (int i = 0; i < 150; i++, Thread.sleep(200))
      synchronized (mails) {
        for (List<String> m : mails)
          if (m.get(0).equals(code) && m.contains("DETAIL")) {
            List<String> records = new ArrayList<>();
            for (String l : m) if (l.startsWith("ETEDATA:")) records.add(l.substring(l.indexOf("V1^")));
            return records;
          }
      }
    throw new AssertionError("no detail mail answered " + code + ": " + mails);
  }

  static void awaitSeen(List<String> seen, String text) throws InterruptedException {
    // Checks the peer's first lines every 200 ms for about 30 s at most.
    for (int i = 0; i < 150; i++) {
      synchronized (seen) { if (seen.stream().anyMatch(x -> x.contains(text))) return; }
      Thread.sleep(200);
    }
    throw new AssertionError("not seen " + text + " in " + seen);
  }

  @Test
  void mailsAtMostMailSizeRecordsEach() throws Exception {
    // A GreenMail SMTP server on a free local port stands in for the mail server.
    GreenMail mail = new GreenMail(new ServerSetup(ClientRun.freePort(), "127.0.0.1", "smtp"));
    mail.start();
    try (ClientRun client = ClientRun.folder(ClientRun.freePort())) {
      // With MailSize 2, three records need at least two mails.
      client.set("candle.set", "DetailSendTime", "Send at Startup").set("candle.set", "ViaSocket", "No")
          .set("candle.set", "ViaMail", "Yes").set("candle.set", "MailPort", "" + mail.getSmtp().getPort())
          .set("candle.set", "MailAccount", "data@localhost").set("candle.set", "MailEncryptedData", "No")
          .set("candle.set", "MailSize", "2").data(file("log"), det("a1"), det("a2"), det("a3")).client("-silent");
      List<String> records = new ArrayList<>();
      // Each pass rebuilds the list from every mail received so far, for up to 200 passes of 200
      // ms, and stops once three records are in; any mail holding more than two records fails at
      // once.
      for (int i = 0; i < 200 && records.size() < 3; i++, Thread.sleep(200)) {
        records.clear();
        for (MimeMessage m : mail.getReceivedMessages()) {
          List<String> data = new ArrayList<>();
          for (String line : GreenMailUtil.getBody(m).split("\r?\n"))
            if (line.startsWith("ETEDATA:")) data.add(line.substring(line.indexOf("V1^")));
          assertTrue(data.size() <= 2, data.toString());
          records.addAll(data);
        }
      }
      // The records across the mails arrive in the order written.
      assertEquals(Arrays.asList(sent("a1"), sent("a2"), sent("a3")), records);
    } finally {
      mail.stop();
    }
  }
}
