/*
 * Starts the client's main on its own thread in this JVM, then carries out each step argument in
 * order against the AWT windows and prints "GUI ..." lines to standard output. Steps share the
 * static current window, so "frame" or "dialog" has to run before tab, set, click, inside or
 * close. Every event-firing step goes through post, which queues the event and then waits on the
 * event queue, so each step sees the outcome of the one before. A step that throws prints GUI FAIL
 * and halts the JVM with status 2; otherwise GUI DONE follows the last step.
 */
import com.rallanix.art.common.KEG_Folder;
import com.rallanix.art.common.KEG_Index;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Test driver run in the client's JVM: starts KEGC_Client.main with the args before "--", then does the
 * steps after it on the window as a user would, firing the components' own events, and prints "GUI ..." lines.
 * Steps: frame | menu:Label | dialog:title | tab:caption | set:field.path=value (a number picks from a list) | click:label | close |
 * prop:file:key | log:text (wait for it in msg.log) | shot:name (PNG in /tmp/shots) | sleep:ms |
 * inside:label (whether the button lies wholly within each of its containers, up to the window)
 */
public class GuiDriver {

  /**
   * Window the later steps act on, set only by "frame" and "dialog"; while it is null those steps
   * throw, and main reports that as GUI FAIL.
   */
  static Window current;

  public static void main(String[] args) throws Exception {
    // The args must contain "--": with no "--", indexOf gives -1 and copyOf throws. Steps start
    // just after it.
    int sep = java.util.Arrays.asList(args).indexOf("--");
    String[] clientArgs = java.util.Arrays.copyOf(args, sep);
    // The client runs on its own thread so this loop can go on; its windows are found later by
    // polling in await.
    new Thread(() -> KEGC_Client.main(clientArgs)).start();
    for (int i = sep + 1; i < args.length; i++) {
      try {
        step(args[i]);
      } catch (Throwable e) {
        System.out.println("GUI FAIL " + args[i] + " " + e);
        System.out.flush();
        // halt ends the whole JVM at once, without shutdown hooks, so the client running in it
        // stops too.
        Runtime.getRuntime().halt(2);
      }
    }
    System.out.println("GUI DONE");
  }

  static void step(String s) throws Exception {
    // cmd is the text before the first colon and arg is the rest with that colon removed:
    // "prop:candle.set:Time" gives cmd "prop" and arg "candle.set:Time", and "frame" gives an
    // empty arg.
    String cmd = s.contains(":") ? s.substring(0, s.indexOf(':')) : s, arg = s.substring(cmd.length()).replaceFirst("^:", "");
    switch (cmd) {
      case "frame":
        current = await(w -> w instanceof KEGC_ClientGUI);
        System.out.println("GUI FRAME " + ((Frame) current).getTitle());
        break;
      case "dialog":
        // Matches the exact title on any showing window except the main frame, then prints the
        // texts of all Labels nested in it, in tree order.
        current = await(w -> !(w instanceof KEGC_ClientGUI) && title(w).equals(arg));
        List<String> labels = new ArrayList<>();
        for (Component c : all(current)) if (c instanceof Label) labels.add(((Label) c).getText());
        System.out.println("GUI DIALOG " + title(current) + " " + labels);
        break;
      case "menu":
        // Menus are always searched on the main frame, whatever current is. setState alone
        // notifies no listener, so the ItemEvent carrying the new state is posted as well.
        MenuItem mi = menuItem(((Frame) await(w -> w instanceof KEGC_ClientGUI)).getMenuBar(), arg);
        if (mi instanceof CheckboxMenuItem) {
          CheckboxMenuItem cb = (CheckboxMenuItem) mi;
          cb.setState(!cb.getState());
          post(new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, arg, cb.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        } else post(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getActionCommand()));
        break;
      case "tab":
        KEG_Index index = (KEG_Index) find(current, c -> c instanceof KEG_Index);
        // Presses the middle of each tab whose trimmed caption matches: bounds (10,0,80,20) give
        // the point (50,10). With no match nothing is posted and the step still passes.
        for (KEG_Folder f = index.firstFolder(); f != null; f = index.getNext(f))
          if (f.getCaption().trim().equals(arg)) {
            Rectangle r = f.getTabBounds();
            post(new MouseEvent(index, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + r.width / 2, r.y + r.height / 2, 1, false));
          }
        break;
      case "set":
        Object o = current;
        // Walks a dotted field path from current: "Socks.port" reads field Socks, then its field
        // port, and a numeric part such as the 1 in "connPackPages.1" indexes a java.util.List.
        // The path ends at the first '=', so the value may itself contain '='.
        for (String name : arg.substring(0, arg.indexOf('=')).split("\\.")) o = field(o, name);
        String v = arg.substring(arg.indexOf('=') + 1);
        Object target = o;
        // Text is set on the event thread and no event is posted; values of any type other than
        // the four handled here are left unchanged without error.
        if (o instanceof TextComponent) EventQueue.invokeAndWait(() -> ((TextComponent) target).setText(v));
        else if (o instanceof Choice) {
          ((Choice) o).select(v);
          post(new ItemEvent((Choice) o, ItemEvent.ITEM_STATE_CHANGED, v, ItemEvent.SELECTED));
        } else if (o instanceof Checkbox) {
          ((Checkbox) o).setState(Boolean.parseBoolean(v));
          // Boolean.parseBoolean yields true only for "true" in any case, so every other value
          // clears the box.
          post(new ItemEvent((Checkbox) o, ItemEvent.ITEM_STATE_CHANGED, o, Boolean.parseBoolean(v) ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        } else if (o instanceof java.awt.List) {
          ((java.awt.List) o).select(Integer.parseInt(v));
          // Here the value is a row index ("0" is the first row); text that is not a number throws
          // and fails the step.
          post(new ItemEvent((java.awt.List) o, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(v), ItemEvent.SELECTED));
        }
        break;
      case "click":
        // Only a button that is showing in current and has exactly this label is taken.
        Button b = button(arg);
        post(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
        break;
      case "inside":
        Component k = button(arg);
        // r starts as the button's size at the origin and is moved into each parent's coordinates
        // in turn, then checked against that parent's size. A button 80 wide at x 5 in a panel 60
        // wide gives (5,0,80,…), which does not fit, so the result is false even if outer levels
        // fit.
        Rectangle r = new Rectangle(k.getSize());
        boolean inside = true;
        for (Component c = k; c != current; c = c.getParent()) {
          r.translate(c.getX(), c.getY());
          inside &= new Rectangle(c.getParent().getSize()).contains(r);
        }
        System.out.println("GUI INSIDE " + arg + " " + inside);
        break;
      case "close":
        post(new WindowEvent(current, WindowEvent.WINDOW_CLOSING));
        break;
      case "prop":
        Properties p = new Properties();
        // The file is the part before the first colon and the key the part after it; a missing key
        // prints null.
        try (FileInputStream in = new FileInputStream(arg.split(":")[0])) { p.load(in); }
        System.out.println("GUI PROP " + arg.split(":")[1] + "=" + p.getProperty(arg.split(":")[1]));
        break;
      case "shot":
        // Waits 700 ms, then captures the whole default screen into the directory, creating it if
        // it is absent.
        Thread.sleep(700);
        new File("/tmp/shots").mkdirs();
        javax.imageio.ImageIO.write(new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize())),
            "png", new File("/tmp/shots/" + arg + ".png"));
        break;
      case "log":
        // Polls msg.log in the working directory every 100 ms for up to 300 tries (about 30 s).
        // Text that never appears ends the step without failing, while a missing file throws.
        for (int i = 0; i < 300 && !new String(java.nio.file.Files.readAllBytes(new File("msg.log").toPath())).contains(arg); i++) Thread.sleep(100);
        break;
      case "sleep":
        Thread.sleep(Long.parseLong(arg));
        break;
      default:
        throw new IllegalArgumentException(s);
    }
    // Flushing lets the reading test see each line as soon as the step is done.
    System.out.flush();
  }

  /** Posts the event as the toolkit would, and waits until the queue has handled it. */
  static void post(java.awt.AWTEvent e) throws Exception {
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
    // The empty runnable is queued behind e, so invokeAndWait returns only once e's listeners have
    // run; the pause lets events those listeners queue get in ahead of it too.
    Thread.sleep(150);
    EventQueue.invokeAndWait(() -> { });
  }

  /**
   * Polls every 100 ms for up to 300 rounds (about 30 s), taking only showing windows and scanning
   * the array from its end.
   */
  static Window await(java.util.function.Predicate<Window> match) throws Exception {
    for (int i = 0; i < 300; i++, Thread.sleep(100)) {
      Window[] ws = Window.getWindows();
      for (int k = ws.length - 1; k >= 0; k--) if (ws[k].isShowing() && match.test(ws[k])) return ws[k];
    }
    throw new AssertionError("no such window");
  }

  static String title(Window w) {
    // Windows that are neither a Dialog nor a Frame get an empty title, so a "dialog" step never
    // matches them.
    return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
  }

  /**
   * Searches the menus left to right and depth-first; the first item whose label matches wins.
   */
  static MenuItem menuItem(java.awt.MenuBar mb, String label) {
    for (int i = 0; i < mb.getMenuCount(); i++) {
      MenuItem mi = menuItem(mb.getMenu(i), label);
      if (mi != null) return mi;
    }
    throw new AssertionError("no menu item " + label);
  }

  static MenuItem menuItem(Menu m, String label) {
    for (int i = 0; i < m.getItemCount(); i++) {
      MenuItem mi = m.getItem(i);
      if (mi.getLabel().equals(label)) return mi;
      // A submenu whose own label matches is returned before its items; null tells the caller to
      // go on to the next menu.
      if (mi instanceof Menu && (mi = menuItem((Menu) mi, label)) != null) return mi;
    }
    return null;
  }

  /**
   * Pre-order list of every nested component, not including c itself.
   */
  static List<Component> all(Container c) {
    List<Component> list = new ArrayList<>();
    for (Component k : c.getComponents()) {
      list.add(k);
      if (k instanceof Container) list.addAll(all((Container) k));
    }
    return list;
  }

  static Component find(Container c, java.util.function.Predicate<Component> match) {
    for (Component k : all(c)) if (match.test(k)) return k;
    throw new AssertionError("no such component");
  }

  /** The showing button of the current window with the label. */
  static Button button(String label) {
    return (Button) find(current, c -> c instanceof Button && c.isShowing() && ((Button) c).getLabel().equals(label));
  }

  static Object field(Object o, String name) throws Exception {
    // A numeric name on a List is read as an index; any other name is looked up among the declared
    // fields, private ones too, from the class up through its superclasses.
    if (o instanceof List && name.matches("\\d+")) return ((List<?>) o).get(Integer.parseInt(name));
    for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
      try {
        Field f = k.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    throw new NoSuchFieldException(name);
  }
}
