import com.rallanix.art.common.KEG_ImageLabel;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

/**
   A warning of the settings dialog: the texts RES_<code>_TXT000.. and the message MSG_<code>000.
*/

class KEGC_Warning extends Dialog implements ActionListener, KEG_ResourceTable
{
  public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_Warning.java,v 1.1 2026/12/10 devuser Exp $";
  public static String MAINT = "@(#) KEG350";

  private final static String RESOURCE_DIR = "resources";
  private final static String IMAGE_FILE = "stoptrans.gif";

  private Button OK;

  /**
     Constructor. Logs the error and shows the dialog over the client's window.
  */
  public KEGC_Warning(KEGC_Client parent, String code)
  {
    super(parent.getclientGUI());
    setTitle(res.getString("ETEWATCH_MANAGER_CLIENT"));
    setModal(true);
    setFont(new Font("Serif", Font.BOLD, 12));
    OK = new Button(res.getString("OK"));

    OK.addActionListener(this);
    Image tmpImage = getToolkit().getImage(RESOURCE_DIR+File.separator+IMAGE_FILE);
    KEG_ImageLabel m_ImageLabel = new KEG_ImageLabel(tmpImage);

    GridBagLayout gb = new GridBagLayout();
    setLayout(gb);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.insets = new Insets(5,10,0,10);
    add(m_ImageLabel,gb,gbc,0,0,1,1);
    int line = 0;
    for (; res.containsKey("RES_" + code + "_TXT00" + line); line++)
    {
      add(new Label(res.getString("RES_" + code + "_TXT00" + line)),gb,gbc,1,line,1,1);
    }

    Panel buttonPanel = new Panel();
    buttonPanel.setLayout(new GridLayout(1,2,30,0));
    buttonPanel.add(OK);

    gbc.insets = new Insets(10,100,10,100);
    add(buttonPanel,gb,gbc,0,line,2,1);
    setBackground(Color.white);
    setResizable(false);
    pack();

    Dimension scr = getToolkit().getScreenSize();
    setLocation(scr.width/2 - getWidth()/2, scr.height/2 - getHeight()/2);

    KEG_Message.put("MSG_" + code + "000");
    show();
  }

  /**
     Localized resource strings.
  */
  private ResourceBundle res = KEG_Resource.localResources;

  /**
     Button press events.

     @param evt Action event
  */
  public void actionPerformed(ActionEvent evt)
  {
    if (evt.getSource() == OK)
    {
      dispose();
    }
  }

  /**
     Manages repetitive gridbag constraints and adds component.

     @param comp component to be added
     @param gb gridbag layout
     @param gbc gridbag constraints
     @param x x position
     @param y y position
     @param width columns to fill
     @param height rows to fill
  */
  private void add(Component comp,GridBagLayout gb,GridBagConstraints gbc, int x, int y, int width, int height)
  {
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = width;
    gbc.gridheight = height;

    gb.setConstraints(comp,gbc);
    add(comp);
  }
}
