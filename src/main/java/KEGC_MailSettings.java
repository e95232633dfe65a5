/*
 * Builds the e-mail settings panel: nine inputs are created already filled from KEG_ClientSettings
 * properties, and each is set in a labelled row inside a titled KEG_BorderPanel. The panel is the
 * only cell of the outer grid. addRow places every row in two columns, with the label on the left
 * and its input on the right. setEnabled switches all nine inputs on or off together.
 */
import com.rallanix.art.common.KEG_BorderPanel;
import com.rallanix.art.common.KEG_ClientSettings;
import com.rallanix.art.common.KEG_IntegerTextField;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.ResourceBundle;

/**
 * Panel for e-mail settings
 */
public class KEGC_MailSettings extends Panel implements KEG_ResourceTable {

  public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_MailSettings.java,v 1.1 2026/12/10 devuser Exp $";
  public static String MAINT = "@(#) KEG350";

  public TextField ServerName;
  public TextField port;
  public TextField MailAccount;
  public TextField MailFrom;
  public TextField MailRetry;
  public TextField MailTimeout;
  public TextField MailSize;
  public TextField dataServer;
  public Checkbox encrypt;

  private ResourceBundle res;

  /**
 * gui instantiation and initialization
 */
public KEGC_MailSettings(KEG_ClientSettings settings) {
    res = KEG_Resource.localResources;

    ServerName = new TextField(settings.getProperty("MailServerAddress"), 30);
    port = new KEG_IntegerTextField(settings.getProperty("MailPort"), 10);
    MailAccount = new TextField(settings.getProperty("MailAccount"), 30);
    MailFrom = new TextField(settings.getProperty("MailFrom"), 30);
    MailRetry = new KEG_IntegerTextField(settings.getProperty("MailRetry"), 10);
    MailTimeout = new KEG_IntegerTextField(settings.getProperty("MailTimeout"), 10);
    MailSize = new KEG_IntegerTextField(settings.getProperty("MailSize"), 10);
    dataServer = new TextField(settings.getProperty("MailDataServer"), 30);
    // The checkbox starts ticked only when MailEncryptedData is "Yes" in any letter case; its own
    // label is empty because addRow puts the text beside it.
    encrypt = new Checkbox("", settings.getProperty("MailEncryptedData").equalsIgnoreCase("Yes"));

    setFont(new Font("Serif", Font.PLAIN, 12));

    GridBagLayout gb = new GridBagLayout();
    setLayout(gb);
    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 0.0;
    c.weighty = 0.0;

    // begin "mail"
    GridBagLayout mb = new GridBagLayout();
    // KEG_BorderPanel's insets reserve room for its title and drawn border, so the rows added to
    // it stay inside the frame.
    Container mail = new KEG_BorderPanel(res.getString("MAIL_SETTINGS"));
    mail.setLayout(mb);
    GridBagConstraints m = new GridBagConstraints();
    // Set once and reused by every addRow call: 2 pixels above and below each cell and 5 to its
    // right keep each label apart from its field.
    m.insets = new Insets(2, 0, 2, 5);

    addRow(mail, mb, m, 0, "MAIL_SERVER_ADDRESS", ServerName);
    addRow(mail, mb, m, 1, "MAIL_PORT_NUMBER", port);
    addRow(mail, mb, m, 2, "EMAIL_ACCOUNT", MailAccount);
    addRow(mail, mb, m, 3, "MAIL_FROM", MailFrom);
    addRow(mail, mb, m, 4, "MAIL_RETRY_NUMBER", MailRetry);
    addRow(mail, mb, m, 5, "MAIL_TIMEOUT_MILLISECONDS", MailTimeout);
    addRow(mail, mb, m, 6, "EMAIL_MESSAGE_SIZE", MailSize);
    addRow(mail, mb, m, 7, "MANAGER_SERVER_L", dataServer);
    addRow(mail, mb, m, 8, "SEND_SCRAMBLED_DATA", encrypt);

    // The bordered panel fills the one outer cell both ways; with zero weights, extra room in this
    // panel is left around the grid rather than given to it.
    c.fill = GridBagConstraints.BOTH;
    c.gridx = 0;
    c.gridy = 0;
    gb.setConstraints(mail, c);
    add(mail);
  }

  //-----------------------------------------------------------------------------
  // adds a label (right aligned) and its field (left aligned) as one row
  private void addRow(Container p, GridBagLayout gbl, GridBagConstraints g,
                      int y, String labelKey, Component field) {
    // res must already be set, as the constructor does first; ResourceBundle.getString throws
    // MissingResourceException for an absent key.
    Label label = new Label(res.getString(labelKey));

    // anchor and gridx are set again for each cell because g is shared across rows; setConstraints
    // keeps a copy, so later changes to g leave placed components as they were.
    g.anchor = GridBagConstraints.EAST;
    g.gridx = 0;
    g.gridy = y;
    gbl.setConstraints(label, g);
    p.add(label);

    g.anchor = GridBagConstraints.WEST;
    g.gridx = 1;
    gbl.setConstraints(field, g);
    p.add(field);
  } // end addRow

  /**
   * Enables or disables the nine inputs themselves; the labels and the bordered panel are left as
   * they are.
   */
  public void setEnabled(boolean enabled) {
    ServerName.setEnabled(enabled);
    port.setEnabled(enabled);
    MailAccount.setEnabled(enabled);
    MailFrom.setEnabled(enabled);
    MailRetry.setEnabled(enabled);
    MailTimeout.setEnabled(enabled);
    MailSize.setEnabled(enabled);
    dataServer.setEnabled(enabled);
    encrypt.setEnabled(enabled);
  } // end setEnabled
}
