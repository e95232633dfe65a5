import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallanix.art.connpack.KEGP_ConnPack;
import com.rallanix.art.connpack.KEGP_Control;
import com.rallanix.art.connpack.KEGP_Global;
import com.rallanix.art.connpack.KEGP_Info;
import com.rallanix.art.connpack.KEGP_Interface;
import com.rallanix.art.connpack.KEGP_Parameters;

import com.rallanix.art.common.KEG_Date;
import com.rallanix.art.common.KEG_ETESettings;
import com.rallanix.art.common.KEG_InstanceManager;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Connection packs of connpack/: a test pack gets the records it asked for. */
public class ConnPackTest {

  /** The test pack: its global and agent note what they get in connpack.out of the working folder. */
  public static class Global implements KEGP_Global {
    /**
     * Each callback leaves one line, so the tests can check both the order of calls and the flags
     * the client passed in; a pack asking for summary only notes "startup TestPack summary=true
     * detail=false".
     */
    public void startup(KEGP_Parameters p) { note("startup " + p.getTitle() + " summary=" + p.getSummary() + " detail=" + p.getDetail()); }
    public void restart(KEGP_Parameters p) { note("restart " + p.getTitle() + " disabled=" + p.isDisabled()); }
    public void teardown() { note("teardown"); }
  }

  /**
   * The agent is built with the pack's global and notes every call; a send note holds the record
   * type and then the record, as in "send 3 <record>".
   */
  public static class Agent implements KEGP_Interface {
    public Agent(KEGP_Global global) { }
    public void connect() { note("connect"); }
    public void send(Short type, String data) { note("send " + type + " " + data); }
    public void disconnect() { note("disconnect"); }
  }

  /**
   * Appends to connpack.out in the process's working directory, which is the client's temp folder
   * when the client calls the pack, and the test's own directory in the in-JVM test. It is
   * synchronized so that lines from concurrent callers in one JVM do not interleave. The
   * IOException is wrapped because the callbacks declare no checked exception.
   */
  static synchronized void note(String line) {
    try (FileWriter w = new FileWriter("connpack.out", true)) {
      w.write(line + "\n");
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Test
  void packGetsTheSummaryItAskedForUntilDisabled() throws Exception {
    int port = ClientRun.freePort();
    try (ClientRun client = ClientRun.folder(port); ClientRun server = new ClientRun(client.dir).stub("ManagerServer", "" + port)) {
      // Summary and detail are both sent at startup, and SendException No keeps exception sending
      // off for this run.
      client.set("candle.set", "Time", "Send at Startup").set("candle.set", "DetailSendTime", "Send at Startup")
          .set("candle.set", "SendException", "No");
      record(client, 1, 2, 3);
      // The pack asks only for summary records, so the detail records the client sends to the
      // server must never reach the agent.
      pack(client, "Test.CP", "title=TestPack", "global_class=ConnPackTest$Global", "agent_class=ConnPackTest$Agent",
          "disable=No", "get_summary=Yes", "get_detail=No");
      awaitPort(port);
      client.client("-silent");
      List<String> expected = new ArrayList<>();
      String type = "";
      // Turns the first summary session into the sends the agent should see: a line ending in
      // _AVERAGE starts a group, TRANS_AVERAGE giving type 3 and any other group type 2, and each
      // following line becomes "send <type> <line>".
      for (String line : server.awaitSession("TRANS_AVERAGE", 1, 30)) {
        if (line.endsWith("_AVERAGE")) type = line.startsWith("TRANS") ? "3 " : "2 ";
        else expected.add("send " + type + line);
      }
      // The three records give four summary lines; fixing that count makes the index ranges below
      // line up.
      assertEquals(4, expected.size());
      assertTrue(server.awaitSession("CLIENTDATA", 1, 30).size() > 3, "detail records sent");
      // The expected notes are: 0 startup, 1 connect, 2 to 5 the four sends in session order, and
      // 6 disconnect.
      List<String> notes = awaitNote(client, "disconnect");
      assertEquals("startup TestPack summary=true detail=false", notes.get(0));
      assertEquals(expected, notes.subList(2, 6));
      assertEquals(Arrays.asList("connect", "disconnect"), Arrays.asList(notes.get(1), notes.get(6)));

      // Profile keys meant for a pack carry its title as a prefix, so TestPackdisable=Yes sets
      // disable for TestPack, while the plain Time key moves summary sending to exit.
      control(client, "RECEIVE PROFILE", "TestPackdisable=Yes\nTime=Send on Exit\n");
      awaitNote(client, "restart TestPack disabled=true");
      // The profile change is written back into the pack's own file.
      assertTrue(Files.readAllLines(client.dir.resolve("connpack/Test.CP")).contains("disable=Yes"));
      record(client, 4);
      // STOP ends the client, and because Time is now Send on Exit, the summary of Title4 goes out
      // as a second TRANS_AVERAGE session.
      control(client, "STOP", "");
      assertTrue(server.awaitSession("TRANS_AVERAGE", 2, 30).get(1).contains("^Title4^"));
      notes = awaitNote(client, "teardown");
      // From index 7, the restart line, onward there is no send: the disabled pack is not given
      // the exit summary.
      assertFalse(String.join("\n", notes.subList(7, notes.size())).contains("send "), notes.toString());
      assertTrue(client.awaitEnd(30), "the client ends");
    }
  }

  @Test
  void faultyPacksAreSkippedAndTheClientRunsOn() throws Exception {
    try (ClientRun client = ClientRun.folder(ClientRun.freePort())) {
      client.set("candle.set", "SendException", "No");
      // NoAgent has no agent_class, and Ghost names classes that do not exist; Ghost.cp also shows
      // that a lower-case extension is read. Test and Other are valid and each carries its own
      // extra parameter.
      pack(client, "NoAgent.CP", "title=NoAgent", "global_class=ConnPackTest$Global", "disable=No", "get_summary=Yes");
      pack(client, "Ghost.cp", "title=Ghost", "global_class=NoSuchGlobal", "agent_class=NoSuchAgent", "disable=No");
      pack(client, "Test.CP", "title=TestPack", "global_class=ConnPackTest$Global", "agent_class=ConnPackTest$Agent", "disable=No", "parm1=x");
      pack(client, "Other.CP", "title=Other", "global_class=ConnPackTest$Global", "agent_class=ConnPackTest$Agent", "disable=No", "parm2=y");
      client.client("-silent");
      // Each faulty pack leaves its own message in msg.log, and NoAgent is never added even though
      // its global class exists.
      String log = client.awaitLog("KEGCCL005 Startup completed.");
      assertTrue(log.contains("KEGPIF006 Unable to create."), log);
      assertTrue(log.contains("while reading Connection Pack Config file connpack" + File.separator + "NoAgent.CP"), log);
      assertTrue(log.contains("KEGPCP007 Unable to find Connection Pack global class NoSuchGlobal"), log);
      assertTrue(log.contains("KEGPCP004 Connection Pack installation failed for Ghost"), log);
      assertTrue(log.contains("KEGPCP029 Connection Pack definition added for TestPack"), log);
      assertFalse(log.contains("added for NoAgent"), log);
      // Refreshing TestPack's profile restarts it while it stays enabled; the one-second awaitEnd
      // then shows that the client kept running.
      control(client, "RECEIVE PROFILE", "TestPackget_summary=Yes\n");
      client.awaitLog("KEGCCL006 Client refreshed");
      awaitNote(client, "restart TestPack disabled=false");
      assertFalse(client.awaitEnd(1), "the client runs on");
      // conn_pack lists the started packs joined by ^; the limit -1 keeps empty trailing parts, so
      // a stray separator would fail the size check of two.
      List<String> started = Arrays.asList(client.props("candle.set").getProperty("conn_pack").split("\\^", -1));
      assertTrue(started.size() == 2 && started.containsAll(List.of("TestPack", "Other")), started.toString());
      // Rewriting the pack files on refresh must keep each pack's own parameters and must not copy
      // one pack's parameters into another.
      String test = Files.readString(client.dir.resolve("connpack/Test.CP")), other = Files.readString(client.dir.resolve("connpack/Other.CP"));
      assertTrue(test.contains("parm1=x") && !test.contains("parm2"), test);
      assertTrue(other.contains("parm2=y") && !other.contains("parm1"), other);
    }
  }

  @Test
  void noPackStartedKeepsTheNoneMarker() throws Exception {
    try (ClientRun client = ClientRun.folder(ClientRun.freePort())) {
      client.set("candle.set", "SendException", "No");
      // With only the failing pack, no pack starts, and after a refresh conn_pack still holds the
      // !NONE! marker.
      pack(client, "Ghost.cp", "title=Ghost", "global_class=NoSuchGlobal", "agent_class=NoSuchAgent", "disable=No");
      client.client("-silent");
      client.awaitLog("KEGCCL005 Startup completed.");
      control(client, "RECEIVE PROFILE", "Time=Send on Exit\n");
      client.awaitLog("KEGCCL006 Client refreshed");
      assertEquals("!NONE!", client.props("candle.set").getProperty("conn_pack"));
    }
  }

  /** KEGP_Control in this JVM, with a summary pack and a detail pack: records no pack wants are refused each time, and
   *  a pack first asked for after the first sendData still gets its records. */
  @Test
  void controlGivesEachPackItsRecordTypes() throws Exception {
    // Sets up a client context in this JVM; the packs are then registered by hand instead of
    // through the folder scan.
    ExceptionTest.unitClient();
    KEGP_ConnPack packs = new KEGP_ConnPack(KEG_InstanceManager.getContext(), new KEG_ETESettings());
    // One pack per flag, each titled after the flag it sets to Yes: get_summary and get_detail.
    for (String want : List.of("get_summary", "get_detail")) {
      Path cp = Files.createTempFile("pack", ".CP");
      Files.write(cp, List.of("title=" + want, "global_class=ConnPackTest$Global", "agent_class=ConnPackTest$Agent", "disable=No", want + "=Yes"));
      KEGP_Info info = new KEGP_Info(cp.toFile());
      info.setGlobal(new Global());
      packs.getConnPackInfo().add(info);
      // The temp file goes as soon as KEGP_Info has been built from it.
      Files.delete(cp);
    }
    // Here the agent's notes land in connpack.out of this JVM's directory, which is deleted
    // afterwards so that later runs do not read old notes.
    Path out = Paths.get("connpack.out");
    try {
      KEGP_Control control = new KEGP_Control(KEG_InstanceManager.getContext());
      // Neither pack wants type 4, so queueData returns false, and returns false again on a second
      // try.
      assertFalse(control.queueData((short) 4, "alert 1"));
      assertFalse(control.queueData((short) 4, "alert 2"));
      // Type 3 goes to the summary pack; then, after the first sendData, type 1 goes to the detail
      // pack.
      control.queueData((short) 3, "summary");
      control.sendData();
      control.queueData((short) 1, "detail");
      control.sendData();
      List<String> notes = Files.readAllLines(out);
      assertTrue(notes.contains("send 3 summary") && notes.contains("send 1 detail"), notes.toString());
    } finally {
      Files.deleteIfExists(out);
    }
  }

  /** Appends records of transactions TitleN to today's .log file, ten minutes old. */
  private static void record(ClientRun client, int... n) throws IOException {
    // Timestamps are in seconds, ten minutes back plus the record number, so record 2 gets now+2,
    // 2.5 in its seventh field, and the title Title2.
    long now = System.currentTimeMillis() / 1000 - 600;
    for (int i : n) {
      client.data(KEG_Date.getNowFileName("log"), "1^" + (now + i) + "^app.exe^App^12:34^0^" + i + ".5^0^0^Title" + i
          + "^http://x/" + i + "^host^net^127.0.0.1^GMT^0^2026-01-01^10:00:00^0.1^0.2^MyApp");
    }
  }

  private static void pack(ClientRun client, String name, String... lines) throws IOException {
    // Creates connpack/ if needed and writes the definition lines as given, one key=value per
    // line.
    Files.createDirectories(client.dir.resolve("connpack"));
    Files.write(client.dir.resolve("connpack").resolve(name), Arrays.asList(lines));
  }

  /** Sends a Central Control command to the client's accept port, with the given input lines. */
  private static void control(ClientRun client, String command, String input) throws Exception {
    String aport = client.props("candle.set").getProperty("AcceptRequestPort");
    try (ClientRun cc = new ClientRun(client.dir).stub("CentralControl", "127.0.0.1", aport, command)) {
      try (OutputStream in = cc.process.getOutputStream()) {
        in.write(input.getBytes());
      }
      assertTrue(cc.awaitEnd(30), cc.out());
    }
  }

  private static void awaitPort(int port) throws InterruptedException {
    // Tries to connect up to 100 times, 200 ms apart, about 20 s in all; if the port never opens
    // it returns anyway and a later wait fails instead.
    for (int i = 0; i < 100; i++) {
      try (Socket s = new Socket("127.0.0.1", port)) {
        return;
      } catch (IOException e) {
        Thread.sleep(200);
      }
    }
  }

  /** Waits until the pack has noted the line, and returns its notes. */
  private static List<String> awaitNote(ClientRun client, String line) throws Exception {
    // Polls connpack.out every 200 ms for up to 150 rounds, about 30 s; a missing file counts as
    // no notes, and on timeout the error includes the notes and msg.log.
    Path f = client.dir.resolve("connpack.out");
    for (int i = 0; i < 150; i++) {
      List<String> notes = Files.exists(f) ? Files.readAllLines(f) : new ArrayList<>();
      if (notes.contains(line)) return notes;
      Thread.sleep(200);
    }
    throw new AssertionError("the pack did not note " + line + ":\n" + (Files.exists(f) ? Files.readAllLines(f) : "") + "\n" + client.log());
  }
}
