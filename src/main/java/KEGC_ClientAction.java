/*
 * Turns the client's menu and toolbar selections into actions: sending summary or detail data by
 * socket or by mail, opening the settings, help and about windows, and exiting. Each instance is
 * built with one menu id, and actionPerformed switches on that id; the toolbar id instead switches
 * on the event's action command. Summary sends first call getAverage, which fills the tran and app
 * vectors that are then handed to a sender or mailer thread. Any exception raised while handling
 * an action is reported as a message and passed to the parent's stack-trace handler, so none
 * leaves the listener.
 */
import com.rallanix.art.common.KEG_AboutAuthorsDialog;
import com.rallanix.art.common.KEG_AboutMaint;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * PURPOSE:<BR>
 *    Performs actions requested from the Client's menus.<P>
 *
 **/

public class KEGC_ClientAction implements ActionListener, KEG_ResourceTable {

    public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_ClientAction.java,v 1.2 2005/09/12 08:02:46 mlee Exp $";

    public static String MAINT = "@(#) 669199,862.006,862.004,862.003,DCR861,862.007,KEG350, UE IY73479";

    /**
     * Localized strings, used here only for the maintenance window's title.
     */
    private ResourceBundle res;

    //** Internal super-menu values **//
    public static final int TOOLBAR     = 1;
    public static final int EXIT        = 2;
    public static final int ABOUT       = 3;
    public static final int SETTING     = 4;
    public static final int SENDSUMMARY = 5;
    public static final int TIPS        = 6;
    public static final int AUTHORS     = 7;
    /**
     * The values need not be contiguous, but each must be distinct because they are used as case
     * labels in actionPerformed.
     */
    public static final int HELP        = 16;
    public static final int SENDDETAIL  = 13;
    public static final int EVENT_MAINT = 14;

    /**
     * Fixed at construction and chosen from the constants above; it selects the branch that
     * actionPerformed takes.
     */
    private int                      id;
    private KEGC_Client      parent;
    private Toolkit                  toolkit;

    /**
     * Created by getAverage just before a summary send and then passed to the sender or mailer
     * thread.
     */
    private Vector                   tran;
    private Vector                   app;

    private boolean                  bSend  = false;
    private boolean                  bGeneric  = false;

    /**
     * Stays null unless the client runs with a GUI; the dialogs opened below receive it as their
     * owner.
     */
    private KEGC_ClientGUI   parentGUI;

    /** Constructor of class **/
    public KEGC_ClientAction(int id, KEGC_Client parent ) {
        res = KEG_Resource.localResources;
	this.id	    = id;
        this.parent = parent;

	// A non-GUI client leaves parentGUI null.
	if (parent.getbIsGUI())
	    parentGUI = parent.getclientGUI();
    }

    /** Actual method to handle the action performed**/
    public void actionPerformed(ActionEvent e) {
	toolkit = Toolkit.getDefaultToolkit();

	try {

	    switch (id) {

            case TOOLBAR:
                // Toolbar buttons share this one listener, so the command string picks the action.
                String com = e.getActionCommand();
                if (com.equals("EXIT") == true)
                {
                    processExit();
                }
                else if (com.equals("SENDSUMMARY") == true)
                {
                    // When the summary thread group reports more than one active thread, a send is
                    // refused with a message rather than started alongside it.
                    if (parent.summaryTG.activeCount() > 1)
                    {
                        KEG_Message.put("MSG_CCA001");
                    }
                    else
                    {
                        // Must run before the size checks below, because it replaces tran and app
                        // with freshly filled vectors.
                        getAverage();
                        // Socket delivery is tested first, so when both ViaSocket and ViaMail are
                        // "Yes" only the socket sender runs.
                        if ( (parent.settings.getProperty("ViaSocket")).equals("Yes"))
                        {
            						if ((tran.size() > 0 || app.size() > 0) || parent.anyGeneric("SUMMARY"))
                            {
            									new KEGC_SummarySender(parent, tran, app).start();
            							}
                            else
                            {
                                KEG_Message.put("MSG_CCA002");
                            }
            					}
                        else if ( (parent.settings.getProperty("ViaMail")).equals("Yes"))
                        {
                            if (tran.size() >0 || app.size() > 0)
                            {
                                new KEGC_SummaryMailer(parent, tran, app).start();
                            }
                            else
                            {
                                KEG_Message.put("MSG_CCA002");
                            }
                        }
                        // Drops this listener's references once the thread has been given the
                        // vectors.
                        tran = null; app = null;
                    }
                }
                else if (com.equals("SENDDETAIL") == true)
                {
                    // Detail data is sent when any of the four data sets reports new data or a
                    // generic DETAIL source exists; otherwise the user gets a message.
                    if (parent.detailSet.getNewData() == true ||
                        parent.vlddetSet.getNewData() == true ||
                        parent.vlodetSet.getNewData() == true ||
                        parent.romaSet.getNewData() == true   ||
                        parent.anyGeneric("DETAIL"))
                    {
                        if ( (parent.settings.getProperty("ViaSocket")).equals("Yes"))
                        {
                            new KEGC_DetailSender(parent).start();
                        }
                        else if ( (parent.settings.getProperty("ViaMail")).equals("Yes"))
                        {
                            new KEGC_DetailMailer(parent).start();
                        }
                    }
                    else
                    {
                        KEG_Message.put("MSG_CCA003");
                    }
                }
                else if (com.equals("SETUP") == true)
                {
                    // SettingsDialogActive(true) acts as a guard against opening the dialog twice;
                    // the flag is cleared with false once show() returns.
                    if (parent.SettingsDialogActive(true))
                    {
        							KEGC_SettingIndex dlgSetup = null;
        							dlgSetup = new KEGC_SettingIndex(parentGUI, parent);
        							dlgSetup.setSize(700,500);
        							Dimension d3 = toolkit.getScreenSize();
        							// Offsets the dialog from the screen centre; on a 1280x1024
        							// screen it is placed at (400, 272).
        							dlgSetup.setLocation(d3.width/2-240, d3.height/2-240);
        							dlgSetup.show();
        							dlgSetup = null;
        							parent.SettingsDialogActive(false);
        				    }
                }

		    break;

	    case EXIT:
		processExit();
		break;

	    case SETTING:
		if (parent.SettingsDialogActive(true)) {
		    KEGC_SettingIndex dlgSetup = null;
		    dlgSetup = new KEGC_SettingIndex(parentGUI, parent);
		    dlgSetup.setSize(700,500);
		    Dimension d = toolkit.getScreenSize();
		    dlgSetup.setLocation(d.width/2-240, d.height/2-240);
		    dlgSetup.show();
		    dlgSetup = null;
		    parent.SettingsDialogActive(false);
		}
		break;

	    case SENDSUMMARY:
            if (parent.summaryTG.activeCount() > 1)
            {
                KEG_Message.put("MSG_CCA001");
            }
            else
            {
                getAverage();
                if ( (parent.settings.getProperty("ViaSocket")).equals("Yes") ) {
                    // Here a generic SUMMARY source alone is enough to start the send even when
                    // both vectors are empty.
                    if (tran.size() > 0 || app.size() > 0 || parent.anyGeneric("SUMMARY")) {
                        new KEGC_SummarySender(parent, tran, app).start();
                    }
                    else
                    {
                        KEG_Message.put("MSG_CCA002");
                    }
                }
                else if ( (parent.settings.getProperty("ViaMail")).equals("Yes") ) {
                    if (tran.size() > 0 || app.size() > 0 || parent.anyGeneric("SUMMARY")) {
                        new KEGC_SummaryMailer(parent, tran, app).start();
                    }
                    else
                    {
                        KEG_Message.put("MSG_CCA002");
                    }
                }
            }
    	    break;

	    case SENDDETAIL:

		if (parent.detailSet.getNewData() == true ||
		    parent.vlddetSet.getNewData() == true ||
		    parent.vlodetSet.getNewData() == true ||
		    parent.romaSet.getNewData() == true   ||
		    parent.anyGeneric("DETAIL")) {

		    if ( (parent.settings.getProperty("ViaSocket")).equals("Yes") ) {

			new KEGC_DetailSender(parent).start();

		    }
		    else if ( (parent.settings.getProperty("ViaMail")).equals("Yes") ) {

			new KEGC_DetailMailer(parent).start();

		    }

		}
		else KEG_Message.put("MSG_CCA003");

		break;

	    case TIPS:
		// Opens help on the "kegctips" topic in its own thread.
		new KEGC_HelpIndex(parent, "kegctips").start();
		break;

	    case AUTHORS:
		new KEG_AboutAuthorsDialog(parentGUI, true).setVisible(true);
		break;

	    case ABOUT:
		new KEGC_AboutETEWatchManagerClient(parentGUI);
		break;

	    case HELP:
		// Same help viewer as TIPS, opened on the "kegclhlp" topic.
		new KEGC_HelpIndex(parent, "kegclhlp").start();
		break;

	    case EVENT_MAINT:
            // The title is read from the resource bundle, so a missing ABOUT_MAINTENANCE key ends
            // in the catch block below.
            new KEG_AboutMaint("Client.jar",res.getString("ABOUT_MAINTENANCE"));
            break;
	    default:
	    }

	}

	catch (Exception fe) {
	    // Reports the exception text to the user and logs its stack trace through the parent.
	    KEG_Message.put("MSG_CCA004", fe.toString());
	    parent.putStackTrace(fe);

	}

    }

    /**
     * Synchronized so that two calls on this listener cannot interleave while the fields are
     * replaced and filled.
     */
    private synchronized void getAverage() {

        // Starts each vector with room for 100 elements, growing by 10 at a time.
        tran = new Vector(100, 10);
        app  = new Vector(100, 10);

        // KEGC_ProcessAverage receives both empty vectors; the caller reads their sizes afterwards
        // to decide whether anything is to be sent.
        new KEGC_ProcessAverage(parent, tran, app);

        tran.trimToSize();         // Trim to release unused capacity.
        app.trimToSize();

    }

    /**
     * Delegates exit handling to the parent client, shared by the EXIT menu item and the toolbar's
     * EXIT command.
     */
    private void processExit () {
        parent.ProcessExit();
    }

}
