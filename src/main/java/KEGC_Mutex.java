import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_ResourceTable;

import java.util.Hashtable;

/**
 * A named lock on a data file, shared by the threads that read it.
 * A lock belongs to the thread that took it, and is free once that thread ends.
 */
class KEGC_Mutex implements KEG_ResourceTable {

  public static String ID=
   "@(#) $Header: /aimcvs/root/keg/KEGC_Mutex.java,v 1.1 2026/12/10 devuser Exp $";

  public static String MAINT=
   "@(#) KEG350";

  // names of the locks held, with their holding threads
  private static final Hashtable holders = new Hashtable();

  private String name;

  public KEGC_Mutex(String name) {
    this.name = name;
  }

  /**
   * Waits up to the given seconds for the lock.
   */
  public void lock(int seconds) {
    long end = System.currentTimeMillis() + seconds * 1000L;
    synchronized (holders) {
      Thread holder;
      while ((holder = (Thread) holders.get(name)) != null
             && holder != Thread.currentThread() && holder.isAlive()) {
        long wait = end - System.currentTimeMillis();
        if (wait <= 0) {
          KEG_Message.putLog("MSG_GMX003");
          return;
        }
        try {
          holders.wait(Math.min(wait, 100));
        } catch (InterruptedException e) {
          KEG_Message.putLog("MSG_GMX004", e.toString());
          return;
        }
      }
      holders.put(name, Thread.currentThread());
    }
  }

  public void unlock() {
    synchronized (holders) {
      if (holders.get(name) == Thread.currentThread()) {
        holders.remove(name);
        holders.notifyAll();
      }
    }
  }

  public static Boolean isMutexSupported() {
    return Boolean.TRUE;
  }
}
