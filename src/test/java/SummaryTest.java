/*
 * Runs the client against a ManagerServer and a GreenMail SMTP server and compares the average
 * lines it sends with lines built here. rec builds one raw data record with its response time in
 * seconds. avg builds the expected average line, with times in milliseconds and an interval of
 * 1800000 ms. records pulls the average lines out of the TRANS_AVERAGE sessions so whole lists can
 * be compared. The tests cover sending once at startup, plain and encrypted mail, falling back to
 * another server or to mail, and the tracker moving past old days and bad records.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.rallanix.art.common.KEG_Date;
import com.rallanix.art.encryption.Encrypt;
import jakarta.mail.internet.MimeMessage;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Summary data: averages of the data files sent to the Manager Server and by e-mail. */
class SummaryTest {

  /**
   * Three hours back, in seconds, so every record time built from it, at most T+3420, still lies
   * before now.
   */
  static final long T = System.currentTimeMillis() / 1000 - 10800;

  /**
   * The seventh field holds the response time in seconds; 0.5 and 0.25 near the end come back in
   * avg as 500 and 250, so those fields are also converted to milliseconds.
   */
  static String rec(long t, String app, String title, String resp) {
    return "3^" + t + "^" + app + "^" + app + " Suite^100^0^" + resp + "^0^0^" + title + "^http://x/" + title
        + "^h1^n1^10.0.0.1^GMT^0^12/10/2026^10:00:00^0.5^0.25^" + app;
  }

  static ClientRun startup(ClientRun client) throws Exception {
    return client.set("candle.set", "Time", "Send at Startup");
  }

  /** The records of the TRANS_AVERAGE sessions, host and nickname cut off. */
  static List<String> records(ClientRun server) {
    List<String> recs = new ArrayList<>();
    for (List<String> s : server.sessions())
      if (s.indexOf("TRANS_AVERAGE") == 0)
        for (String l : s) if (l.contains("^")) recs.add(l.substring(l.indexOf('^', l.indexOf('^') + 1) + 1));
    return recs;
  }

  static String avg(long t, String app, String figures, String title) {
    // figures are total, average, count, minimum and maximum in milliseconds; with a null title,
    // the title and URL fields are left out altogether.
    return t + "^1800000^" + app + "^" + app + " Suite^" + figures + "^" + (title == null ? "" : title + "^http://x/" + title + "^")
        + "h1^n1^10.0.0.1^GMT^0^12/10/2026^10:00:00^500^250^" + app;
  }

  @Test
  void sendsAveragesAtStartupAndNothingTwice() throws Exception {
    int port = ClientRun.freePort();
    try (ClientRun client = startup(ClientRun.folder(port)); ClientRun server = new ClientRun(client.dir)) {
      server.stub("ManagerServer", "" + port);
      // These settings put the client at the screen origin, which the fixed robot click position
      // below depends on.
      client.set("candle.set", "LocationX", "0").set("candle.set", "LocationY", "0");
      // Intervals count from T: CRM Login at T, T+60 and T+120 with 1.0, 2.0 and 4.5 s gives total
      // 7500, count 3, average 2500, min 1000 and max 4500. T+3300 is past 1800 s, so it opens the
      // interval at T+1800.
      client.data(KEG_Date.getNowFileName("log"), rec(T, "CRM", "Login", "1.0"), rec(T + 60, "CRM", "Login", "2.0"),
          rec(T + 120, "CRM", "Login", "4.5"), rec(T + 150, "CRM", "Search", "3.5"), rec(T + 180, "ERP", "Pay", "3.0"),
          rec(T + 3300, "CRM", "Login", "6.0"), rec(T + 3360, "ERP", "Pay", "2.0"), rec(T + 3420, "ERP", "Pay", "4.0"));
      client.client("-admin");
      server.awaitSession("TRANS_AVERAGE", 1, 30);
      // Transaction lines come first, then per-application lines. CRM at T joins Login and Search:
      // 7500+3500 gives 11000 over four records, an average of 2750.
      assertEquals(List.of(avg(T, "CRM", "7500^2500^3^1000^4500", "Login"), avg(T, "CRM", "3500^3500^1^3500^3500", "Search"),
          avg(T, "ERP", "3000^3000^1^3000^3000", "Pay"), avg(T + 1800, "CRM", "6000^6000^1^6000^6000", "Login"),
          avg(T + 1800, "ERP", "6000^3000^2^2000^4000", "Pay"), avg(T, "CRM", "11000^2750^4^1000^4500", null),
          avg(T, "ERP", "3000^3000^1^3000^3000", null), avg(T + 1800, "CRM", "6000^6000^1^6000^6000", null),
          avg(T + 1800, "ERP", "6000^3000^2^2000^4000", null)), records(server));
      client.awaitLog("KEGCSN007 Data sent successfully. 9 summary");
      Robot robot = new Robot();
      // Each click must end in the no-summary-data log line, and the count of nine afterwards
      // shows that no record went out a second time.
      for (int i = 1; i <= 2; i++) {
        Thread.sleep(1000);
        robot.mouseMove(16, 42);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        client.awaitLog("KEGCCA002 No summary data to send.", i, 15);
      }
      assertEquals(9, records(server).size());
    }
  }

  @Test
  void mailsAveragesPlainAndEncrypted() throws Exception {
    int port = ClientRun.freePort();
    GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
    mail.start();
    try (ClientRun plain = startup(ClientRun.folder(ClientRun.freePort()));
        ClientRun enc = startup(ClientRun.folder(ClientRun.freePort()))) {
      for (ClientRun c : List.of(plain, enc)) {
        // Both clients send only by mail and differ in MailEncryptedData and in the title, Login
        // for plain and Pay for encrypted, so each message's content is told apart.
        c.set("candle.set", "ViaSocket", "No").set("candle.set", "ViaMail", "Yes").set("candle.set", "MailPort", "" + port)
            .set("candle.set", "MailAccount", "ops@example.com").set("candle.set", "MailEncryptedData", c == enc ? "Yes" : "No");
        c.data(KEG_Date.getNowFileName("log"), rec(T, "CRM", c == enc ? "Pay" : "Login", "2.0"), rec(T + 60, "CRM", c == enc ? "Pay" : "Login", "4.0"));
        c.client("-silent");
      }
      String tran = avg(T, "CRM", "6000^3000^2^2000^4000", "Login"), app = avg(T, "CRM", "6000^3000^2^2000^4000", null);
      String body = "", hex = "";
      // Polls every 200 ms for up to 30 s until both a plain ETEDATA: message and an
      // ETEENCRYPTEDDATA: message have arrived.
      for (long end = System.currentTimeMillis() + 30000; (body.isEmpty() || hex.isEmpty()) && System.currentTimeMillis() < end; Thread.sleep(200))
        for (MimeMessage m : mail.getReceivedMessages()) {
          String b = GreenMailUtil.getBody(m);
          if (b.contains("ETEDATA:")) body = m.getSubject() + "\n" + b;
          if (b.contains("ETEENCRYPTEDDATA:")) hex = m.getSubject() + "\n" + b;
        }
      assertTrue(body.startsWith("CANDLE NETWORK DATA\n") && hex.startsWith("CANDLE NETWORK DATA\n"), body + hex);
      assertTrue(body.contains("^" + tran) && body.contains("^" + app), body);
      List<String> decrypted = new ArrayList<>();
      for (String l : hex.split("\r?\n"))
        if (l.startsWith("ETEENCRYPTEDDATA:")) {
          // 17 is the length of the ETEENCRYPTEDDATA: prefix; the hex after it becomes bytes,
          // which are decrypted in place, and the first 12 are skipped.
          byte[] b = Encrypt.fromString2Hex(l.substring(17));
          Encrypt.decrypt_start(b, b.length);
          decrypted.add(new String(b, 12, b.length - 12));
        }
      assertEquals(2, decrypted.size(), hex);
      // replace swaps every Login, so both the title and its URL must read Pay.
      assertTrue(decrypted.get(0).endsWith("^" + tran.replace("Login", "Pay")), decrypted.get(0));
      assertTrue(decrypted.get(1).endsWith("^" + app), decrypted.get(1));
    } finally {
      mail.stop();
    }
  }

  @Test
  void triesTheNextServerAfterAnOddReplyAndMailsWhenNoneIsSet() throws Exception {
    int port = ClientRun.freePort();
    GreenMail mail = new GreenMail(new ServerSetup(ClientRun.freePort(), "127.0.0.1", "smtp"));
    mail.start();
    // odd takes a free port, which becomes the client's first server; the ManagerServer listens on
    // port instead.
    try (ServerSocket odd = new ServerSocket(0); ClientRun client = startup(ClientRun.folder(odd.getLocalPort()));
        ClientRun none = startup(ClientRun.folder(port)); ClientRun server = new ClientRun(client.dir)) {
      Thread t = new Thread(() -> { // answers neither GO, BUSY nor STOP
        // The loop ends only when accept fails, which happens once try-with-resources closes odd;
        // as a daemon the thread cannot hold the JVM open.
        while (true) try (Socket c = odd.accept()) { c.getOutputStream().write("HUH\n".getBytes()); } catch (IOException e) { return; }
      });
      t.setDaemon(true);
      t.start();
      server.stub("ManagerServer", "" + port);
      // Server slot 1 points at the ManagerServer, so the client must pass over the HUH reply from
      // the first server to reach it.
      client.set("candle.set", "ServerAddress1", "127.0.0.1").set("candle.set", "ServerPort1", "" + port);
      none.set("candle.set", "ServerAddress0", "").set("candle.set", "ViaMail", "Yes").set("candle.set", "MailEncryptedData", "No")
          .set("candle.set", "MailPort", "" + mail.getSmtp().getPort()).set("candle.set", "MailAccount", "ops@example.com");
      for (ClientRun c : List.of(client, none)) {
        c.data(KEG_Date.getNowFileName("log"), rec(T, "CRM", "Login", "2.0"));
        c.client("-silent");
      }
      String tran = avg(T, "CRM", "2000^2000^1^2000^2000", "Login"), app = avg(T, "CRM", "2000^2000^1^2000^2000", null);
      server.awaitSession("TRANS_AVERAGE", 1, 30);
      // One CRM Login record of 2.0 s gives 2000 for total, average, min and max with count 1.
      // Exactly these two lines arrive, and none adds nothing to them.
      assertEquals(List.of(tran, app), records(server));
      assertTrue(mail.waitForIncomingEmail(30000, 1), none.log());
      String body = GreenMailUtil.getBody(mail.getReceivedMessages()[0]);
      assertTrue(body.contains("^" + tran) && body.contains("^" + app), body);
    } finally {
      mail.stop();
    }
  }

  @Test
  void trackerMovesOnToTodayAndSkipsInvalidRecords() throws Exception {
    int port = ClientRun.freePort();
    try (ClientRun client = startup(ClientRun.folder(port)); ClientRun server = new ClientRun(client.dir)) {
      server.stub("ManagerServer", "" + port);
      // 172800000 ms is two days, so before names the file from two days back.
      String before = KEG_Date.eteDataFileNameFromDate(new Date(System.currentTimeMillis() - 172800000L)) + ".log";
      String yesterday = KEG_Date.eteDataFileNameFromDate(new Date(System.currentTimeMillis() - 86400000L)) + ".log";
      client.set("local.set", "FileName", before).set("local.set", "FileCounter", "").set("local.set", "Extension", "log");
      // The middle line has a bad time field and 9000 extra characters; it is logged as invalid,
      // and the good 1.0 and 3.0 s lines around it still average 2000.
      client.data(before, rec(T - 86400, "CRM", "Login", "1.0"), "3^garbage^CRM^" + "x".repeat(9000), rec(T - 86340, "CRM", "Login", "3.0"));
      client.data(yesterday, "3^garbage^ERP");
      client.data(KEG_Date.getNowFileName("log"), rec(T + 60, "ERP", "Pay", "5.0"));
      client.client("-silent");
      server.awaitSession("TRANS_AVERAGE", 1, 30);
      // Intervals step 1800 s from the first record at T-86400; 48 steps make 86400, so the ERP
      // record at T+60 falls in the interval starting at T.
      assertEquals(List.of(avg(T - 86400, "CRM", "4000^2000^2^1000^3000", "Login"), avg(T, "ERP", "5000^5000^1^5000^5000", "Pay")),
          records(server).subList(0, 2));
      assertTrue(client.log().contains("KEGCAV014 Invalid AverageObject: 3^garbage^CRM"), client.log());
      assertEquals(KEG_Date.getNowFileName("log"), client.props("local.set").getProperty("FileName"));
    }
  }

  @Test
  void aPositionByLineStaysALineCount() throws Exception {
    ExceptionTest.unitClient();
    Path f = Files.createTempFile("day", ".log");
    Files.write(f, List.of("a", "b", "c"));
    // With true, positions count lines: setPosition("1") skips a, and after reading b the position
    // reads 2.
    KEGC_TextStream in = new KEGC_TextStream(f.toString(), true);
    in.setPosition("1");
    assertEquals("b", in.readLine());
    assertEquals("2", in.getPosition());
    assertEquals("c", in.readLine());
    // At the end, readLine throws EOFException instead of returning null.
    assertThrows(EOFException.class, in::readLine);
    in.close();
    Files.delete(f);
  }
}
