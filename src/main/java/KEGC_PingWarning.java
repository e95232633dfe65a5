/*
 * Shows a modal, white, fixed-size dialog with the given ping message above one OK button, centred
 * on the screen. The constructor builds the dialog and shows it at once, and pressing OK disposes
 * it.
 */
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
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
   Shows the result of a ping of a server (TCP/IP settings).
*/

class KEGC_PingWarning extends Dialog implements ActionListener, KEG_ResourceTable
{
  public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_PingWarning.java,v 1.1 2026/12/10 devuser Exp $";
  public static String MAINT = "@(#) KEG350";

  private Button OK;

  /**
   * Because the dialog is modal, show() at the end blocks this constructor until the dialog is
   * closed.
   */
  public KEGC_PingWarning(KEGC_ClientGUI ref, String message)
  {
    super(ref);
    setTitle(res.getString("ETEWATCH_MANAGER_CLIENT"));
    setModal(true);
    setFont(new Font("Serif", Font.BOLD, 12));
    OK = new Button(res.getString("OK"));
    OK.addActionListener(this);

    GridBagLayout gb = new GridBagLayout();
    setLayout(gb);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(10,20,0,20);
    // One column with two rows: the message with no bottom inset, then OK with 10 pixels below it.
    add(new Label(message),gb,gbc,0);

    gbc.insets = new Insets(10,20,10,20);
    add(OK,gb,gbc,1);
    setBackground(Color.white);
    setResizable(false);
    pack();

    // Centres the packed dialog: on a 1920-wide screen, a 300-wide dialog starts at x = 960 - 150
    // = 810.
    Dimension scr = getToolkit().getScreenSize();
    setLocation(scr.width/2 - getWidth()/2, scr.height/2 - getHeight()/2);

    show();
  }

  /**
     Localized resource strings.
  */
  private ResourceBundle res = KEG_Resource.localResources;

  public void actionPerformed(ActionEvent evt)
  {
    if (evt.getSource() == OK)
    {
      dispose();
    }
  }

  private void add(Component comp,GridBagLayout gb,GridBagConstraints gbc, int y)
  {
    gbc.gridy = y;
    gb.setConstraints(comp,gbc);
    add(comp);
  }
}
