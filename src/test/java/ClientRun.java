import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Test helper: a program run in its own JVM, the client (KEGC_Client.main in a temp copy of
 * the working folder src/main/client) or a stand-in of stubs/, with its output kept.
 */
class ClientRun implements AutoCloseable {

  /**
   * Resolved against the test JVM's working directory, so tests must run from the project root.
   */
  static final Path ROOT = Paths.get("").toAbsolutePath();

  final Path dir;
  final List<String> output = new ArrayList<>();
  Process process;

  ClientRun(Path dir) {
    this.dir = dir;
  }

  /** A fresh working folder, copied from the shipped one, with the servers at the given port. */
  static ClientRun folder(int serverPort) throws IOException {
    Path dir = Files.createTempDirectory("client");
    Path from = ROOT.resolve("src/main/client");
    try (Stream<Path> files = Files.walk(from)) {
      for (Path f : (Iterable<Path>) files::iterator) {
        Path to = dir.resolve(from.relativize(f).toString());
        if (Files.isDirectory(f)) Files.createDirectories(to);
        else Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    ClientRun run = new ClientRun(dir);
    run.set("candle.set", "ServerPort0", String.valueOf(serverPort));
    // Each client gets its own accept port, so folders used at once do not collide.
    run.set("candle.set", "AcceptRequestPort", String.valueOf(freePort()));
    return run;
  }

  /**
   * The socket is closed on return, so the port is only free at that moment and another process
   * may take it first.
   */
  static int freePort() throws IOException {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /**
   * A plain SMTP peer on the socket, one reply per line: the end of a message is answered 554 while
   * reject[0] holds, else 250. Each message's lines go to messages, after that reply's code.
   */
  static void smtp(ServerSocket server, boolean[] reject, List<List<String>> messages) {
    Thread t = new Thread(() -> {
      // Serves one connection at a time. After the test closes the socket, accept throws, the loop
      // sees isClosed and the thread ends.
      while (!server.isClosed()) try (java.net.Socket c = server.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
        Writer out = new java.io.OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8);
        List<String> data = null;
        // The first pass has line "" so the 220 greeting goes out before anything is read. Later
        // empty lines outside DATA repeat the last reply.
        for (String line = "", reply = "220 ready"; line != null; line = in.readLine()) {
          // Inside DATA every line up to "." is collected and gets no reply.
          if (data != null && !line.equals(".")) { data.add(line); continue; }
          if (data != null) reply = reject[0] ? "554 rejected" : "250 queued";
          else if (line.startsWith("DATA")) reply = "354 go on";
          else if (!line.isEmpty()) reply = "250 ok";
          // The reply code is put first so detailMail can pick messages by it.
          if (data != null) { data.add(0, reply.substring(0, 3)); synchronized (messages) { messages.add(data); } }
          // Collection starts only after a 354 reply, and any other reply ends it.
          data = reply.startsWith("354") ? new ArrayList<>() : null;
          out.write(reply + "\r\n");
          out.flush();
        }
      } catch (IOException e) {
        // the client went, or the test closed the socket
      }
    });
    t.setDaemon(true);
    t.start();
  }

  Properties props(String file) throws IOException {
    Properties p = new Properties();
    // ISO-8859-1 is the encoding Properties uses for load and store.
    try (Reader r = Files.newBufferedReader(dir.resolve(file), StandardCharsets.ISO_8859_1)) {
      p.load(r);
    }
    return p;
  }

  ClientRun set(String file, String key, String value) throws IOException {
    Properties p = Files.exists(dir.resolve(file)) ? props(file) : new Properties();
    p.setProperty(key, value);
    try (Writer w = Files.newBufferedWriter(dir.resolve(file), StandardCharsets.ISO_8859_1)) {
      // store rewrites the whole file: its comments are lost and keys come out in no set order.
      p.store(w, null);
    }
    return this;
  }

  /** Writes lines into a data file of the data folder. */
  ClientRun data(String name, String... lines) throws IOException {
    // The data folder is keg.logpath of keg.properties, relative to this folder, so keg.properties
    // must exist.
    Path f = dir.resolve(props("keg.properties").getProperty("keg.logpath")).resolve(name);
    Files.createDirectories(f.getParent());
    // APPEND lets repeated calls add lines to the same file.
    Files.write(f, Arrays.asList(lines), StandardCharsets.UTF_8,
        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    return this;
  }

  /** Starts the client, with the test classes (such as a connection pack) on its class path too. */
  ClientRun client(String... args) throws IOException {
    List<String> cmd = new ArrayList<>(Arrays.asList(java(), "-cp", classPath()));
    // Arguments like "-Dkeg.MonitorInterval=1" go before the main class as JVM system properties.
    // All others follow it as program arguments.
    for (String a : args) if (a.startsWith("-D") && a.contains("=")) cmd.add(a);
    cmd.add("KEGC_Client");
    for (String a : args) if (!(a.startsWith("-D") && a.contains("="))) cmd.add(a);
    return start(cmd);
  }

  /** Starts a stand-in of stubs/ in this folder. */
  ClientRun stub(String name, String... args) throws IOException {
    List<String> cmd = new ArrayList<>(Arrays.asList(java(), ROOT.resolve("stubs/" + name + ".java").toString()));
    cmd.addAll(Arrays.asList(args));
    return start(cmd);
  }

  static String classPath() {
    return ROOT.resolve("target/classes") + File.pathSeparator + ROOT.resolve("target/test-classes");
  }

  static String java() {
    return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
  }

  private ClientRun start(List<String> cmd) throws IOException {
    // stderr is merged into output. The working directory is the folder, so relative files such as
    // msg.log and connpack.out land there.
    process = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    Thread reader = new Thread(() -> {
      try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
        for (String line; (line = r.readLine()) != null; ) {
          // Wakes awaitOutput and awaitSession as soon as a line arrives.
          synchronized (output) { output.add(line); output.notifyAll(); }
        }
      } catch (IOException e) {
        // the process ended
      }
    });
    reader.setDaemon(true);
    reader.start();
    return this;
  }

  String out() {
    synchronized (output) { return String.join("\n", output); }
  }

  /** Waits until the output holds a line matching, and returns it. */
  String awaitOutput(Predicate<String> match, int seconds) throws InterruptedException {
    long end = System.currentTimeMillis() + seconds * 1000L;
    synchronized (output) {
      while (true) {
        // Rescans the whole output on each wake, so a line already seen returns at once.
        for (String line : output) if (match.test(line)) return line;
        long wait = end - System.currentTimeMillis();
        if (wait <= 0) throw new AssertionError("not seen in output:\n" + String.join("\n", output));
        output.wait(wait);
      }
    }
  }

  /** The stand-in's SESSION blocks, each as its lines (first line included). */
  List<List<String>> sessions() {
    List<List<String>> sessions = new ArrayList<>();
    List<String> current = null;
    synchronized (output) {
      for (String line : output) {
        if (line.startsWith("SESSION ")) current = new ArrayList<>();
        else if (line.equals("END SESSION") && current != null) { sessions.add(current); current = null; }
        else if (current != null) current.add(line.substring(2));
      }
    }
    return sessions;
  }

  /** Waits for the count-th session whose first line starts with the prefix. */
  List<String> awaitSession(String prefix, int count, int seconds) throws InterruptedException {
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (true) {
      int seen = 0;
      for (List<String> s : sessions()) if (!s.isEmpty() && s.get(0).startsWith(prefix) && ++seen == count) return s;
      if (System.currentTimeMillis() > end) throw new AssertionError("no session " + prefix + " in:\n" + out());
      // Capped at 200 ms because the wait is also ended by new output.
      synchronized (output) { output.wait(200); }
    }
  }

  String log() throws IOException {
    Path f = dir.resolve("msg.log");
    return Files.exists(f) ? new String(Files.readAllBytes(f), StandardCharsets.UTF_8) : "";
  }

  /** Waits until msg.log holds the text the given number of times. */
  String awaitLog(String text, int times, int seconds) throws Exception {
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (true) {
      String log = log();
      // Counts literal occurrences: "a x b x" split on "x" gives three pieces, so two matches.
      if (log.split(java.util.regex.Pattern.quote(text), -1).length - 1 >= times) return log;
      if (System.currentTimeMillis() > end) throw new AssertionError("not " + times + "x '" + text + "' in msg.log:\n" + log + "\n" + out());
      Thread.sleep(200);
    }
  }

  String awaitLog(String text) throws Exception {
    return awaitLog(text, 1, 30);
  }

  boolean awaitEnd(int seconds) throws InterruptedException {
    return process.waitFor(seconds, java.util.concurrent.TimeUnit.SECONDS);
  }

  public void close() {
    // Kills the process without waiting for it to end.
    if (process != null) process.destroyForcibly();
  }

  File file(String name) {
    return dir.resolve(name).toFile();
  }
}
