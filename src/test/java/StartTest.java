/*
 * Checks that the client starts and keeps running in a prepared folder, that it ends when its
 * candle.set is gone, and that its date, time-field and encryption helpers give the expected
 * values. The two process tests look for message codes in the client's log and output, and each
 * ClientRun is closed through try-with-resources.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallanix.art.common.KEG_Date;
import com.rallanix.art.encryption.DecryptStream;
import com.rallanix.art.encryption.EncryptStream;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import org.junit.jupiter.api.Test;

/** The client starts from its working folder, and refuses to start without settings. */
class StartTest {

  @Test
  void startsAndWritesItsBanner() throws Exception {
    try (ClientRun client = ClientRun.folder(ClientRun.freePort())) {
      client.client("-silent");
      String log = client.awaitLog("KEGCCL005 Startup completed.");
      assertTrue(log.contains("KEGCCL001 "), log);
      assertTrue(log.contains("KEGCCL002 Version 3.5.1, "), log);
      // awaitEnd(2) returning false means the client was still running when the wait ran out.
      assertFalse(client.awaitEnd(2), "the client keeps running");
    }
  }

  @Test
  void endsWithoutSettings() throws Exception {
    try (ClientRun client = ClientRun.folder(ClientRun.freePort())) {
      Files.delete(client.dir.resolve("candle.set"));
      client.client("-silent");
      assertTrue(client.awaitEnd(30), "the client ends");
      assertTrue(client.out().contains("KEGCCL026"), client.out());
    }
  }

  @Test
  void dataFileNamesAreGmtDays() {
    // One GMT day in milliseconds; Date(86400000) falls on the second day after the epoch, hence
    // 19700102.
    long day = 86400000L;
    String today = KEG_Date.eteDataFileNameFromDate(new Date());
    assertEquals("19700102", KEG_Date.eteDataFileNameFromDate(new Date(day)));
    assertEquals(today + ".log", KEG_Date.getNowFileName("log"));
    String yesterday = KEG_Date.eteDataFileNameFromDate(new Date(System.currentTimeMillis() - day)) + ".log";
    // The extension plays no part, so a .vld name for tomorrow still counts as after today.
    String tomorrow = KEG_Date.eteDataFileNameFromDate(new Date(System.currentTimeMillis() + day)) + ".vld";
    assertTrue(KEG_Date.isBeforeToday(yesterday));
    assertFalse(KEG_Date.isAfterToday(yesterday));
    assertTrue(KEG_Date.isAfterToday(tomorrow));
    assertFalse(KEG_Date.isBeforeToday(today + ".log") || KEG_Date.isAfterToday(today + ".log"));
    assertFalse(KEG_Date.isBeforeToday("") || KEG_Date.isAfterToday(""));
  }

  @Test
  void timeFieldsBecomeMilliseconds() {
    assertEquals(2500, KEG_Date.convertTime("2.5"));
    // 1 h is 3600000 ms, 2 min is 120000, 3 s is 3000, and adding 4 ms gives 3723004.
    assertEquals(3723004, KEG_Date.convertTime("01:02:03.004"));
    assertEquals(0, KEG_Date.convertTime("0"));
  }

  @Test
  void encryptedFileReadsBack() throws Exception {
    File f = new File(Files.createTempDirectory("enc").toFile(), "20261210.log");
    EncryptStream out = new EncryptStream(f.getPath());
    out.writeLine("first^line");
    out.writeLine("second line");
    out.close();
    // ISO-8859-1 maps each byte to one char, so this asks whether the plain text shows anywhere in
    // the file.
    assertFalse(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").contains("first"));
    DecryptStream in = new DecryptStream(f.getPath());
    assertEquals("first^line", in.readLine());
    assertEquals("second line", in.readLine());
    in.close();
  }
}
