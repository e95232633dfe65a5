/*
 * End-to-end tests of the client's main window and settings dialog, plus one direct test of the
 * integer field. Each GUI test prepares a client folder through ClientRun, then uses drive to run
 * GuiDriver in a separate JVM with the client args, "--" and the steps. It then checks the printed
 * GUI lines and the files the client wrote. Waiting for KEGCCL005 in msg.log before opening a
 * menu, and for KEGCCL006 before reading files, keeps the client and the assertions in step.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallanix.art.common.KEG_IntegerTextField;
import com.rallanix.art.encryption.DecryptStream;
import com.rallanix.art.encryption.EncryptStream;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The main window and the settings dialog, driven through their own events by GuiDriver in the client's JVM. */
@Timeout(120)
class GuiTest {

  /**
   * Step that waits for the settings dialog and makes it current.
   */
  static final String SETTINGS = "dialog:Manager Client Settings";

  @Test
  void settingsOkSavesTheNewValues() throws Exception {
    int newPort = ClientRun.freePort();
    try (ClientRun client = ClientRun.folder(ClientRun.freePort())) {
      // Picks the first server row, opens it for editing, sets the new port, adds it and confirms.
      // "inside:Build" checks that the Build button fits within all its containers on the
      // exception page.
      String out = drive(client, "-admin", "--", "frame", "log:KEGCCL005", "menu:Settings", SETTINGS,
          "set:GEsettings.SendTime=Once per half Hour", "tab:Exception and Average", "inside:Build",
          "tab:TCP/IP", "set:Socks.ServerList=0", "click:Edit",
          "set:Socks.port=" + newPort, "click:Add", "click:OK");
      // Ending with GUI DONE means no step printed GUI FAIL.
      assertTrue(out.endsWith("GUI DONE"), out);
      assertTrue(out.contains("GUI INSIDE Build true"), out);
      client.awaitLog("KEGCCL006 Client refreshed");
      Properties p = client.props("candle.set");
      assertEquals("Once per half Hour", p.getProperty("Time"));
      // Server 0 must now hold the loopback address with the new port.
      assertEquals("127.0.0.1:" + newPort, p.getProperty("ServerAddress0") + ":" + p.getProperty("ServerPort0"));
      assertTrue(client.file("data/filter.set").exists());
    }
  }

  @Test
  void mailWarningKeepsDialogLogConsoleIsSavedCloseBoxEnds() throws Exception {
    try (ClientRun client = ClientRun.folder(ClientRun.freePort())) {
      // OK with TCP mail turned on and no mail details brings up the "Manager Client" warning. Its
      // OK returns to the settings dialog, which is then cancelled. Log Console is toggled twice,
      // and the main frame is closed last.
      String out = drive(client, "-admin", "--", "frame", "log:KEGCCL005", "menu:Settings", SETTINGS,
          "set:GEsettings.SendTime=Once per half Hour", "set:GEsettings.ViaTcpMail=true", "click:OK",
          "dialog:Manager Client", "click:OK", SETTINGS, "click:Cancel", "prop:candle.set:Time",
          "menu:Log Console", "prop:candle.set:Logging", "menu:Log Console", "prop:candle.set:Logging",
          "frame", "close");
      assertTrue(out.contains("GUI DIALOG Manager Client [You must fill in information for all, fields in the e-Mail"), out);
      // The three PROP lines must be adjacent and in this order: the cancelled change left Time
      // unchanged, and the two toggles give Logging No, then Yes.
      assertTrue(out.contains("GUI PROP Time=Once per Hour\nGUI PROP Logging=No\nGUI PROP Logging=Yes"), out);
      // Cancel wrote no filter file.
      assertFalse(client.file("data/filter.set").exists());
      assertTrue(client.awaitEnd(30), "the client ends");
      assertTrue(client.log().contains("KEGCCL029 Terminating..."), client.log());
    }
  }

  /** The port fields: a typed letter is refused; typed digits, and keys that type nothing, such as the arrows, are not. */
  @Test
  void integerFieldRefusesTypedLettersOnly() {
    // Runs without a client: each key goes straight to the field's own key listeners, and the test
    // reads whether each was consumed.
    KEG_IntegerTextField field = new KEG_IntegerTextField("", 10);
    KeyEvent[] keys = {new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a'),
        new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '7'),
        new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED)};
    // KEY_TYPED events go to keyTyped and all others to keyPressed, matching how the toolkit would
    // dispatch them.
    for (KeyEvent k : keys)
      for (KeyListener l : field.getKeyListeners())
        if (k.getID() == KeyEvent.KEY_TYPED) l.keyTyped(k);
        else l.keyPressed(k);
    assertEquals("true false false", keys[0].isConsumed() + " " + keys[1].isConsumed() + " " + keys[2].isConsumed());
  }

  @Test
  void exceptionPageTakesNineFieldsTwentyOneChoicesAndABlankFilter() throws Exception {
    try (ClientRun client = ClientRun.folder(ClientRun.freePort())) {
      Path xml = client.dir.resolve("kegalert.xml");
      // Before the client starts, its kegalert.xml gets a field Extra at offset 11 with 21 choices
      // S0 to S20, and fields F7 to F9 at offsets 17 to 19 (i = 7 gives offset "17").
      StringBuilder extra = new StringBuilder("<field name=\"Extra\" offset=\"11\" type=\"String\">");
      for (int i = 0; i <= 20; i++) extra.append("<choice name=\"S" + i + "\" value=\"" + i + "\"/>");
      extra.append("</field>");
      for (int i = 7; i <= 9; i++) extra.append("<field name=\"F" + i + "\" offset=\"1" + i + "\" type=\"String\"/>");
      Files.writeString(xml, Files.readString(xml).replace("</record>", extra + "</record>"));
      // An existing encrypted filter holds one rule and a blank line.
      EncryptStream filter = new EncryptStream(client.file("data/filter.set").getPath());
      filter.writeLine("Title = Monthly*");
      filter.writeLine("");
      filter.close();
      // AttrList=5 takes the sixth attribute in the list, and S20 is the last of the 21 choices.
      String out = drive(client, "-admin", "--", "frame", "log:KEGCCL005", "menu:Settings", SETTINGS,
          "set:GEsettings.SendTime=Once per half Hour", "tab:Exception and Average", "set:ExceptionSet.AttrList=5",
          "set:ExceptionSet.OperatorList=0", "set:ExceptionSet.Value=S20", "click:Build", "click:Add", "click:OK");
      assertTrue(out.endsWith("GUI DONE"), out);
      client.awaitLog("KEGCCL006 Client refreshed");
      DecryptStream in = new DecryptStream(client.file("data/filter.set").getPath());
      // The built rule must come first, with the old rule and the blank line kept after it in
      // order.
      assertEquals(List.of("Extra = \"S20\"", "Title = Monthly*", ""), List.of(in.readLine(), in.readLine(), in.readLine()));
    }
  }

  @Test
  void connectionPackPagesSaveUnderTheirOwnTitles() throws Exception {
    try (ClientRun client = ClientRun.folder(ClientRun.freePort())) {
      Path dir = Files.createDirectories(client.dir.resolve("connpack"));
      // Empty files come first so that the directory listing, and therefore the order the files
      // are read in, is known before they are filled.
      for (String f : new String[] {"A.CP", "B.CP", "C.CP"}) Files.createFile(dir.resolve(f));
      String[] order = dir.toFile().list();
      for (int i = 0; i < 3; i++)  // the client reads them in this order; the first has no settings page
        Files.write(dir.resolve(order[i]), List.of("title=Pack" + i, "global_class=ConnPackTest$Global",
            "agent_class=ConnPackTest$Agent", "disable=No", i == 0 ? "settings_class=NoSuchSettings" : "get_summary=Yes"));
      // Pack0 has no page, so page 1 belongs to Pack2 and its text should be saved as Pack2parm1.
      String out = drive(client, "-admin", "--", "frame", "log:KEGCCL005", "menu:Settings", SETTINGS,
          "set:GEsettings.SendTime=Once per half Hour", "set:connPackPages.1.Parm1Text=second", "click:OK");
      assertTrue(out.endsWith("GUI DONE"), out);
      client.awaitLog("KEGCCL006 Client refreshed");
      Properties p = client.props("candle.set");
      assertEquals("second", p.getProperty("Pack2parm1"));
      for (String pack : new String[] {"Pack1", "Pack2"}) {
        // A pack's parameter names are joined with '^'; a name must not appear twice.
        List<String> keys = Arrays.asList(p.getProperty(pack + "kegp_parms").split("\\^"));
        assertEquals(keys.stream().distinct().toList(), keys, pack);
      }
    }
  }

  /** Runs GuiDriver with the args in the client's folder; returns its GUI lines once it is done or ended. */
  private static String drive(ClientRun client, String... args) throws Exception {
    // Runs in the client's folder, so msg.log and other relative paths resolve there, and the
    // process is stored on client.
    List<String> cmd = new ArrayList<>(Arrays.asList(ClientRun.java(), "-cp", ClientRun.classPath(), "GuiDriver"));
    cmd.addAll(Arrays.asList(args));
    client.process = new ProcessBuilder(cmd).directory(client.dir.toFile()).redirectErrorStream(true).start();
    List<String> lines = new ArrayList<>();
    BufferedReader r = new BufferedReader(new InputStreamReader(client.process.getInputStream()));
    // Output and errors arrive merged; only GUI lines are kept, and reading stops at DONE, at
    // FAIL, or when the process closes its output.
    for (String line; (line = r.readLine()) != null; ) {
      if (line.startsWith("GUI ")) lines.add(line);
      if (line.equals("GUI DONE") || line.startsWith("GUI FAIL")) break;
    }
    // Goes on reading the rest of the output so the child cannot block on a full pipe; as a daemon
    // it does not keep the test JVM alive.
    Thread drain = new Thread(() -> r.lines().count());
    drain.setDaemon(true);
    drain.start();
    return String.join("\n", lines);
  }
}
