/*
 * Builds the client preferences panel: nickname, three send-time choices, the send-exception flag,
 * a radio group for transport, status logging and log purging. The constructor reads each stored
 * value from the parent's KEG_ClientSettings, sets the widgets, switches the parent's socket and
 * mail panels on or off to match the stored transport, then lays out four titled groups on one
 * page grid. Once built, itemStateChanged keeps those parent panels in step with the chosen
 * transport radio button. It also keeps the purge-size field usable only while purging is checked.
 */
import com.rallanix.art.common.KEG_BorderPanel;
import com.rallanix.art.common.KEG_ClientSettings;
import com.rallanix.art.common.KEG_InstanceManager;
import com.rallanix.art.common.KEG_Parent;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**
 *   Panel for configuring Client prefferences
 *
 */

public class KEGC_GeneralSettings extends Panel implements ItemListener, KEG_ResourceTable
{

    public static String ID = "@(#) $Header; $",
    MAINT = "@(#) 862.007,1-62S8P";


    Label user;
    TextField userName;                                    // field for user name
    Label SpecTime;
    Choice SendTime;                                        // field for summary send time
    Label  DetailSpecTime;
    Choice DetailSendTime;
    Label HeartbeatSpecTime;
    Choice HeartbeatSendTime;                               // field for Heartbeat

    Label SendDataMethod;
    CheckboxGroup SendFirst;
    Checkbox ViaMail;
    Checkbox ViaSocket;
    Checkbox ViaTcpMail;

    Checkbox SendException;                                  // field for send exception check
								                                          // field for log status message
	  Checkbox LogMsg;
    Checkbox ResetLogFile;
    Checkbox LogPurge;
    TextField LogPurgeSize;

    Label LogPurgeLabel;

    KEG_Parent         context;
    KEG_ClientSettings settings;                            // client settings
    /**
     * Supplies the settings object and the socket and mail panels whose enabled state this panel
     * drives.
     */
    KEGC_SettingIndex  parent;                              // parent to refer to other panels
    /**
     * All label and Choice item text shown here comes from res, so what the user sees, and what
     * Choice.select must match, is locale-dependent text.
     */
    ResourceBundle res = KEG_Resource.localResources,       // locale specific resources
                   resEN = KEG_Resource.englishResources;   // locale independent resources

    public KEGC_GeneralSettings(KEGC_SettingIndex parent)
    {
        // parent must be assigned first, because the settings lookup two lines down reads it.
        this.parent = parent;
        this.context = KEG_InstanceManager.getContext();
        this.settings = this.parent.getSettings();

        // Set before any child is added, so AWT children with no font of their own inherit this
        // one.
        setFont(new Font("Serif", Font.PLAIN, 12));         // set font type
        user = new Label(res.getString("DESKTOP_NICKNAME"));// set user name label
        SpecTime = new Label(res.getString("SEND_SUMMARY_DATA_AT"));// set frequency text
        SendTime = new Choice();                            // set frequency selection
        DetailSpecTime = new Label(res.getString("SEND_DETAIL_DATA_AT"));
        DetailSendTime = new Choice();
        HeartbeatSpecTime = new Label(res.getString("SEND_HEARTBEAT_AT"));
        HeartbeatSendTime = new Choice();
        SendDataMethod = new Label(res.getString("SEND_DATA_METHOD")); // set send method text
        SendFirst = new CheckboxGroup();                    // radio button group for the send method
        ViaMail = new Checkbox(res.getString("SEND_DATA_VIA_MAIL"),SendFirst,false);
        ViaSocket = new Checkbox(res.getString("SEND_DATA_VIA_SOCKET"),SendFirst,false);
        ViaTcpMail= new Checkbox(res.getString("SEND_DATA_VIA_TCPMAIL"),SendFirst,false);

        SendException = new Checkbox(res.getString("SEND_EXCEPTION_DATA"));// set exception data checkbox
        LogMsg = new Checkbox(res.getString("LOG_STATUS_MESSAGE"));
        ResetLogFile = new Checkbox(res.getString("RESET_LOG_FILE"));
        LogPurge = new Checkbox(res.getString("PURGE_MESSAGE_LOG"));
        LogPurgeSize = new TextField(5);
        LogPurgeLabel = new Label(res.getString("MAX_LOG_FILE_SIZE"));

        // Each Choice item is the localized text for an enum key, not the key itself.
        for(int i = 0; i < KEG_ClientSettings.SUMMARY_SENDTIME_ENUM.length; i++)
        {
            SendTime.addItem(res.getString(KEG_ClientSettings.SUMMARY_SENDTIME_ENUM[i]));
        }

        for(int i = 0; i < KEG_ClientSettings.DETAIL_SENDTIME_ENUM.length; i++)
        {
            DetailSendTime.addItem(res.getString(KEG_ClientSettings.DETAIL_SENDTIME_ENUM[i]));
        }

        for(int i = 0; i < KEG_ClientSettings.HEARTBEAT_SENDTIME_ENUM.length; i++)
        {
            HeartbeatSendTime.addItem(res.getString(KEG_ClientSettings.HEARTBEAT_SENDTIME_ENUM[i]));
        }

        userName = new TextField(settings.getProperty("NickName"),30);// read and display user info
        // Choice.select(String) matches by item text and does nothing when no item matches. In
        // that case the first item added above stays selected, so the stored value must equal the
        // localized text.
        SendTime.select(settings.getProperty("Time"));      // select preffered frequency
        DetailSendTime.select(settings.getProperty("DetailSendTime"));
        // The second argument is the localized once-per-15-minute text, given as the fallback when
        // no heartbeat time is stored.
        HeartbeatSendTime.select(settings.getProperty("HeartbeatSendTime", res.getString("ONCE_PER_15_MINUTE")));
        // The purge size is shown as plain decimal text in a five-column field.
        LogPurgeSize.setText(Integer.toString(settings.getLogPurgeSize()));

        // Each flag is 1 for a stored "Yes" in any case, else 0. Note that ResetLogFile below uses
        // case-sensitive equals, so a stored "yes" checks SendException but leaves ResetLogFile
        // unchecked.
        int SelectMail,SelectSocket,SelectExce;
        // checking which radio button is to be selected
        SelectMail   = settings.getProperty("ViaMail").equalsIgnoreCase("Yes") ? 1:0;
        SelectSocket = settings.getProperty("ViaSocket").equalsIgnoreCase("Yes")?1:0;
        SelectExce   = settings.getProperty("SendException").equalsIgnoreCase("Yes")?1:0;

        // Both parent panels start disabled; the branch further down re-enables only those the
        // stored transport needs. If neither ViaMail nor ViaSocket is "Yes", both stay disabled
        // and no radio button is selected.
        this.parent.getSocketSettings().setEnabled(false);
        this.parent.getMailSettings().setEnabled(false);

        if ( SelectExce !=0 )
            {
                SendException.setState(true);
                }
        else
            {
                SendException.setState(false);
                }

        if (settings.isLogging())
            LogMsg.setState(true);
        else
            LogMsg.setState(false);

        if (settings.getProperty("ResetLogFile").equals("Yes"))
            ResetLogFile.setState(true);
        else
            ResetLogFile.setState(false);

        if (settings.isLogPurge())
            LogPurge.setState(true);
        else
        {
            LogPurge.setState(false);
            // The size field starts disabled when purging is off; the LogPurge listener registered
            // at the end re-enables it when the box is checked.
            LogPurgeSize.setEnabled(false);
        }

        // Both flags set means mail plus socket. For example, ViaMail=Yes and ViaSocket=yes select
        // ViaTcpMail and enable both parent panels. This test must come before the single-flag
        // tests, or the socket branch would catch it.
        if(SelectMail!=0 && SelectSocket!=0)
        {
            ViaTcpMail.setState(true);
            this.parent.getMailSettings().setEnabled(true);
            this.parent.getSocketSettings().setEnabled(true);
        }
        else if ( SelectSocket !=0 )
        {
            ViaSocket.setState(true);
            this.parent.getSocketSettings().setEnabled(true);
		             }
        else if(SelectMail != 0)
        {
            ViaMail.setState(true);
            this.parent.getMailSettings().setEnabled(true);
        }

        // One constraints object, pc, is reused for all four groups; the private add helper
        // overwrites its position and span each time, and fill is set to BOTH before each call.
        GridBagLayout  pageGrid = new GridBagLayout();      // new grid for page layout
        setLayout(pageGrid);                               // set base as grid layout
        GridBagConstraints pc = new GridBagConstraints();   // configuration for page layout
        pc.weightx = 0;                                     // specify weightage for filling panel
        pc.weighty = 0;                                     // ...same as above, in y - direction

        // =================General Settings==============================

        GridBagLayout genGrid = new GridBagLayout();
        // In each group, labels sit in column 0 anchored EAST and inputs in column 1 anchored
        // WEST, so labels line up against their fields.
        Container genContainer = new KEG_BorderPanel(res.getString("GENERAL_SETTINGS"));    // layout label
        genContainer.setLayout(genGrid);
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(0,0,0,0);
	  gc.anchor = GridBagConstraints.EAST;

	  gc.gridx = 0;
	  gc.gridy = 0;

	  genGrid.setConstraints(user,gc);
	  genContainer.add(user);

	  gc.anchor = GridBagConstraints.WEST;
	  gc.gridx = 1;
	  gc.gridy = 0;

	  genGrid.setConstraints(userName,gc);
	  genContainer.add(userName);

        gc.anchor = GridBagConstraints.EAST;
		  gc.gridx = 0;
		  gc.gridy = 1;
		  genGrid.setConstraints(SpecTime,gc);
		  genContainer.add(SpecTime);
		  gc.anchor = GridBagConstraints.WEST;

		  gc.gridx = 1;
		  gc.gridy = 1;
		  genGrid.setConstraints(SendTime,gc);
		  genContainer.add(SendTime);

        gc.anchor = GridBagConstraints.EAST;
		  gc.gridx = 0;
		  gc.gridy = 2;
		  genGrid.setConstraints(DetailSpecTime,gc);
		  genContainer.add(DetailSpecTime);
		  gc.anchor = GridBagConstraints.WEST;

		  gc.gridx = 1;
		  gc.gridy = 2;
		  genGrid.setConstraints(DetailSendTime,gc);
		  genContainer.add(DetailSendTime);

            gc.anchor = GridBagConstraints.EAST;
    		gc.gridx = 0;
    		gc.gridy = 3;
    		genGrid.setConstraints(HeartbeatSpecTime,gc);
    		genContainer.add(HeartbeatSpecTime);

            gc.anchor = GridBagConstraints.WEST;
		    gc.gridx = 1;
		    gc.gridy = 3;
		    genGrid.setConstraints(HeartbeatSendTime,gc);
		    genContainer.add(HeartbeatSendTime);

		  // anchor is still WEST from the heartbeat row, so the checkbox lines up with the choices
		  // in column 1 under them.
		  gc.gridx = 1;
		  gc.gridy = 4;
		  genGrid.setConstraints(SendException,gc);
		  genContainer.add(SendException);
        pc.fill = GridBagConstraints.BOTH;
        // A width of 0 is GridBagConstraints.REMAINDER, so this group ends its page row; it
        // occupies two rows starting at row 0.
        add(genContainer, pageGrid, pc, 0, 0, 0, 2);

        // =================Transport Settings===========================

        GridBagLayout tranGrid = new GridBagLayout();
        Container tranContainer = new KEG_BorderPanel(res.getString("TRANSPORT_SETTINGS"));    // layout label
        tranContainer.setLayout(tranGrid);
        GridBagConstraints gt = new GridBagConstraints();
        gt.insets = new Insets(0,0,0,0);
	      gt.anchor = GridBagConstraints.WEST;
	      gt.gridx = 0;
	      gt.gridy = 0;
	      tranGrid.setConstraints(SendDataMethod,gt);
	      tranContainer.add(SendDataMethod);

	      gt.anchor = GridBagConstraints.WEST;
	      gt.gridx = 1;
	      gt.gridy = 0;
	      tranGrid.setConstraints(ViaSocket,gt);
	      tranContainer.add(ViaSocket);

        gt.anchor = GridBagConstraints.WEST;
		  gt.gridx = 1;
		  gt.gridy = 1;
		  tranGrid.setConstraints(ViaMail,gt);
		  tranContainer.add(ViaMail);

        gt.anchor = GridBagConstraints.WEST;
		  gt.gridx = 1;
		  gt.gridy = 2;
		  tranGrid.setConstraints(ViaTcpMail,gt);
		  tranContainer.add(ViaTcpMail);

        pc.fill = GridBagConstraints.BOTH;
        // The transport group starts at page row 5 and also spans the rest of the row.
        add(tranContainer, pageGrid, pc, 0, 5, 0, 2);

        // ================================================================

        // =================Logging Settings===========================

        GridBagLayout logging = new GridBagLayout();
        Container logContainer = new KEG_BorderPanel(res.getString("STATUS_MESSAGE_LOGGING"));    // layout label
        logContainer.setLayout(logging);
        GridBagConstraints gl = new GridBagConstraints();
        gl.insets = new Insets(0,0,0,0);
	  gl.anchor = GridBagConstraints.WEST;

        gl.gridx = 0;
        gl.gridy = 0;
        logging.setConstraints(LogMsg,gl);
      	logContainer.add(LogMsg);

       	gl.gridx = 0;
        gl.gridy = 1;
        logging.setConstraints(ResetLogFile,gl);
      	logContainer.add(ResetLogFile);

        pc.fill = GridBagConstraints.BOTH;
        // Logging and purge share page row 7. Logging takes a single column at column 0, and
        // purge, at column 1 with width 0 (REMAINDER), closes the row, so the two groups sit side
        // by side.
        add(logContainer, pageGrid, pc, 0, 7, 1, 2);

        // ================================================================

        // =================Purge Settings=================================

        GridBagLayout purge = new GridBagLayout();
        Container purgeContainer = new KEG_BorderPanel(res.getString("STATUS_MESSAGE_PURGE"));    // layout label
        purgeContainer.setLayout(purge);
        GridBagConstraints gp = new GridBagConstraints();
        gp.insets = new Insets(0,0,0,0);
	      gp.anchor = GridBagConstraints.WEST;

        gp.gridx = 0;
        gp.gridy = 0;
        purge.setConstraints(LogPurge,gp);
      	purgeContainer.add(LogPurge);

        gp.gridx = 0;
        gp.gridy = 1;
        purge.setConstraints(LogPurgeLabel,gp);
      	purgeContainer.add(LogPurgeLabel);

        gp.gridx = 1;
        gp.gridy = 1;
        purge.setConstraints(LogPurgeSize,gp);
      	purgeContainer.add(LogPurgeSize);

        pc.fill = GridBagConstraints.BOTH;
        add(purgeContainer, pageGrid, pc, 1, 7, 0, 2);

        // ================================================================

        ViaMail.addItemListener(this);
        ViaSocket.addItemListener(this);
        ViaTcpMail.addItemListener(this);
        LogPurge.addItemListener(this);
    }                                                       // ends constructor

    /**
     * Overloads Container.add to place c at grid cell x,y spanning w by h. Mutating the shared gc
     * is harmless, because GridBagLayout.setConstraints stores its own copy of the constraints.
     */
    private void add(Component c, GridBagLayout g, GridBagConstraints gc, int x, int y, int w, int h)
    {
        gc.gridx = x;
        gc.gridy = y;
        gc.gridwidth = w;
        gc.gridheight = h;
        g.setConstraints(c,gc);
        add(c);
    }

    /** Handles checkbox state changes*/
    public void itemStateChanged(ItemEvent ie)
    {
        // Only SELECTED events matter for the radio buttons: picking a new button fires SELECTED
        // on it, so its DESELECTED partner event can be ignored.
        Object obj = ie.getSource();
        int type = ie.getStateChange();

        if ( obj == ViaMail && type == ie.SELECTED)
        {
            // Each transport branch sets both panels explicitly, so the result depends only on the
            // new choice: mail enables mail only, socket enables socket only, and TCP mail enables
            // both.
            parent.getSocketSettings().setEnabled(false);
            parent.getMailSettings().setEnabled(true);
        }
        else if ( obj == ViaSocket && type == ie.SELECTED )
        {
            parent.getSocketSettings().setEnabled(true);
            parent.getMailSettings().setEnabled(false);
        }
        else if( obj == ViaTcpMail && type ==ie.SELECTED )
        {
            parent.getSocketSettings().setEnabled(true);
            parent.getMailSettings().setEnabled(true);
        }
        else if( obj == LogPurge && type ==ie.SELECTED )
        {
            // LogPurge is a plain checkbox, so both of its event kinds are handled; the size field
            // follows the box's state.
            LogPurgeSize.setEnabled(true);
        }
        else if( obj == LogPurge && type ==ie.DESELECTED )
        {
            LogPurgeSize.setEnabled(false);
        }
    }
} ;
