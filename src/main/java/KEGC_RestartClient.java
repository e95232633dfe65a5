import com.rallanix.art.common.KEG_NLS;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;

import java.util.ResourceBundle;

/**
 *  Thread to restart Manager Client.
 *  It will attempt to: 1). Stop the current instance of Manager Client.
 *              2). Tear down connection packs
 *              3). Restart Manager Client in a new process
 *              4). Exit this process.
 *
 */
public class KEGC_RestartClient extends Thread implements KEG_ResourceTable
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_RestartClient.java,v 1.1.1.1 2004/09/03 16:35:36 nwill Exp $";
    public static String MAINT = "@(#) 862.006,862.004,862.007";

    private ResourceBundle res;
    private static final String DEBUG_MESSAGE1 = "About to close serversocket %1 ...";
    private static final String DEBUG_MESSAGE2 = "Serversocket closed.";
    private static final String DEBUG_MESSAGE3 = "AR thread stopped.";
    private static final String DEBUG_MESSAGE4 = "AR thread joined.";
    private static final String DEBUG_ERROR_MESSAGE1 = "Socket already closed or thread could not be stopped. Error: ";
    private static final String CON_MESSAGE1 = "Calling  %1";
    private static final String CON_MESSAGE2 = "Exiting process.";
    private static final String CON_ERROR_MESSAGE1 = "Could not restart Manager Client. Please start it manually. Error: ";

    /**
     * Static, so each new instance overwrites the command left by the previous one.
     */
    private static String startcmd;
    private static String cmdext;

     
    private KEGC_Client parent;

    /**
     *   Constructor
     *   @param client -- Client that spawned this thread.
     */
    public KEGC_RestartClient(KEGC_Client client)
    {
	parent = client;
	res = KEG_Resource.localResources;
      
        // set up the start script for this platform
        if (parent.bOsWindow)
            cmdext = ".bat ";
        else if (parent.bOsUNIX)
            cmdext = ".sh ";
        else if (parent.bOsOS2)             
            cmdext = ".cmd ";
                  
        // The extension ends in a space so the option can be appended straight after it. With
        // option "-silent" on UNIX the command line becomes "silentclient.sh -silent".
        if (parent.option.equalsIgnoreCase("-silent"))
            startcmd = new StringBuffer("silentclient").append(cmdext).toString();
        else
            startcmd = new StringBuffer("client").append(cmdext).toString();
    }

    /**
     *   Actual process to shut down and restart Manager Client.
     */
    public void run()
    {
        // The running instance is stopped before its connection packs are torn down and a new
        // process is launched.
        parent.SetRecycle();
        parent.ProcessExit();
        
        try
        {
            parent.connPackBase.connPackTeardown(); 
            parent.connPackBase.updateInfoWithSettings(); 
            
            parent.putText(KEG_NLS.getStringFrom(CON_MESSAGE1, startcmd));
            // Split on whitespace into program and arguments. An empty option leaves just the
            // script, because split drops trailing empty strings.
            new ProcessBuilder((startcmd+parent.option).split("\\s+")).inheritIO().start();    
            parent.putText(CON_MESSAGE2);
            // Reached only if start returned without throwing, so a failed launch never ends this
            // process.
            System.exit(0); 
        }
        catch(Exception ex)
        {
            // After a failure this process keeps running, and the user is told to restart by hand.
            parent.putText(CON_ERROR_MESSAGE1 + ex.getMessage());
        }
    }
} // /END CLASS
