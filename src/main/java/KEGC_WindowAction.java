import com.rallanix.art.common.KEG_ResourceTable;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * PURPOSE:<BR>
 *    Closing the Client's main window exits the Client, as File &gt; Exit does.<P>
 *
 **/

public class KEGC_WindowAction extends WindowAdapter implements KEG_ResourceTable {

    public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_WindowAction.java,v 1.1 2026/12/10 devuser Exp $";

    public static String MAINT = "@(#) KEG350";

    private KEGC_Client parent;

    public KEGC_WindowAction(KEGC_Client parent) {
        this.parent = parent;
    }

    public void windowClosing(WindowEvent e) {
        parent.ProcessExit();
    }
}
