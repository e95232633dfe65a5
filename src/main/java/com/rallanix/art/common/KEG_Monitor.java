package com.rallanix.art.common;

/**
 * This is an internal routine which determines the heap status of the Java VM
 * and lists the active threads.
 */
public class KEG_Monitor extends Thread implements KEG_ResourceTable {
    //**************************************************************************
    // IDENTIFICATION
    //**************************************************************************
    public static String ID    = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_Monitor.java,v 1.1.1.1 2004/09/03 16:36:35 nwill Exp $";
    public static String MAINT = "@(#) 862.004,862.007,862.008,1-10459510";
    public static final String CID = KEG_Monitor.class.getName();
    //**************************************************************************
    // DATA DECLARATIONS
    //**************************************************************************
    ThreadGroup next    = null;
    ThreadGroup last    = null;
    Thread[]    threads = null;
    KEG_Parent parent;
    /** This is the property name that controls the monitor interval for Java thread enumeration. */
    public static final String MONITOR_INTERVAL_PROPERTY = "keg.MonitorInterval";
    /**
     * Default Monitor Interval. Default is 10 minutes (600 seconds). <br>
     * Command line override example:
     * <pre><code>   java -Dkeg.MonitorInterval=120 &hellip;</code></pre>
     */
    public static final String MONITOR_INTERVAL_DEFAULT = "600";
    /** internal constant */
    private static final int MILLISECONDS = 1000; // number of millisecs in a sec.
    /** internal default */
    private static final int DEFAULT_INTERVAL = 600; // 10 minutes.
    //**************************************************************************
    // CONSTRUCTORS
    //**************************************************************************
    /**
     * Creates a new KEG Monitor
     */
    public KEG_Monitor(KEG_Parent p) {
        try {
            parent = p;
            super.setName("KEG_Monitor");
            KEG_Message.put("MSG_GMN001");
        }
        catch (Exception e) {parent.putStackTrace(e);}
    }// KEG_Monitor()
    //**************************************************************************
    // PRIVATE METHODS
    //**************************************************************************
    /**
     * Gets the monitor interval time in milliseconds. The value defaults to
     * {@link #MONITOR_INTERVAL_DEFAULT MONITOR_INTERVAL_DEFAULT}, unless
     * overridden.
     * @return the monitor interval time in milliseconds
     * @see #MONITOR_INTERVAL_PROPERTY
     * @see #MONITOR_INTERVAL_DEFAULT
     */
    private int getTimeInterval() {
        int i;
        String t = System.getProperty(MONITOR_INTERVAL_PROPERTY, MONITOR_INTERVAL_DEFAULT);
        try {
            i = Integer.parseInt(t);
            if (i<=0) i = DEFAULT_INTERVAL; // non-positive values fall back to the default
        }
        catch (NumberFormatException nfe) {
            if (parent.isDebug()) parent.putStackTrace(nfe);
            i = DEFAULT_INTERVAL;
        }
        return i * MILLISECONDS;
    }
    //**************************************************************************
    // OVERRIDDEN METHODS
    //**************************************************************************
    /**
     * Runs the monitor.
     */
    public void run() {
        try {
            setPriority(Thread.MAX_PRIORITY);
            while (true)
            {   try {
                    int i = getTimeInterval();
                    Thread.sleep(i);
                    KEG_Message.put("MSG_GMN006", Integer.toString(i / MILLISECONDS)); // seconds
                }catch (InterruptedException ie) {parent.putStackTrace(ie);}
                next = Thread.currentThread().getThreadGroup();
                while (next!=null)
                {   last = next;
                    next = last.getParent();
                }// while (next!=null)
                Runtime rt = Runtime.getRuntime();
                long total=rt.totalMemory();
                long free=rt.freeMemory();
                KEG_Message.put("MSG_GMN002",String.valueOf(total),String.valueOf(free),String.valueOf(total-free));
                int count = last.activeCount();
                threads = new Thread[count];
                KEG_Message.put("MSG_GMN003",Integer.toString(count));
                last.enumerate(threads);
                for (int i=0;i<threads.length;i++)
                {   try {KEG_Message.put("MSG_GMN004",Integer.toString(i),threads[i].getName());}
                    catch (NullPointerException npe) {
                        KEG_Message.put("MSG_GMN005",Integer.toString(i));
                        if (parent.isDebug()) parent.putStackTrace(npe);
                    }// catch (NullPointerException npe)
                    catch (Exception i_e) {
                        KEG_Message.put("MSG_GMN005",Integer.toString(i));
                        parent.putStackTrace(i_e);
                    }// catch (Exception i_e)
                }// for (int i=0;i<threads.length;i++)
            }
        }catch (Exception e) {parent.putStackTrace(e);}
    }// run()
}// end of KEG_Monitor
