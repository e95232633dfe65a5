/*
 * Builds a modal AWT settings dialog whose center is a KEG_Index of folders: General, E-mail,
 * TCP/IP and Exception/Average, then one folder per connection pack whose settings panel is
 * created by reflection. On OK, doActions runs cross-page checks in a fixed order. The first
 * failure shows a warning and leaves the dialog open. If all checks pass, it copies every page's
 * values into the shared KEG_ClientSettings, updates flags on parentGUI and parent, saves
 * situations and the settings file, and disposes. connPackPages and connPackInfo are filled
 * together, so entry i of one always belongs to entry i of the other.
 */
import com.rallanix.art.common.KEG_ClientSettings;
import com.rallanix.art.common.KEG_Format;
import com.rallanix.art.common.KEG_Index;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.connpack.KEGP_ConnPack;
import com.rallanix.art.connpack.KEGP_Info;
import com.rallanix.art.connpack.KEGP_Parameters;
import com.rallanix.art.connpack.KEGP_Settings;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The dialog which manages all the agent setting classes
 * (socket settings class, mail settings class), etc.
 *
 */

public class KEGC_SettingIndex extends Dialog implements ActionListener, WindowListener, KEG_ResourceTable
{

    public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_SettingIndex.java,v 1.2 2005/09/12 08:03:32 qinwei Exp $";
    public static String MAINT = "@(#) @ConPac,1-1871T,1-1LRER,862.006,862.003,1-35YFB,1-3FVYH,DCR861,862.007,1-4YQ6U,1-5JVJ7,1-62S8P, UE IY73479";

    /**
     * Folder container for all settings pages; the caption of its selected folder decides which
     * help topic the Help button opens.
     */
    protected KEG_Index index;
    private Button OK, Cancel;
    private Button HelpSend;
    /**
     * Cleared by any failed check in doActions; only when it is still true after OK handling are
     * the parent refreshed and MSG_CSI017 posted.
     */
    private boolean Continue;
    private ResourceBundle res;
    /**
     * Choice selections are matched against these English strings, not the localized ones in res,
     * both in the OK checks and in getAverageTime.
     */
    private ResourceBundle resEN;
    private KEGC_ClientGUI parentGUI;
    private KEGC_Client parent;

    private KEG_ClientSettings settings;
    private KEGC_SocketSettings Socks;
    private KEGC_GeneralSettings GEsettings;
    private KEGC_MailSettings Msettings;
    private KEGC_ExceptionSettings ExceptionSet;
    private Label HomeLabel ;
    private Label Spacer0;
    private Label Spacer1;
    private Label Spacer2;

    /**
     * Parallel to connPackInfo: a pack whose panel could not be built is added to neither, which
     * keeps the indexes aligned for the save loop in doActions.
     */
    private Vector connPackPages;
    private Vector connPackInfo;

    /**
     * File name handed to saveSettings when OK succeeds.
     */
    private static final String SETTINGS_FILE = "candle.set";



    /**
     * Constructor
     * @param parentGUI    parent window
     * @param parent       parent
     */
    public KEGC_SettingIndex(KEGC_ClientGUI parentGUI,KEGC_Client parent)
    {
        super(parentGUI);
        this.parentGUI = parentGUI;
        this.parent = parent;

        res = KEG_Resource.localResources;
        resEN = KEG_Resource.englishResources;

        setTitle(res.getString("MANAGER_CLIENT_SETTINGS"));
        // Being modal, the dialog blocks input to its owner until it is disposed by OK, Cancel or
        // window close.
        setModal(true);
        OK = new Button(res.getString("OK"));
        Cancel = new Button(res.getString("CANCEL"));
        HelpSend = new Button(res.getString("HELP"));
        Continue = true;
        Spacer0 = new Label(" ");
        Spacer1 = new Label(" ");
        Spacer2 = new Label(" ");

        connPackPages = new Vector(0);
        connPackInfo = new Vector(0);

        // One KEGP_Info per installed connection pack, taken from the connection pack singleton;
        // each may add a folder in the loop below.
        Vector allPackInfo = KEGP_ConnPack.getInstance().getConnPackInfo();
          setBackground(Color.lightGray);
          setLayout(new BorderLayout(5, 5));
         setFont(( new Font ( "SansSerif", Font.PLAIN, 12 ) ));

        // Shared settings object held by the GUI; OK writes straight into it, so Cancel leaves it
        // untouched simply by never calling put.
        settings =parentGUI.getclientSettings(); 
        try
        {
            // getLocalHost throws UnknownHostException, a subclass of IOException, so a failed
            // lookup falls to the host-unknown label instead of aborting the dialog.
            InetAddress localHostAddr = InetAddress.getLocalHost();
            HomeLabel = new Label( KEG_Format.format(res,"CSI_LOCAL_ADDRESS",localHostAddr.getHostName()));
        }
        catch (IOException ioe)
        {
            HomeLabel = new Label(res.getString("CSI_LOCAL_ADDRESS_HOST_UNKNOWN"));
        }
        Socks = new KEGC_SocketSettings( parent);
        Msettings = new KEGC_MailSettings(settings);
        GEsettings = new KEGC_GeneralSettings(this);
        ExceptionSet = new KEGC_ExceptionSettings(parent);

        Font f1 = new Font ("SansSerif", Font.BOLD, 14);
        HomeLabel.setFont(f1);
        add ("North",HomeLabel);

        add ("East", Spacer0);
        add ("West", Spacer1);

        // Folders appear in the order they are added: General first via the constructor, then
        // E-mail, TCP/IP and Exception/Average, then the connection packs.
        index = new KEG_Index(new Point(0, 0), new Dimension(0, 0), new Font("SansSerif", Font.PLAIN, 13),new Font ("SansSerif", Font.BOLD, 14), Color.black,SystemColor.text, res.getString("GENERAL"), GEsettings);
        index.addFolder(res.getString("E-MAIL"), Msettings );
        index.addFolder(res.getString("TCPIP"), Socks); 
        index.addFolder(res.getString("EXCEPTION_AVERAGE"), ExceptionSet);

        KEGP_Info info;
        String className;
        Class  clas = null;
        Constructor ctor = null;
        Class [] argClasses;
        Object [] args;
        KEGP_Settings panel = null;

        // add a folder for each connection pack settings page; connPackInfo keeps the info of each page
        for (int i = 0; i < allPackInfo.size(); i++)
        {
            // Each pack needs a settings class with a public constructor taking KEGP_Parameters; a
            // failure at any of the three reflective steps logs messages and skips that pack, so
            // it gets no folder.
            info = (KEGP_Info) allPackInfo.elementAt(i);

            className = info.getSettingsClassName();

            try
            {
                clas = Class.forName(className);
            }
            catch (ClassNotFoundException cnf)
            {
                KEG_Message.put("MSG_CSI007", className, cnf.toString());
                KEG_Message.put("MSG_CSI008", info.getTitle());
                continue;
            }

            argClasses = new Class [] {
                 KEGP_Parameters.class
            };

            try
            {
                // getConstructor only finds public constructors; NoSuchMethodException and
                // SecurityException both land in the catch below.
                ctor = clas.getConstructor(argClasses);
            }
            catch (Exception e)
            {
                KEG_Message.put("MSG_CSI009", className, e.toString());
                KEG_Message.put("MSG_CSI010", info.getTitle());
                continue;
            }

            args = new Object [] {info.getParameters()};

            try
            {
                // InvocationTargetException wraps whatever the panel's own constructor threw, so
                // the unwrapped cause is what gets reported.
                panel = (KEGP_Settings) ctor.newInstance(args);
            }
            catch(InvocationTargetException ite)
            {
                Throwable invokees = ite.getTargetException();
                KEG_Message.put("MSG_CSI011",invokees.toString(), className);
                parent.putStackTrace(invokees);
                continue;
            }
            catch (Exception e2)
            {
                // Covers the other reflective failures, such as an abstract or inaccessible class,
                // and a ClassCastException when the class is not a KEGP_Settings.
                panel = null;
                parent.putStackTrace(e2);
                KEG_Message.put("MSG_CSI012", className, e2.toString());
                KEG_Message.put("MSG_CSI013", info.getTitle());
                continue;
            }

            // Both vectors and the folder list grow only here, after every reflective step has
            // succeeded.
            connPackPages.addElement(panel);
            connPackInfo.addElement(info);
            index.addFolder(info.getTitle(), panel);

        }
        add ("Center", index);

        java.awt.Label p10 = new java.awt.Label("");
        java.awt.Label p20 = new java.awt.Label("");
        java.awt.Label p30 = new java.awt.Label("");
        java.awt.Label p40 = new java.awt.Label("");
        java.awt.Label p1 = new java.awt.Label("");
        java.awt.Label p1a = new java.awt.Label("");
        java.awt.Label p2 = new java.awt.Label("");
        java.awt.Label p3 = new java.awt.Label("");

                // BorderLayout keeps one component per region, so the button pane added to South
                // below takes the place of Spacer2.
                add("South", Spacer2);
                Panel pane = new Panel();

                // Two rows of five cells: the top row is blank, OK, Cancel, Help, blank; the
                // bottom row is all blank labels, giving the buttons spacing.
                pane.setLayout(new GridLayout(2,5,10,0));
                pane.add(p1a);
                pane.add(OK);
                pane.add(Cancel);

                pane.add(HelpSend);

                pane.add(p10);
                pane.add(p20);
                pane.add(p30);
                pane.add(p40);
                pane.add(p1);
                pane.add(p2);

                add("South", pane);

                // All three buttons share this dialog as their listener; doActions tells them
                // apart by event source.
                OK.addActionListener(this);
                HelpSend.addActionListener(this);
                Cancel.addActionListener(this);
                addWindowListener(this);
                setResizable(false);

    } // end of KEGC_SettingIndex


    /**
     * Any exception raised while handling a button is reported as MSG_CSI000 with a stack trace
     * instead of reaching the AWT event thread; a failure midway through OK leaves the settings
     * partly written and the dialog open.
     */
    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            doActions(evt);
        }
        catch (Exception e)
        {
            KEG_Message.put("MSG_CSI000", e.toString());
            parent.putStackTrace(e);
        }
    }  // /END  actionPerformed


    /**
     * Checks validity and saves user settings.
     * @param evt  the action event
     */
    private void doActions(ActionEvent evt)
    {
        String act = evt.getActionCommand();
        Object source = evt.getSource();

        // Cancel discards edits, since settings are only written in the OK branch.
        if(source == Cancel)
            dispose();
        else if(source == OK)
        {
            int sizeA = 0 ;
            Continue = true;
            try
            {
                // Empty or non-numeric text becomes 0, which the checks below treat as invalid
                // where a positive value is needed.
                sizeA = Integer.parseInt(ExceptionSet.Average.getText().trim());
            }
            catch(NumberFormatException n)
            {
                sizeA = 0;
            }

            int sizeFI = 0;
            try
            {
                sizeFI = Integer.parseInt( ExceptionSet.Interval.getText().trim());
            }
            catch(NumberFormatException nf)
            {
                sizeFI = 0;
            }
            // Minutes between sends for the chosen item: for example, once per 15 minutes gives
            // 15; Never, at startup and on exit give -1; anything else gives 1440.
            int time = getAverageTime( GEsettings.SendTime.getSelectedItem());


            // The first check rejects a non-positive average interval, depending on the send-time
            // selection, or a non-positive filter interval when sending exceptions is checked.
            if((GEsettings.SendTime.getSelectedItem() != (resEN.getString("NEVER")) && sizeA <= 0) || (GEsettings.SendException.getState() && sizeFI <= 0))
            {
                Continue = false;
                new KEGC_ExceptionAndAverageWarning(parent);
            }
            else
            if(((Msettings.ServerName.getText().length() == 0 ? true : false) || ((Msettings.port.getText().length() == 0) ? true : false)||((Msettings.MailAccount.getText().length() == 0) ? true : false)||((Msettings.MailFrom.getText().length() == 0) ? true : false)||((Msettings.MailRetry.getText().length() == 0) ? true : false)||((Msettings.MailTimeout.getText().length() == 0) ? true : false)||((Msettings.MailSize.getText().length() == 0) ? true : false)||((Msettings.dataServer.getText().length() == 0) ? true : false))
                   && (GEsettings.ViaTcpMail.getState() || GEsettings.ViaMail.getState()))
            {
                // When a route using mail is chosen (mail alone or TCP plus mail), all eight mail
                // fields must be non-empty.
                Continue = false;
                new KEGC_MailerWarning(parent);
            }
            else
            if((Socks.ServerList.getItemCount() == 0 ) &&  (GEsettings.ViaTcpMail.getState()||GEsettings.ViaSocket.getState()) )
            {
                // When a route using sockets is chosen, the server list must hold at least one
                // entry.
                Continue = false;
                new KEGC_ServerWarning(parent);
            }
            else
            if((sizeA > time || time % sizeA != 0) && (time != -1 || sizeA > 1440))
            {
                // The average must divide the send period: hourly (60) with 15 passes, but 25
                // fails because 60 % 25 is 10. With time -1 only an average above 1440 is
                // rejected; daily (1440) with 60 passes.
                Continue = false;
                new KEGC_IntervalWarning(parent);
            }
            else
            {
                //Save
                settings.put("AverageInterval",(ExceptionSet.Average.getText().trim()));
                // All checks passed; from here on every page's values are copied into settings.
                settings.put("NickName", GEsettings.userName.getText());
                settings.put("LogPurgeSize" , GEsettings.LogPurgeSize.getText() );
                settings.put("LogPurge" , (GEsettings.LogPurge.getState()?"Yes":"No"));
                settings.put("Time" , GEsettings.SendTime.getSelectedItem() );
                settings.put("DetailSendTime" , GEsettings.DetailSendTime.getSelectedItem() );

                String tempTime = GEsettings.HeartbeatSendTime.getSelectedItem();
                settings.put("HeartbeatSendTime", tempTime );
                // Run and detail-sending flags on the GUI follow the chosen send times.
                if((GEsettings.SendTime.getSelectedItem()).equals(resEN.getString("NEVER")))
                    parentGUI.setRun(false);
                else
                    parentGUI.setRun(true);

                if((GEsettings.DetailSendTime.getSelectedItem()).equals("Never"))
                    parentGUI.setSendDetail(false);
                else
                    parentGUI.setSendDetail(true);

                // MSG_CSI006 is posted each time OK is pressed with exception sending enabled.
                if (GEsettings.SendException.getState())
                {
                    settings.put("SendException", "Yes");
                    KEG_Message.put("MSG_CSI006");
                }
                else
                    settings.put("SendException", "No");

                if (GEsettings.LogMsg.getState())
                {
                    settings.put("Logging", "Yes");
                    parentGUI.setLogMessages(true);
                }
                else
                {
                    settings.put("Logging", "No");
                    parentGUI.setLogMessages(false);
                }

                if (GEsettings.ResetLogFile.getState())
                    settings.put( "ResetLogFile", "Yes" );
                else
                    settings.put( "ResetLogFile", "No" );

                // SendFirst is a checkbox group: mail sets mail only, socket sets socket only, TCP
                // plus mail sets both. If no member matches, the keys and the parent's ViaMail and
                // ViaSocket keep their previous values.
                Checkbox cbx = GEsettings.SendFirst.getSelectedCheckbox();
                if ( cbx== GEsettings.ViaMail)
                {
                    settings.put("ViaMail", "Yes");
                    settings.put("ViaSocket", "No");
                    parent.ViaMail = true;
                    parent.ViaSocket = false;

                }
                else
                {
                    if ( cbx== GEsettings.ViaSocket)
                    {
                        settings.put("ViaMail", "No");
                        settings.put("ViaSocket", "Yes");
                        parent.ViaMail = false;
                        parent.ViaSocket = true;
                    }
                    else
                    {
                        if ( cbx== GEsettings.ViaTcpMail)
                        {
                            settings.put("ViaMail", "Yes");
                            settings.put("ViaSocket", "Yes");
                            parent.ViaMail = true;
                            parent.ViaSocket = true;
                        }
                    }
                }

                // Process settings for Socket Sender
                for ( int i = 0 ; i < 10 ; i++ )
                {
                    // Slots 0 to 9 are blanked first, so servers removed from the list do not
                    // remain in the file after it is rewritten.
                    settings.put("ServerAddress"+i,"");
                    settings.put("ServerPort"+i, "");
                }
                for (int i = 0; i < Socks.ServerList.getItemCount(); i++)
                {
                    String server = new String(Socks.ServerList.getItem(i));
                    // Each item is split at ':'; the first token is stored as ServerPort i and the
                    // second as ServerAddress i. An item with no colon makes the second nextToken
                    // throw, and actionPerformed reports it.
                    StringTokenizer st = new StringTokenizer(server, ":");
                    settings.put( "ServerPort"+i, st.nextToken());
                    settings.put( "ServerAddress"+i, st.nextToken());
                }

                settings.put( "AcceptRequestPort", Socks.Aport.getText());
                settings.put("MoveServer", Socks.moveServer.getState()?"Yes":"No");

            //***************************************************************************
            //*         Store the connection pack parameters
            //***************************************************************************
                if (connPackPages.size() > 0)
                {
                    String tempString = "";
                    // Reused for every pack and reset per pack below, so each pack's list holds
                    // only its own names.
                    StringBuffer kegpParametersList = new StringBuffer( 64 );

                    KEGP_Info info;
                    KEGP_Settings panel = null;
                    Enumeration parmEnum;
                    String parameter;

                    for (int i = 0; i < connPackPages.size(); i++)
                    {
                        info = (KEGP_Info) connPackInfo.elementAt(i);
                        kegpParametersList.setLength(0);
                        try
                        {

                            // save the page so its parameters are up to date
                            panel             = ( KEGP_Settings ) connPackPages.elementAt(i);
                            panel.save();

                            // Keys are the pack title plus the property name. For a pack titled X
                            // with properties host and port, this writes Xhost, Xport and
                            // Xkegp_parms = "host^port^", in enumeration order.
                            parmEnum = info.propertyNames();
                            while (parmEnum.hasMoreElements())
                            {
                                parameter = (String) parmEnum.nextElement();
                                settings.put( info.getTitle()+parameter, info.getProperty(parameter, ""));
                                kegpParametersList.append(parameter).append("^");
                            }

                            settings.put( info.getTitle()+"kegp_parms" , kegpParametersList.toString() );
                        }
                        catch(Exception any)
                        {
                            // A failing pack is reported and skipped; the loop goes on with the
                            // next pack.
                            parent.putText( any.toString());
                            parent.putText( any.getMessage());
                            parent.putStackTrace(any);
                        }
                    } // /END FOR
                }
                else
                {
                    // With no pack pages at all, conn_pack is marked !NONE! on the parent's
                    // settings.
                    parent.settings.put( "conn_pack", "!NONE!" );
                } // /END IF

                settings.put("MailServerAddress", Msettings.ServerName.getText() );
                settings.put("MailPort", Msettings.port.getText());
                settings.put("MailAccount", Msettings.MailAccount.getText());
                settings.put("MailFrom", Msettings.MailFrom.getText());
                settings.put("MailRetry", Msettings.MailRetry.getText());
                settings.put("MailTimeout", Msettings.MailTimeout.getText());
                settings.put("MailSize", Msettings.MailSize.getText());
                settings.put("MailDataServer", Msettings.dataServer.getText());
                settings.put("MailEncryptedData", (Msettings.encrypt.getState()?"Yes":"No"));
                // Every entry of the exception list becomes a situation, and the whole set is
                // saved before the filter interval is stored.
                KEGC_SituationManager sM = new KEGC_SituationManager();

                for(int i = 0 ; i <ExceptionSet.ExceptionList.getItemCount(); i++)
                {
                    sM.addSituation(ExceptionSet.ExceptionList.getItem(i));
                }
                if (parent.isDebug())
                    KEG_Message.putLog("MSG_CSI016");
                sM.Save();
                settings.put("FilterInterval", ExceptionSet.Interval.getText().trim());

                // Changes is set before the file is written, so the saved file carries it.
                settings.put("Changes", "Yes");
                try
                {
                    if (parent.isDebug())
                        KEG_Message.putLog("MSG_CSI015", SETTINGS_FILE );
                    // A write failure is reported, but the dialog is still disposed, and the
                    // parent is still refreshed below because Continue stays true.
                    settings.saveSettings(SETTINGS_FILE);
                }
                catch(Exception any)
                {
                    KEG_Message.put("MSG_CSI000", any.getMessage());
                    parent.putStackTrace(any);
                }
                dispose();
            }
            // True only when every check passed and the save branch ran.
            if(Continue)
            {
                parent.refresh();
                KEG_Message.put("MSG_CSI017");
            }
        }
        // show the help for the selected folder
        else if(source == HelpSend)
        {
            // Captions are compared case-insensitively with the localized folder names. A pack
            // folder opens kegcito only if its title equals the CONNECTION_PACK text; other
            // captions open no help.
            String sNode = index.getSelected().getCaption().trim();
            if(sNode.equalsIgnoreCase(res.getString("GENERAL")))
            {
                KEGC_HelpIndex hiGenP = new KEGC_HelpIndex(parent, "kegcgenp");
                hiGenP.start();
            }
            else
            if(sNode.equalsIgnoreCase(res.getString("E-MAIL")))
            {
                KEGC_HelpIndex hiEMLp = new KEGC_HelpIndex(parent, "kegcemlp");
                hiEMLp.start();
            }
            else
            if(sNode.equalsIgnoreCase(res.getString("TCPIP")))
            {
                KEGC_HelpIndex hiTCPp = new KEGC_HelpIndex(parent, "kegctcpp");
                hiTCPp.start();
            }
            else
            if(sNode.equalsIgnoreCase(res.getString("EXCEPTION_AVERAGE")))
            {
                KEGC_HelpIndex hiAVGp = new KEGC_HelpIndex(parent, "kegcavgp");
                hiAVGp.start();
            }
            else
            if(sNode.equalsIgnoreCase(res.getString("CONNECTION_PACK")))
            {
                KEGC_HelpIndex hiTO = new KEGC_HelpIndex(parent, "kegcito");
                hiTO.start();
            }
        }

    }  // /END doActions


    /**
     * Maps a send-time choice to minutes by exact equality with English resource text; -1 marks
     * choices with no fixed period.
     */
    private int getAverageTime(String timeInterval)
    {
        if (timeInterval.equals(resEN.getString("ONCE_PER_HOUR")))
            return 60;
        else
        if (timeInterval.equals(resEN.getString("ONCE_PER_HALF_HOUR")))
            return 30;
        else
        if (timeInterval.equals(resEN.getString("ONCE_PER_15_MINUTE")))
            return 15;
        else
        if (timeInterval.equals(resEN.getString("ONCE_PER_5_MINUTE")))
            return 5;
        else
        if (timeInterval.equals(resEN.getString("ONCE_PER_MINUTE")))
            return 1;
        else
        if(timeInterval.equals(resEN.getString("NEVER")) || timeInterval.equals(resEN.getString("SEND_AT_STARTUP")) || timeInterval.equals(resEN.getString("SEND_ON_EXIT")))
            return -1;
        // Any item not matched above counts as once a day.
        return 24*60;
    }  // /END


    /**
     * The getters return the live page and settings objects, so callers see and change the same
     * instances the dialog saves from.
     */
    public  KEGC_ExceptionSettings getExceptionSettings()
    {
        return ExceptionSet;
    }  // /END


    public  KEGC_GeneralSettings getGeneralSettings()
    {
        return GEsettings;
    }  // /END


    public  KEGC_MailSettings getMailSettings()
    {
        return Msettings;
    }  // /END


    public KEG_ClientSettings getSettings()
    {
        return settings;
    }  // /END


    public KEGC_SocketSettings getSocketSettings()
    {
        return Socks;
    }  // /END


    /**
     * Window events other than closing are ignored.
     */
    public void windowActivated(WindowEvent evt) {}
    public void windowClosed(WindowEvent evt) {}
    /**
     * Closing the window acts like Cancel: nothing is saved.
     */
    public void windowClosing(WindowEvent evt)
    {
        dispose();
    }  // /END


    public void windowDeactivated(WindowEvent evt) {}
    public void windowDeiconified(WindowEvent evt) {}
    public void windowIconified(WindowEvent evt) {}
    public void windowOpened(WindowEvent evt) {}
    
} // /End class
