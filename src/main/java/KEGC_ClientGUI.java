/*
 * Builds the client's main AWT window and keeps the menus, the picture toolbar, the message text
 * area and the parent client's flags in step. The constructor runs four builder steps in a fixed
 * order: the objects step creates every menu item and the text area, and the shortcut, menu and
 * frame steps then use them. The start option held by the parent client decides whether the
 * toolbar shows and whether the admin items stay enabled. Menu clicks and toolbar clicks go to
 * KEGC_ClientAction objects. Checkbox items come back to itemStateChanged, which flips the
 * parent's flags, resizes the layout or saves the logging choice.
 */
import com.rallanix.art.common.KEG_ClientSettings;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.common.KEG_Toolbar;
import com.rallanix.art.common.KEG_ToolbarImageSet;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ResourceBundle;

/////////////////////////////////////////////////////////////////////////////////
/**
* This class implements the Client GUI.
*/
public class KEGC_ClientGUI extends Frame 
   implements ItemListener, KEG_ResourceTable 
{
   //***************************************************************************
   /** Identifier */
   public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_ClientGUI.java,v 1.1 2005/09/12 08:03:03 devuser Exp $";
   public static String MAINT = "@(#) UE IY73479";
   
   //***************************************************************************
   private static final String CID = KEGC_ClientGUI.class.getName();

   //***************************************************************************
   private KEGC_Client   parent;
   /**
    * Set to this same object in guiCreateObjects, so the frame calls below act on this window; it
    * must be set before createToolbarCbis, which loads images through its toolkit.
    */
   private Frame         mainFrame;
   private MenuBar       mBar;
   private Menu          fileMenu;
   private Menu          helpMenu;
   private Menu          Views;
   private Menu          Tools;
   private Menu          DebugAll;
   private MenuItem      Topic;
   private MenuItem      tips;
   private MenuItem      About;
   private MenuItem      Authors;
   private MenuItem      miMaint;
   private MenuItem      Setting;
   private MenuItem      Exit;
   private MenuItem      Run;
   private MenuItem      SendDetail;
   private CheckboxMenuItem    Debg;
   private CheckboxMenuItem    DebgDate;
   private CheckboxMenuItem    ToolBar;
   private CheckboxMenuItem    Status;
   private CheckboxMenuItem    LogMessages;
   private CheckboxMenuItem    ClearMessages;
   private CheckboxMenuItem    ResetLogFile;
   /**
    * Static, so the message area is one shared field for the class, and each new instance replaces
    * it for all callers of setTarea.
    */
   private static TextArea     TArea;
  
   /**
    * Initial rows and columns of the message area; guiResetComponents later sets its pixel bounds
    * directly.
    */
   private static final int TEXT_AREA_ROWS = 5;
   private static final int TEXT_AREA_COLUMNS = 60;

   //***************************************************************************
   Panel pnlTool;

   private GridBagLayout Layout;
   private GridBagConstraints constraint;

   //***************************************************************************
   private ResourceBundle res;
   private ResourceBundle resEN;

   KEG_Toolbar cbPictures;
   
   /**
    * Static handle to the most recently constructed window, assigned first thing in the
    * constructor.
    */
   static KEGC_ClientGUI instanceGUI = null;                   
  
   /////////////////////////////////////////////////////////////////////////////
   public KEGC_ClientGUI(  KEGC_Client parentRef)
   { 
      // Publish the instance before any builder step runs, so code reached from the builders can
      // already find it.
      instanceGUI = this;
      // Localized strings used for every menu label and toolbar label below; getString throws
      // MissingResourceException if a key is absent.
      res = KEG_Resource.localResources;
      parent = parentRef;
      // Must come first: the shortcut, menu and frame steps all dereference the menu items, menus
      // and text area created here.
      guiCreateObjects();
      guiCreateShortcuts();
      guiCreateMenu();
      guiCreateFrame();
      
   }  //==============================================================

   /////////////////////////////////////////////////////////////////////////////
   private void addToFrame( Component comp, 
                            GridBagLayout gridBag,
                            GridBagConstraints constraint,
                            int xpos,
                            int ypos,
                            int xsize, 
                            int ysize)
   {

       // Copies the grid position and span into the shared constraints object, registers them for
       // the component and adds the component to the frame.
       constraint.gridx = xpos;
       constraint.gridy = ypos;
       constraint.gridwidth = xsize;
       constraint.gridheight = ysize;

       gridBag.setConstraints( comp, constraint);
       mainFrame.add( comp);
   }
   
   /////////////////////////////////////////////////////////////////////////////
   private KEG_ToolbarImageSet[] createToolbarCbis()
   {  // create the picture
      // button footprints
      KEG_ToolbarImageSet[] cbiArray = new KEG_ToolbarImageSet[4];
      KEG_ToolbarImageSet cbi = null;
  
      // load icons
      String imageDir = new StringBuffer("resources").
         append(File.separator).
         append("small").
         append(File.separator).
         toString();
  
      // Each image set gets an identifier, a localized label and four images, loaded from files
      // whose names end in dis, on, fly and off, in that order; Toolkit.getImage defers loading,
      // so a missing file does not throw here.
      cbiArray[0] = new KEG_ToolbarImageSet(  "SENDSUMMARY",
                                 res.getString( "SEND_SUMMARY_DATA"),
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "transmit_dis32.gif").toString()),
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "transmit_on32.gif").toString()), 
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "transmit_fly32.gif").toString()),
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "transmit_off32.gif").toString()));
  
      // The send-detail set passes its four images in the order ddsend4, ddsend1, ddsend2,
      // ddsend3.
      cbiArray[1] = new KEG_ToolbarImageSet(  "SENDDETAIL",
                                 res.getString( "SEND_DETAIL_DATA"),
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "ddsend4.gif").toString()),
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "ddsend1.gif").toString()), 
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "ddsend2.gif").toString()),
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "ddsend3.gif").toString()));
  
      cbiArray[2] = new KEG_ToolbarImageSet(  "SETUP",
                                 res.getString( "SETTINGS"),
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "set_dis32.gif").toString()),
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "set_on32.gif").toString()), 
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "set_fly32.gif").toString()),
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "set_off32.gif").toString()));
  
      cbiArray[3] = new KEG_ToolbarImageSet(  "EXIT",
                                 res.getString( "EXIT"),
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "exit_dis32.gif").toString()),
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "exit_on32.gif").toString()), 
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "exit_fly32.gif").toString()),
                                 mainFrame.getToolkit().getImage( 
                                    new StringBuffer( imageDir).
                                    append( "exit_off32.gif").toString()));
  
      // The array order is summary, detail, setup, exit; setRun and setSendDetail address the
      // toolbar as (0, 0) and (0, 1).
      return cbiArray;
   }  //--------------------------------------------------------------------

   /////////////////////////////////////////////////////////////////////////////
   public Frame getFrame()   {return mainFrame;}

   /////////////////////////////////////////////////////////////////////////////
   public int getFrameHeight()
   {
      // Reads the current size in pixels; before the frame is sized or shown this is 0.
      Dimension dim = new Dimension(mainFrame.getSize());
      return dim.height;
   }

   /////////////////////////////////////////////////////////////////////////////
   public int getFrameWidth()
   {
      Dimension dim = new Dimension(mainFrame.getSize());
      return dim.width;
   }

   /////////////////////////////////////////////////////////////////////////////
   public int getFrameXLocation()
   {
      // Location is relative to the screen for a top-level frame.
      Point point = mainFrame.getLocation();
      return point.x;
   }

   /////////////////////////////////////////////////////////////////////////////
   public int getFrameYLocation()
   {
      Point point = new Point(mainFrame.getLocation());
      return point.y;
   }

   /////////////////////////////////////////////////////////////////////////////
   public KEG_ClientSettings getclientSettings()   {return parent.settings;}

   /////////////////////////////////////////////////////////////////////////////
   private void guiCreateFrame()
   {
      setLayout( new BorderLayout());

      // Creates the toolbar from the four image sets built above.
      cbPictures = new KEG_Toolbar(4, createToolbarCbis(), 0,0);
      cbPictures.setVisible( true);

      // set the picture button panel
      pnlTool = new Panel();
      // A 1-by-1 grid makes the toolbar fill the whole panel.
      pnlTool.setLayout( new GridLayout( 1, 1, 1, 1));
      pnlTool.add( cbPictures);
  
      // depending on start parameter
      // do we show the picture bar or not?
      if (parent.option.equalsIgnoreCase( "-admin"))
      {
         // With -admin the toolbar shows; with -client it is hidden; with any other option, such
         // as -send, the panel keeps its default visible state.
         pnlTool.setVisible( true);
      }
      else if (parent.option.equalsIgnoreCase( "-client"))
      {
         pnlTool.setVisible( false);
         // In client mode the admin items are disabled and the ToolBar check mark is cleared, so
         // the View menu matches the hidden panel.
         setMode( false);
         ToolBar.setState( false);
      }
  
      // BorderLayout puts the toolbar across the top and lets the message area take the rest of
      // the frame.
      add( pnlTool, BorderLayout.NORTH);
      
      // Read-only, 10-point plain font; text reaches the area only through code such as setTarea.
      Font fontArea = new Font("SansSerif", Font.PLAIN, 10);
      TArea.setFont(fontArea);
      TArea.setEditable(false);
      add(TArea, BorderLayout.CENTER);
   
      // The toolbar serves as its own mouse and motion listener, which it needs to react to
      // pointer moves and clicks over its buttons.
      cbPictures.addMouseListener( cbPictures);
      cbPictures.addMouseMotionListener( cbPictures);
      // Each action listener carries a command code and the parent client, so one handler class
      // serves the toolbar and every plain menu item; the toolbar sends all its clicks through the
      // single TOOLBAR code.
      cbPictures.addActionListener( new KEGC_ClientAction( KEGC_ClientAction.TOOLBAR, parent));
      Exit.addActionListener( new KEGC_ClientAction( KEGC_ClientAction.EXIT, parent));
      About.addActionListener( new KEGC_ClientAction( KEGC_ClientAction.ABOUT, parent));
      Setting.addActionListener( new KEGC_ClientAction( KEGC_ClientAction.SETTING, parent));
      Run.addActionListener( new KEGC_ClientAction( KEGC_ClientAction.SENDSUMMARY, parent));
      SendDetail.addActionListener( new KEGC_ClientAction( KEGC_ClientAction.SENDDETAIL, parent));
      Topic.addActionListener( new KEGC_ClientAction( KEGC_ClientAction.HELP, parent));
      tips.addActionListener( new KEGC_ClientAction( KEGC_ClientAction.TIPS, parent));
      Authors.addActionListener( new KEGC_ClientAction( KEGC_ClientAction.AUTHORS, parent));
      miMaint.addActionListener( new KEGC_ClientAction( KEGC_ClientAction.EVENT_MAINT, parent));

      // listen to window events
      mainFrame.addWindowListener( new KEGC_WindowAction( parent));

      // All checkbox items report to itemStateChanged in this class instead of to an action
      // object.
      Debg.addItemListener( this);
      DebgDate.addItemListener( this);
      LogMessages.addItemListener( this);
      ToolBar.addItemListener( this);
      Status.addItemListener( this);
      ClearMessages.addItemListener( this);
      ResetLogFile.addItemListener( this);
   }  //---------------------------------------------------------------------

   /////////////////////////////////////////////////////////////////////////////
   private void guiCreateMenu()
   {
      // build up the GUI
      DebugAll.add(DebgDate);
      // The debug submenu holds the timestamp and extended-message toggles, a separator, then the
      // log, clear and reset items.
      DebugAll.add(Debg);
      DebugAll.addSeparator();
      DebugAll.add(LogMessages);
      DebugAll.add(ClearMessages);
      DebugAll.add(ResetLogFile);
    
      // file
      fileMenu.add(Setting);
      fileMenu.addSeparator();
      fileMenu.add(Exit);
    
      //help   
      helpMenu.add(Topic);
      helpMenu.add(tips);
      helpMenu.addSeparator();
      helpMenu.add(miMaint);
      helpMenu.add(Authors);
      helpMenu.add(About);
    
      //view
      Views.add(ToolBar);
      Views.add(Status);
      Tools.add(Run);
      Tools.add(SendDetail);
      Tools.addSeparator();    
      // Nesting the debug submenu inside the Action menu makes it a cascading submenu.
      Tools.add(DebugAll);
    
    
      // build the menubar
      mBar.add(fileMenu);
      mBar.add(Views);
      mBar.add(Tools);
      mBar.add(helpMenu);
    
      // show it
      mainFrame.setMenuBar( mBar);
   }  //--------------------------------------------------------------------

   /////////////////////////////////////////////////////////////////////////////
   private void guiCreateObjects()
   {
      // All later frame calls go through mainFrame, which is this window.
      mainFrame = this;
      
      // Created before parent.bTArea is raised, so code that checks that flag finds the area
      // already made.
      TArea = new TextArea(
         TEXT_AREA_ROWS, 
         TEXT_AREA_COLUMNS);
      // Tells the parent client that the message area exists.
      parent.bTArea = true;
      
      mBar = new MenuBar();
      fileMenu = new Menu( res.getString( "FILE"));
      helpMenu = new Menu( res.getString( "HELP"));
      Views = new Menu( res.getString( "VIEWS"));
      Tools = new Menu( res.getString( "ACTION"));
      DebugAll = new Menu(res.getString( "DEBUG"));

      Topic = new MenuItem( res.getString( "HELP_TOPICS"));
      tips = new MenuItem( res.getString( "TIPS"));
      About = new MenuItem( res.getString( "ABOUT_MANAGER_CLIENT"));
      Authors = new MenuItem( res.getString( "ABOUT_AUTHORS"));
      miMaint = new MenuItem( res.getString( "ABOUT_MAINTENANCE"));
      Setting = new MenuItem( res.getString( "SETTINGS"));
      Exit = new MenuItem( res.getString( "EXIT"));
      Run = new MenuItem( res.getString( "SEND_SUMMARY_DATA"));
      SendDetail = new MenuItem( res.getString( "SEND_DETAIL_DATA"));
      Debg = new CheckboxMenuItem( res.getString( "EXTENDED_MESSAGES"));
      // Only DebgDate, ToolBar, Status and LogMessages start checked; the other checkbox items
      // start cleared.
      DebgDate = new CheckboxMenuItem( res.getString( "DATE_AND_TIME"), true);

      ToolBar = new CheckboxMenuItem( res.getString( "TOOLBAR"), true);
      Status = new CheckboxMenuItem( res.getString( "CONSOLE"), true);
      LogMessages = new CheckboxMenuItem( res.getString( "LOG_CONSOLE"), true);
      ClearMessages = new CheckboxMenuItem( res.getString( "CLEAR_CONSOLE"));
      ResetLogFile = new CheckboxMenuItem( res.getString( "RESET_CONSOLE_FILE"));

      // now make up only the icon
      String iconPath = new StringBuffer("resources").
         append(File.separator).
         append("small").
         append(File.separator).
         append("transmit_on32.gif").
         toString();
      // The window icon reuses the summary transmit image from the same resources/small directory
      // as the toolbar.
      Image imgCap = mainFrame.getToolkit().getImage( iconPath);
      mainFrame.setIconImage(imgCap);
      mainFrame.setBackground( SystemColor.text);
      // Appends ":" and the AcceptRequestPort setting to the shared static title; with no such
      // setting the title ends in a bare ":". Since the static is changed in place, each
      // construction adds one more suffix.
      KEGC_Client.clientTitle = KEGC_Client.clientTitle.concat(
            new StringBuffer(":").
            append(parent.settings.getProperty("AcceptRequestPort", "")).toString());
      mainFrame.setTitle(KEGC_Client.clientTitle);
	  
   } //----------------------------------------------------------------

   /////////////////////////////////////////////////////////////////////////////
   private void guiCreateShortcuts()
   {
      // set the keyboard shortcuts
      Exit.setShortcut(new MenuShortcut(KeyEvent.VK_X));
      // A MenuShortcut built from a key alone uses the platform's menu modifier key, such as Ctrl
      // on most systems.
      Setting.setShortcut(new MenuShortcut(KeyEvent.VK_S));
      Topic.setShortcut(new MenuShortcut(KeyEvent.VK_H));
      tips.setShortcut(new MenuShortcut(KeyEvent.VK_P));
      About.setShortcut(new MenuShortcut(KeyEvent.VK_A));
      Run.setShortcut(new MenuShortcut(KeyEvent.VK_M));
      SendDetail.setShortcut(new MenuShortcut(KeyEvent.VK_D));
      // Menu extends MenuItem, so the debug submenu can carry a shortcut too.
      DebugAll.setShortcut(new MenuShortcut(KeyEvent.VK_T));
   }  //--------------------------------------------------------------------

   /////////////////////////////////////////////////////////////////////////////
   private void guiResetComponents()
   {
      // Copies the current frame size; the method then resets both the text area bounds and the
      // frame size from it.
      Dimension dim = new Dimension(mainFrame.getSize());
   
      // With the console shown, the text area starts at y 90 and gets the frame height less 100.
      // For a 500 by 300 frame that is bounds (9, 90, 482, 200).
      if (Status.getState())
      {
         int y = 90;
         int height = dim.height - 100;
         if (!ToolBar.getState())
         {
            // Without the toolbar the area moves up 40 pixels and grows 40: the same 500 by 300
            // frame gives (9, 50, 482, 240).
            y -= 40;
            height += 40;
         }
         
         // A frame under 150 pixels high grows by 150 and so does the area: a 120-pixel frame with
         // the toolbar gives area height 20 + 150 = 170 and frame height 270.
         if (dim.height < 150)
         {
            dim.height += 150;
            height += 150;
         }
         TArea.setBounds(9, y, dim.width - 18, height);
         setSize(dim.width, dim.height);
      }
      else
      {
         // With the console hidden the frame shrinks to a fixed height: 101 pixels with the
         // toolbar, 50 without, keeping its width.
         if (ToolBar.getState())
            setSize(dim.width, 101);
         else
            setSize(dim.width, 50);
      }
      // Repaint so the new bounds show at once.
      repaint();
   }  //--------------------------------------------------------------------

   /////////////////////////////////////////////////////////////////////////////
   private void guiSetCheckMarks()
   {
   }  //--------------------------------------------------------------------

   /////////////////////////////////////////////////////////////////////////////
   void guiShowFrame()
   {
      // Used only to center the frame when the saved position is off screen; the frame size itself
      // comes from the settings.
      final int WIDTH = 450;
      final int HEIGHT = 240;
      Point point;
      Dimension dim;
      int pointx;
      int pointy;
   
      if (parent.option.equalsIgnoreCase("-admin") ||
          parent.option.equalsIgnoreCase("-send"))
      {
         // LocationX, LocationY, SizeX and SizeY must hold integers; a missing or non-numeric
         // value makes parseInt throw NumberFormatException.
         pointx = Integer.parseInt(parent.settings.getProperty("LocationX"));
         pointy = Integer.parseInt(parent.settings.getProperty("LocationY"));
         // Negative saved coordinates are raised to 0.
         point = new Point((pointx > 0) ? pointx : 0, (pointy > 0) ? pointy : 0);
         dim = new Dimension(Integer.parseInt(parent.settings.getProperty("SizeX")),
                             Integer.parseInt(parent.settings.getProperty("SizeY")));
         mainFrame.setSize(dim.width, dim.height);

         // From here dim holds the screen size instead of the frame size.
         dim = mainFrame.getToolkit().getScreenSize();
         // The saved point is kept when it lies on the screen. Otherwise the frame is centered as
         // a 450 by 240 box: on a 1024 by 768 screen, LocationX 2000 gives (287, 264).
         if (dim.width > point.x && dim.height > point.y)
            mainFrame.setLocation(point);
         else
            mainFrame.setLocation((dim.width-WIDTH)/2, (dim.height-HEIGHT)/2);
      }
      else if(parent.option.equalsIgnoreCase( "-client"))
      {
         // Client mode uses the same settings as admin mode but sets the size before reading the
         // location. For any option other than -admin, -send and -client, no size or location is
         // set before showing.
         dim = new Dimension(Integer.parseInt(parent.settings.getProperty("SizeX")),
                             Integer.parseInt(parent.settings.getProperty("SizeY")));
         mainFrame.setSize(dim.width, dim.height);
         pointx = Integer.parseInt(parent.settings.getProperty("LocationX"));
         pointy = Integer.parseInt(parent.settings.getProperty("LocationY"));
         point = new Point((pointx > 0) ? pointx : 0, 
                           (pointy > 0) ? pointy : 0);

         dim = mainFrame.getToolkit().getScreenSize();                   
         if (dim.width > point.x && dim.height > point.y)
         {
            mainFrame.setLocation(point);
         }
         else
         {
            mainFrame.setLocation((dim.width-WIDTH)/2, (dim.height-HEIGHT)/2);
         }     
      }
  
      // Shows the window and raises it above other windows.
      mainFrame.setVisible( true);
      mainFrame.toFront();
   }  //------------------------------------------------------------------

   /////////////////////////////////////////////////////////////////////////////
   public void itemStateChanged( ItemEvent e)
   {
      Object item;
      Object source;
      int state;
      String param;
      StringBuffer sBuf = new StringBuffer();
   
      // The item, source, state and parameter string are read up front so the deep debug trace can
      // log all four.
      item = e.getItem();
      source = e.getSource();
      state = e.getStateChange();
      param = e.paramString();
      
      // The four trace lines reuse one buffer, cleared with setLength(0) between them.
      if (KEGC_Client.bDebugDeep)
      {
         parent.logText(sBuf.
            append("KEGCCLX92 itemStateChanged() item:         ").
            append(item.toString()).toString());
         
         sBuf.setLength(0);
         parent.logText(sBuf.
            append("KEGCCLX92 itemStateChanged() item source:  ").
            append(source.toString()).toString());
         
         sBuf.setLength(0);
         parent.logText(sBuf.
            append("KEGCCLX92 itemStateChanged() state change: ").
            append( state).toString());
         
         sBuf.setLength(0);
         parent.logText(sBuf.
            append("KEGCCLX92 itemStateChanged() item param:   ").
            append(param).toString());
      }
  
      // Toolbar and console toggles show or hide their component and then resize the frame through
      // guiResetComponents.
      if (source == ToolBar && state == ItemEvent.SELECTED)
      {
         pnlTool.setVisible(true);
         guiResetComponents();
      }
      else if (source == ToolBar && state == ItemEvent.DESELECTED)
      {
         pnlTool.setVisible(false);
         guiResetComponents();
      }
      else if (source == Status && state == ItemEvent.SELECTED)
      {
         TArea.setVisible(true);
         guiResetComponents();
      }
      else if (source == Status && state == ItemEvent.DESELECTED)
      {
         TArea.setVisible(false);
         guiResetComponents();
      }
      else if (source == ClearMessages && state == ItemEvent.SELECTED)
      {
         // The clear and reset items work as one-shot commands: their check mark is cleared at
         // once, and only a SELECTED event acts.
         ClearMessages.setState(false);
         // Clears the parent's text total by replacing it with a new empty string, then posts
         // message MSG_CCL035.
         parent.newTotal = new String(); 
         KEG_Message.put("MSG_CCL035");
      }
      else if (source == ResetLogFile && state == ItemEvent.SELECTED)
      {
         ResetLogFile.setState(false);
         // The log-start notice and message MSG_CCL036 follow only when the file was actually
         // deleted; if delete returns false, nothing else happens.
         if (parent.LogFile.delete())
         {
            parent.notifyLogStarting();
            KEG_Message.put("MSG_CCL036");
         }
      }
      else if (source == Debg)
      {
         // Debug and timestamp toggles copy the new state into the parent's flags; the logger
         // reads these flags, not the menu items.
         if (state == ItemEvent.SELECTED)
         {
            parent.bDebg = true;
         }
         else if (state == ItemEvent.DESELECTED)
         {
            parent.bDebg = false;
         }
      }
      else if (source == DebgDate)
      {
         if (state == ItemEvent.SELECTED)
         {
            parent.bDebgDate = true;
         }
         else if (state == ItemEvent.DESELECTED)
         {
            parent.bDebgDate = false;
         }
      }
      else if(source == LogMessages)
      {
         if (state == ItemEvent.SELECTED)
         {
            parent.bLogMessages = true;
         }
         else if (state == ItemEvent.DESELECTED)
         {
            parent.bLogMessages = false;
         }
         // The logging choice is stored as "Yes" or "No" under Logging and written to the settings
         // file at once, so it lasts across restarts.
         parent.settings.put("Logging", (parent.bLogMessages) ? "Yes" : "No");
         parent.settings.saveSettings("candle.set");
      }
   }  //--------------------------------------------------------------------

   /////////////////////////////////////////////////////////////////////////////
   public void setDebg( boolean state)   {Debg.setState( state);}

   /////////////////////////////////////////////////////////////////////////////
   public void setDebug(boolean debug)   {parent.bDebg = debug; Debg.setState(debug);}

   /////////////////////////////////////////////////////////////////////////////
   public void setDebugTimeStamps(boolean stamps) {parent.bDebgDate = stamps; DebgDate.setState(stamps);}

   /////////////////////////////////////////////////////////////////////////////
   public void setLogMessages( boolean log)
   {
      // The flag is always set, but the menu item is touched only when the parent runs with a GUI.
      parent.bLogMessages = log;
      if (parent.bIsGUI)
      {
         LogMessages.setState( log);
      }
   }  //--------------------------------------------------------------------

   /////////////////////////////////////////////////////////////////////////////
   public void setLogmessage( boolean log)   {LogMessages.setState( log);}

   /////////////////////////////////////////////////////////////////////////////
   public void setMode( boolean admin)
   {
      // Enables or disables the admin items together; Exit, About, Authors and the maintenance
      // item are not in the list, so this method never changes them.
      Setting.setEnabled( admin);
      Debg.setEnabled( admin);
      DebgDate.setEnabled( admin);
      ToolBar.setEnabled( admin);
      Status.setEnabled( admin);
      SendDetail.setEnabled( admin);
      Topic.setEnabled( admin);
      tips.setEnabled( admin);
      Run.setEnabled( admin);
      LogMessages.setEnabled( admin);
      ResetLogFile.setEnabled( admin);
      ClearMessages.setEnabled( admin);
   }

   /////////////////////////////////////////////////////////////////////////////
   public void setRun( boolean enable) 
   {
      // Keeps the Send Summary menu item and toolbar button (0, 0) in the same enabled state;
      // setRunEnable changes only the menu item.
      Run.setEnabled(enable);
      // The toolbar has separate enable and disable calls, so the flag chooses between them.
      if (enable)
         cbPictures.setEnabled(0, 0);
      else
         cbPictures.setDisabled(0, 0);
   }

   /////////////////////////////////////////////////////////////////////////////
   public void setRunEnable(boolean enable)   {Run.setEnabled(enable);}

   /////////////////////////////////////////////////////////////////////////////
   public void setSendDetail(boolean enable)
   {
      // Same pairing as setRun, for Send Detail and toolbar button (0, 1).
      SendDetail.setEnabled(enable);
      if (enable)
         cbPictures.setEnabled(0, 1);
      else
         cbPictures.setDisabled(0, 1);
   }
   /////////////////////////////////////////////////////////////////////////////
public void setSendDetailEnable(boolean enable)
 {
    // Changes only the menu item; the toolbar button keeps its state.
    SendDetail.setEnabled(enable);
  }

/////////////////////////////////////////////////////////////////////////////
public void setStay(boolean stay)   {parent.stay = stay;}

/////////////////////////////////////////////////////////////////////////////
public void setTarea(String text)   {TArea.setText(text);}

/////////////////////////////////////////////////////////////////////////////
public void setToolBar(boolean state)   {ToolBar.setState(state);}

/////////////////////////////////////////////////////////////////////////////
public void setWait(boolean wait)   {parent.wait = wait;}
   
/////////////////////////////////////////////////////////////////////////////
public void setcbPicturesdisable(int row, int col)   {cbPictures.setDisabled(row, col);}
   
  //-----------------------------------------------------------

   /////////////////////////////////////////////////////////////////////////////
   public void writelog()
   {
     // Writes a fixed test line through the parent's putText.
     parent.putText("test if clientGUI works.");
   }
}
