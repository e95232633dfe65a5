/*
 * Tests the situations that select exception records. One run sends freshly appended records that
 * match an encrypted filter file, going through a list of server addresses. The unit tests build
 * KEGC_SituationManager directly on a client made by unitClient and compare single predicates
 * against one fixed record from rec.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rallanix.art.common.KEG_ClientSettings;
import com.rallanix.art.common.KEG_Date;
import com.rallanix.art.common.KEG_InstanceManager;
import com.rallanix.art.encryption.EncryptStream;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;

/** Exceptions: the new records that match a situation of data/filter.set go to the Manager Server. */
class ExceptionTest {

  /**
   * The application goes in the fourth field, the status in the sixth and the seconds in the
   * seventh; the title is always Monthly Report.
   */
  static String rec(String app, int status, String seconds) {
    return "1^1796919336^app.exe^" + app + "^100^" + status + "^" + seconds
        + "^0.1^0^Monthly Report^http://x/^host^net^10.0.0.1^GMT^0^2026/12/10^16:00:00^0.1^0.2^0";
  }

  @Test
  void sendsMatchingRecordsPastABlankAddress0AndABusyAddress1() throws Exception {
    int port = ClientRun.freePort(), busy = ClientRun.freePort();
    try (ClientRun client = ClientRun.folder(port); ClientRun busyServer = new ClientRun(client.dir).stub("ManagerServer", "" + busy, "--busy")) {
      client.set("candle.set", "ServerAddress0", "").set("candle.set", "ServerAddress1", "127.0.0.1")
          .set("candle.set", "ServerPort1", "" + busy).set("candle.set", "ServerAddress2", "127.0.0.1")
          .set("candle.set", "ServerPort2", "" + port).set("candle.set", "MoveServer", "No")
          .set("candle.set", "FilterInterval", "1");
      EncryptStream filter = new EncryptStream(client.file("data/filter.set").getPath());
      // One situation per line: either a response above 2000, or ModuleName rep* together with
      // status Complete, the two conditions on one line separated by a tab.
      filter.writeLine("ResponseTime > 2000");
      filter.writeLine("ModuleName = rep*\tStatus = Complete");
      filter.close();
      String day = KEG_Date.getNowFileName("log");
      // This record matches but is already in the file at startup, so it must not be sent; only
      // records appended later count.
      client.data(day, rec("old.exe", 9, "9.0"));
      try (ClientRun server = new ClientRun(client.dir).stub("ManagerServer", "" + port)) {
        client.client("-silent", "-DKEG.AlertInterval=1");
        client.awaitLog("KEGCCL005 Startup completed.");
        // Expected picks: slow.exe at 2.001 s is above 2000, and report.exe with status 9 is
        // Complete. fast.exe at exactly 2.0 fails, report.exe with status 4 fails, and the short
        // line is skipped.
        client.data(day, rec("slow.exe", 4, "2.001"), rec("report.exe", 4, "0.5"), rec("fast.exe", 9, "2.0"),
            rec("report.exe", 9, "0.5"), "1^1796919336^short.exe");
        List<String> s = server.awaitSession("EXCEPTION", 1, 120);
        // The two header fields before each record are stripped before comparing.
        assertEquals(List.of("EXCEPTION", rec("slow.exe", 4, "2.001"), rec("report.exe", 9, "0.5")),
            s.stream().map(l -> l.replaceFirst("^[^^]+\\^[^^]+\\^", "")).toList(), server.out());
      }
    }
  }

  static boolean match(String situation, int status, int ms) {
    KEGC_SituationManager sm = new KEGC_SituationManager();
    sm.addSituation(situation);
    // The record's fields are padded to 50 with nulls before comparing.
    String[] f = rec("Report.exe", status, "" + ms).split("\\^");
    return sm.getSituation(0).CompareData(Arrays.copyOf(f, 50));
  }

  /** A client, not started, as the context of the classes called directly. */
  static KEGC_Client unitClient() throws Exception {
    // Unsafe.allocateInstance makes a KEGC_Client without running its constructor. Only the fields
    // the directly called classes use are then set, and the client is published as the static
    // instance and the context.
    Class<?> u = Class.forName("sun.misc.Unsafe");
    Field f = u.getDeclaredField("theUnsafe");
    f.setAccessible(true);
    KEGC_Client c = (KEGC_Client) u.getMethod("allocateInstance", Class.class).invoke(f.get(null), KEGC_Client.class);
    c.settings = new KEG_ClientSettings();
    c.generic_alerts = new KEGC_GenericAlert(new File("src/main/client/kegalert.xml"));
    KEGC_Client.instance = c;
    KEG_InstanceManager.setContext(c);
    return c;
  }

  @Test
  void settingsWithNoFiltersLoadedSaveAnEmptyFilterFile() throws Exception {
    unitClient();
    File filter = File.createTempFile("filter", ".set");
    new KEG_ClientSettings().saveFilters(filter.getPath());
    assertEquals(12, filter.length(), "the encrypted file's header, no lines");
    filter.delete();
  }

  @Test
  void predicatesCompareByTheFieldsOfKegalert() throws Exception {
    KEGC_Client c = unitClient();
    // Each bit string gives the expected result for 1999, 2000 and 2001 in turn: > is 001, so only
    // 2001 matches, while <> is 101.
    String[][] ops = {{">", "001"}, {">=", "011"}, {"<", "100"}, {"<=", "110"}, {"=", "010"}, {"<>", "101"}};
    for (String[] o : ops)
      for (int i = 0; i < 3; i++)
        assertEquals(o[1].charAt(i) == '1', match("ResponseTime " + o[0] + " 2000", 9, 1999 + i), o[0] + (1999 + i));
    // Covers * at either end or both, case-blind matching (REPORT* against Report.exe), AND
    // joining, and status compared by choice name, with Complete for 9, never by number.
    String[] yes = {"Title = *", "Title = Monthly*", "Title = *Report", "Title = *thly Re*", "Title = Monthly Report",
        "Title <> Weekly*", "Title <> *Week", "Title <> *eek*", "Status = Complete", "Status <> Stopped",
        "ModuleName = REPORT*", "ApplicationExecutable = *.EXE", "Title = Monthly* AND Status = Complete"};
    String[] no = {"Title <> *", "Title = Report*", "Title = *Monthly", "Title = *eek*", "Title = Monthly", "Title <> Mon*",
        "Title <> *port", "Title <> *thly*", "Status = 9", "Status = Stopped", "ModuleName = calc*",
        "Title = Monthly* AND Status = Stopped"};
    for (String s : yes) assertEquals(true, match(s, 9, 0), s);
    for (String s : no) assertEquals(false, match(s, 9, 0), s);

    // eBASM3: the record of the data's product code counts, wherever it stands; a field may have 22 choices
    String x = Files.readString(Path.of("src/main/client/kegalert.xml")).replace("\"ETEWatch\"", "\"eBASM3\"")
        .replace("value=\"12\"/>", "value=\"12\"/>" + IntStream.range(13, 22)
            .mapToObj(i -> "<choice name=\"S" + i + "\" value=\"" + i + "\"/>").collect(Collectors.joining()));
    // The first record element, up to and including its 9-character closing tag, is doubled: one
    // copy has its offset 0 field tagged [AAA], the other [BBB].
    String r = x.substring(x.indexOf("<record"), x.indexOf("</record>") + 9);
    x = x.replace(r, r.replace("offset=\"0\"", "offset=\"0\" tag=\"[AAA]\"") + r.replace("offset=\"0\"", "offset=\"0\" tag=\"[BBB]\""));
    Path xml = Files.createTempFile("kegalert", ".xml");
    Files.writeString(xml, x);
    c.generic_alerts = new KEGC_GenericAlert(xml.toFile());
    c.settings.put("Product", "eBASM3");
    for (String code : new String[] {"AAA", "BBB", "CCC"})
      for (String s : new String[] {"Title = Monthly*", "Status = S21"}) {
        KEGC_SituationManager sm = new KEGC_SituationManager();
        sm.addSituation(s);
        String[] d = Arrays.copyOf(rec("Report.exe", 21, "0").split("\\^"), 50);
        // The first field carries the code: AAA and BBB find their record and match both
        // situations, while CCC has no record and matches neither; status 21 is known only through
        // the added S21 choice.
        d[0] = "00" + code;
        assertEquals(!code.equals("CCC"), sm.getSituation(0).CompareData(d), code + " " + s);
      }
    Files.delete(xml);
  }
}
