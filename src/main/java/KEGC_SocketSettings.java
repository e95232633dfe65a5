/*
 * Builds an AWT panel for editing the client's list of server ports and addresses and its
 * accept-request port, and handles the panel's buttons. The constructor fills the list from up to
 * ten ServerPortN/ServerAddressN settings as "port:address" entries, loads the accept port and
 * move-server flag, then lays out two bordered sub-panels with nested GridBagLayouts.
 * actionPerformed dispatches on the event source: Add resolves a typed host and puts it at the
 * top, Up and Down swap neighbours, Delete and Edit remove the selected entry, and Ping tries a
 * TCP connection. Settings are only read here.
 */
import com.rallanix.art.common.KEG_BorderPanel;
import com.rallanix.art.common.KEG_ClientSettings;
import com.rallanix.art.common.KEG_Format;
import com.rallanix.art.common.KEG_IntegerTextField;
import com.rallanix.art.common.KEG_ResolveHostname;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Panel for socket settings
 */
public class KEGC_SocketSettings extends Panel implements ActionListener, KEG_ResourceTable {

  public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_SocketSettings.java,v 1.3 2005/09/12 08:03:42 devuser2 Exp $";
  public static String MAINT = "@(#) 1-32LKA,862.007,1-5C1NP,1-13157407, UE IY73479";

  KEG_IntegerTextField port;
  private Label portLabel;
  KEG_IntegerTextField Aport;
  private Label AportLabel;
  TextField ServerName;
  private Label Server;
  List ServerList;
  private Label ServerListLabel;
  Checkbox moveServer;
  private Button Add;
  private Button ping;
  private Button Up;
  private Button Down;
  private Button Delete;
  private Button Edit;

  private KEG_ClientSettings settings;
  private ResourceBundle res;

  /**
   * Accept-request port as read from settings at construction, kept apart from the editable Aport
   * field.
   */
  String OldAPort;

  KEGC_Client parent;
  KEGC_ClientGUI parentGUI;

  /**
 * gui instantiation and initialization
 */
public KEGC_SocketSettings(KEGC_Client parent) {
    int loop;

    this.parent = parent;
    parentGUI = parent.getclientGUI();
    settings = parent.settings;
    res = KEG_Resource.localResources;
    portLabel = new Label(res.getString("RES_SEND_DATA_PORT_NUMBER"));
    AportLabel = new Label(res.getString("RES_ACCEPT_REQUEST_PORT_NUMBER"));
    Server = new Label(res.getString("CENTRAL_SERVER_ADDRESS"));
    ServerName = new TextField(30);
    Add = new Button(res.getString("ADD"));
    ping = new Button(res.getString("PING"));
    Up = new Button(res.getString("UP"));
    Down = new Button(res.getString("DOWN"));
    Delete = new Button(res.getString("DELETE"));
    Edit = new Button(res.getString("EDIT"));
    ServerList = new List(5, false);
    ServerListLabel = new Label(res.getString("SERVER_PORT_AND_ADDRESS_LIST"));
    moveServer = new Checkbox(res.getString("MOVE_CONNECTED_SERVER_TO_THE_TOP"));
    port = new KEG_IntegerTextField("", 10);
    Aport = new KEG_IntegerTextField("", 10);

    setFont(new Font("Serif", Font.PLAIN, 12));

    // Slots 0 to 9 are read in order, so slot order becomes list order; a property of exactly ":"
    // means both the port and address values were empty strings, and that slot is skipped.
    for (loop = 0; loop < 10; loop++) {
      String property =
          new String(settings.getProperty("ServerPort" + loop) + ":" +
                     settings.getProperty("ServerAddress" + loop));
      if (!property.equals(":")) {
        ServerList.add(property);
      }
    }
    OldAPort = settings.getProperty("AcceptRequestPort");
    Aport.setText(OldAPort);
    // Compared case-insensitively, so "yes" or "YES" also ticks the box; any other value leaves it
    // unticked.
    if ( (settings.getProperty("MoveServer").equalsIgnoreCase("Yes"))) {
      moveServer.setState(true);
    }

    GridBagLayout gb = new GridBagLayout();
    setLayout(gb);
    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 0.0;
    c.weighty = 0.0;

    // begin "server"
    GridBagLayout sb = new GridBagLayout();
    Panel server = new KEG_BorderPanel(res.getString("SERVER_AND_PORT_SETTINGS"));
    server.setLayout(sb);
    GridBagConstraints s = new GridBagConstraints();
    s.insets = new Insets(0, 0, 0, 0);

    s.anchor = GridBagConstraints.WEST;
    s.gridx = 0;
    s.gridy = 0;
    sb.setConstraints(Server, s);
    server.add(Server);

    s.anchor = GridBagConstraints.WEST;
    s.gridx = 0;
    s.gridy = 1;
    sb.setConstraints(ServerName, s);
    server.add(ServerName);

    s.anchor = GridBagConstraints.WEST;
    s.gridx = 1;
    s.gridy = 0;
    sb.setConstraints(portLabel, s);
    server.add(portLabel);

    s.anchor = GridBagConstraints.WEST;
    s.gridx = 1;
    s.gridy = 1;
    sb.setConstraints(port, s);
    server.add(port);

    s.anchor = GridBagConstraints.WEST;
    s.gridx = 2;
    s.gridy = 1;
    sb.setConstraints(Add, s);
    server.add(Add);

    s.anchor = GridBagConstraints.WEST;
    s.gridx = 2;
    s.gridy = 2;
    sb.setConstraints(ping, s);
    server.add(ping);

    // The constraints object s is reused, so this inset and horizontal fill carry over to every
    // later component in the server panel until changed.
    s.insets = new Insets(2, 35, 0, 0);
    s.fill = GridBagConstraints.HORIZONTAL;
    s.anchor = GridBagConstraints.WEST;
    s.gridx = 0;
    s.gridy = 3;
    sb.setConstraints(ServerListLabel, s);
    server.add(ServerListLabel);

    s.anchor = GridBagConstraints.WEST;
    s.gridx = 0;
    s.gridy = 3;
    // The list spans five grid rows, 3 to 7, beside the Up, Down, Delete and Edit buttons in
    // column 1.
    s.gridheight = 5;
    sb.setConstraints(ServerList, s);
    server.add(ServerList);

    // Reset so the buttons that follow take one row each instead of inheriting the list's height.
    s.gridheight = 1;

    s.anchor = GridBagConstraints.CENTER;
    s.gridx = 1;
    s.gridy = 3;
    sb.setConstraints(Up, s);
    server.add(Up);

    s.anchor = GridBagConstraints.CENTER;
    s.gridx = 1;
    s.gridy = 4;
    sb.setConstraints(Down, s);
    server.add(Down);

    s.anchor = GridBagConstraints.CENTER;
    s.gridx = 1;
    s.gridy = 5;
    sb.setConstraints(Delete, s);
    server.add(Delete);

    s.anchor = GridBagConstraints.CENTER;
    s.gridx = 1;
    s.gridy = 6;
    sb.setConstraints(Edit, s);
    server.add(Edit);

    s.anchor = GridBagConstraints.CENTER;
    s.gridx = 0;
    s.gridy = 7;
    sb.setConstraints(moveServer, s);
    server.add(moveServer);

    c.fill = GridBagConstraints.BOTH;
    // A width of 0 equals GridBagConstraints.REMAINDER, so each sub-panel ends its row; the server
    // panel spans rows 3 to 8 and the port panel starts at row 10.
    add(server, gb, c, 0, 3, 0, 6);

    // begin "port"
    GridBagLayout pb = new GridBagLayout();
    // This local panel shadows the port field for the rest of the constructor; the port text field
    // was already placed above.
    Panel port = new KEG_BorderPanel(res.getString("PORT_SETTINGS"));
    port.setLayout(pb);
    GridBagConstraints p = new GridBagConstraints();

    p.insets = new Insets(0, 0, 0, 0);

    p.anchor = GridBagConstraints.WEST;
    p.gridx = 0;
    p.gridy = 0;
    pb.setConstraints(AportLabel, p);
    port.add(AportLabel);

    p.anchor = GridBagConstraints.WEST;
    p.gridx = 1;
    p.gridy = 0;
    pb.setConstraints(Aport, p);
    port.add(Aport);

    c.fill = GridBagConstraints.BOTH;
    add(port, gb, c, 1, 10, 0, 4);

    //--------------------------------------------------------------------
    Add.addActionListener(this);
    Up.addActionListener(this);
    Down.addActionListener(this);
    Delete.addActionListener(this);
    Edit.addActionListener(this);
    ping.addActionListener(this);
  }

  public void actionPerformed(ActionEvent evt) {
    KEG_ResolveHostname rsh;
    evt.getActionCommand();

    Object source = evt.getSource();
    // ADD button
    if (source == Add) {
      // The cap of ten matches the ten ServerPort/ServerAddress slots read in the constructor;
      // blank-only input is refused by the trims.
      if (ServerList.getItemCount() < 10 &&
          port.getText().trim().length() > 0 &&
          ServerName.getText().trim().length() > 0) {

        String tempServerName = ServerName.getText().trim();
        String tempServerPort = port.getText().trim();

        String localHostname = "unknown";
        try {
        	InetAddress localHost = InetAddress.getLocalHost();
        	// The local address is looked up back to a name so the resolver gets a canonical
        	// lowercase host name; any lookup failure leaves "unknown".
        	InetAddress localCanonicalHost = InetAddress.getByName(localHost.getHostAddress());
        	localHostname = localCanonicalHost.getHostName().toLowerCase();
        	
        } catch (Exception ex) {
        	// do nothing
        }
        
        
        rsh = new KEG_ResolveHostname(
            parent,
            parent.getFrame(),
            tempServerName,
            tempServerPort,
            ServerList, localHostname);
        
        String resolvedHostname = rsh.getResolvedHostname();
        // An empty resolved name adds nothing and leaves the typed text in place for correction.
        if (resolvedHostname.length() > 0) {
        	
          String tempServer = tempServerPort + ":" + resolvedHostname; 
            
          // New entries always go to index 0, so the most recently added server is tried first in
          // list order.
          ServerList.add(tempServer, 0); // always add to the top
          ServerName.setText("");
          port.setText("");

        }
      } // end ADD if
    } // end ADD button
    // UP button
    else if (source == Up) {
      int selection = ServerList.getSelectedIndex();
      // Index 0 cannot move up and -1 means nothing is selected. Example: items A,B,C with C
      // selected at 2 gives A,C,B with C still selected at 1.
      if (selection > 0) {
        String temp = new String(ServerList.getItem(selection - 1));
        ServerList.replaceItem( (ServerList.getItem(selection)), selection - 1);
        ServerList.replaceItem(temp, selection);
        ServerList.select(selection - 1);
      }
    } // end UP button
    // DOWN button
    else if (source == Down) {
      int selection = ServerList.getSelectedIndex();
      // Both no selection (-1) and the last item are excluded, since neither can move down.
      if (selection >= 0 && selection < ServerList.getItemCount() - 1) {
        String temp = new String(ServerList.getItem(selection + 1));
        ServerList.replaceItem( (ServerList.getItem(selection)), selection + 1);
        ServerList.replaceItem(temp, selection);
        ServerList.select(selection + 1);
      }
    } // end DOWN button
    // DELETE button
    else if (source == Delete) {
      int selection = ServerList.getSelectedIndex();
      if (selection != -1) {
        // The neighbour is selected before deleting so the highlight survives the removal.
        // Example: items A,B,C, deleting B at 1 selects C at 2, then after removal C sits at 1 and
        // stays selected; deleting the last item selects the one before it.
        if (selection == ServerList.getItemCount() - 1) {
          ServerList.select(selection - 1);
        }
        else {
          ServerList.select(selection + 1);
        }
        ServerList.delItem(selection);
      }
    } // end DELETE button
    // EDIT button
    else if (source == Edit) {
      int selection = ServerList.getSelectedIndex();
      if (selection >= 0) {
        String temp = new String(ServerList.getSelectedItem());
        // Entries have the form "port:address", so the first token is the port and the second the
        // address.
        StringTokenizer st = new StringTokenizer(temp, ":");
        port.setText(st.nextToken());
        ServerName.setText(st.nextToken());
        // The entry is taken out so that pressing Add after editing reinserts it, at the top.
        ServerList.delItem(selection);
      }
    } // end EDIT button
    // PING button
    else if (source == ping) {
      // These lengths are not trimmed, unlike Add; port text that Integer.parseInt cannot read
      // throws NumberFormatException out of this handler.
      if (port.getText().length() > 0 && ServerName.getText().length() > 0) {
        if (pingHost(ServerName.getText(), Integer.parseInt(port.getText()))) {
          new KEGC_PingWarning(parentGUI,
                               KEG_Format.format(res, "CSS_TXT000",
                                                 ServerName.getText()));
        }
        else {
          new KEGC_PingWarning(parentGUI,
                               KEG_Format.format(res, "CSS_TXT001",
                                                 ServerName.getText()));
        }
      }
    } // end PING button
  } // end actionPerformed

  //-----------------------------------------------------------------------------
  private void add(Component c, GridBagLayout gbl, GridBagConstraints g,
                   int x, int y, int w, int h) {
    // Writes position and span into the shared constraints object, so the caller's other settings
    // such as fill are kept and reused for later components.
    g.gridx = x;
    g.gridy = y;
    g.gridwidth = w;
    g.gridheight = h;
    gbl.setConstraints(c, g);
    add(c);
  } // end add

  /**
   * Returns true only when a TCP connection to host and port can be opened; the socket is closed
   * at once and nothing is sent.
   */
  private boolean pingHost(String host, int port) {

    try {
      // Binds to the client's configured local address, with local port 0 so the system picks any
      // free port.
      new Socket(host, port, parent.getInetAddr(), 0).close();
    }
    catch (Exception e) {
      // On any failure the target and local address are reported before the stack trace, then the
      // method reports failure.
      parent.putText(host + ":" + String.valueOf(port) + ":" +
                     parent.getInetAddr().toString());
      parent.putStackTrace(e);
      return false;
    }

    return true;

  } // end pingHost

  /**
   * Turns the input widgets on or off together; the moveServer checkbox and the labels are not
   * changed.
   */
  public void setEnabled(boolean enabled) {
    port.setEnabled(enabled);
    Aport.setEnabled(enabled);
    Add.setEnabled(enabled);
    Up.setEnabled(enabled);
    Down.setEnabled(enabled);
    Delete.setEnabled(enabled);
    Edit.setEnabled(enabled);
    ServerName.setEnabled(enabled);
    ServerList.setEnabled(enabled);
    ping.setEnabled(enabled);
  } // end setEnabled
}
