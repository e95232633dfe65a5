/*
 * Builds an AWT settings panel that edits a KEGP_Parameters object. The constructor passes the
 * object to the superclass, keeps it, and calls doTheRest. doTheRest copies the object's five send
 * flags, its disable flag and four named parameters into checkboxes and text fields, then lays
 * them out in two bordered groups. While the panel is open, toggling the disable box enables or
 * disables every other control. save copies the controls' current values back into the same
 * object, so edits reach it only when save is called.
 */
package com.rallanix.art.connpack;

import com.rallanix.art.common.KEG_BorderPanel;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class KEGP_DefaultSettings extends KEGP_Settings
     implements ItemListener {

  public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/connpack/KEGP_DefaultSettings.java,v 1.1.1.1 2004/09/03 16:36:42 devuser Exp $";
  public static String MAINT = "@(#) 862.006";

  private final static String SERVER_SETTINGS = "Connection Pack Settings";
  private final static String SERVER_SEND_DETAIL = "Send Detail Data";
  private final static String SERVER_SEND_SUMMARY = "Send Summary Data";
  private final static String SERVER_SEND_ALERT = "Send Exception Data";
  private final static String SERVER_SEND_ROMA = "Send Roma Data";
  private final static String SERVER_SEND_EBA = "Send eBA*ServiceMonitor Data";
  private final static String SERVER_DISABLE = "Disable Connection Pack";
  private final static String SERVER_OPTIONAL_PARMS = "Optional Parameters";
  private final static String SERVER_PARM1 = "Parameter 1";
  private final static String SERVER_PARM2 = "Parameter 2";
  private final static String SERVER_PARM3 = "Parameter 3";
  private final static String SERVER_PARM4 = "Parameter 4";

  /**
   * Public so other code can read or set them; each mirrors one boolean flag of the parameters
   * object, loaded in doTheRest and written back in save.
   */
  public Checkbox boxDetail  = new Checkbox(SERVER_SEND_DETAIL);
  public Checkbox boxSumm  = new Checkbox(SERVER_SEND_SUMMARY);
  public Checkbox boxAlert  = new Checkbox(SERVER_SEND_ALERT);
  public Checkbox boxEba  = new Checkbox(SERVER_SEND_EBA);
  public Checkbox boxRoma = new Checkbox(SERVER_SEND_ROMA);
  public Checkbox boxDisable = new Checkbox(SERVER_DISABLE);

  Label Parm1Label = new Label(SERVER_PARM1);
  Label Parm2Label = new Label(SERVER_PARM2);
  Label Parm3Label = new Label(SERVER_PARM3);
  Label Parm4Label = new Label(SERVER_PARM4);
  /**
   * Ten-column text fields for the optional parameters; each field's text is loaded from and saved
   * under the matching PARMn_KEY.
   */
  TextField Parm1Text = new TextField(10);
  TextField Parm2Text = new TextField(10);
  TextField Parm3Text = new TextField(10);
  TextField Parm4Text = new TextField(10);
  /**
   * Keys passed to getParm and setParm; loading and saving must use the same key for each field or
   * a value would be stored under another name.
   */
  private String PARM1_KEY = "parm1";
  private String PARM2_KEY = "parm2";
  private String PARM3_KEY = "parm3";
  private String PARM4_KEY = "parm4";

  private String parm1;
  private String parm2;
  private String parm3;
  private String parm4;

  public String cpPrefix;
  public String connPackTitle;
  public String detail;
  public String alert;
  public String summary;
  public String roma;
  public String eba;

  private KEGP_Parameters cpParms;

  public KEGP_DefaultSettings(KEGP_Parameters cpParms) {
    super(cpParms);
    this.cpParms = cpParms;
    // The superclass constructor has already run; cpParms must be assigned before this call
    // because doTheRest reads it at once.
    this.doTheRest();
  }

  /**
   * Sets the grid cell and span on the shared constraints object and registers them before adding;
   * GridBagLayout.setConstraints stores a copy, so reusing gbc for later components leaves earlier
   * ones unchanged.
   */
  private void add(Component comp, GridBagLayout gbl, GridBagConstraints gbc, int x, int y, int w, int h) {
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = w;
    gbc.gridheight = h;
    gbl.setConstraints(comp, gbc);
    add(comp);
  }

  /**
   * Builds the settings dialog box used to
   * get the parameters
   */
  public void doTheRest() {

    // Child components that set no font of their own take this one.
    setFont( new Font( "SansSerif", Font.PLAIN, 12 ) );

    // sort detail if in settings, check it
    if ( cpParms.getDetail() ) {
      boxDetail.setState(true);
    } else {
      boxDetail.setState(false);
    }

    // sort summary if in settings, check it
    if ( cpParms.getSummary() ) {
      boxSumm.setState(true);
    } else {
      boxSumm.setState(false);
    }

    // sort alerts if in settings, check it
    if ( cpParms.getAlert() ) {
      boxAlert.setState(true);
    } else {
      boxAlert.setState(false);
    }

    // sort eba if in settings, check it
    if ( cpParms.getEba() ) {
      boxEba.setState(true);
    } else {
      boxEba.setState(false);
    }

    // sort roma if in settings, check it
    if ( cpParms.getRoma() ) {
      boxRoma.setState(true);
    } else {
      boxRoma.setState(false);
    }

    // check disable if disabled
    if ( cpParms.isDisabled() ) {
      boxDisable.setState(true);
      boxDetail.setEnabled(false);
      boxSumm.setEnabled(false);
      boxAlert.setEnabled(false);
      boxEba.setEnabled(false);
      boxRoma.setEnabled(false);
      Parm1Label.setEnabled(false);
      Parm1Text.setEnabled(false);
      Parm2Label.setEnabled(false);
      Parm2Text.setEnabled(false);
      Parm3Label.setEnabled(false);
      Parm3Text.setEnabled(false);
      Parm4Label.setEnabled(false);
      Parm4Text.setEnabled(false);
    } else {
      boxDisable.setState(false);
    }

    Parm1Text.setText(cpParms.getParm(PARM1_KEY));
    Parm2Text.setText(cpParms.getParm(PARM2_KEY));
    Parm3Text.setText(cpParms.getParm(PARM3_KEY));
    Parm4Text.setText(cpParms.getParm(PARM4_KEY));

    GridBagLayout gbl = new GridBagLayout();
    this.setLayout(gbl);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 0;
    gbc.weighty = 0;

    GridBagLayout setGb = new GridBagLayout();
    Container borderTop = new KEG_BorderPanel(SERVER_SETTINGS);
    borderTop.setLayout(setGb);
    GridBagConstraints setGbc = new GridBagConstraints();
    // The 40-pixel left and right insets indent the checkboxes inside the border; anchor WEST
    // keeps each one left-aligned in its cell.
    setGbc.insets = new Insets(2,40,2,40);
    setGbc.anchor = GridBagConstraints.WEST;

    setGbc.gridx = 0;
    setGbc.gridy = 0;
    setGb.setConstraints(boxDetail, setGbc);
    borderTop.add(boxDetail);

    setGbc.gridx = 0;
    setGbc.gridy = 1;
    setGb.setConstraints(boxSumm, setGbc);
    borderTop.add(boxSumm);

    setGbc.gridx = 0;
    // Row numbers skip values, but GridBagLayout gives empty rows no height, so the gaps add no
    // space and the boxes stack in the order 0, 1, 3, 5, 7, 9.
    setGbc.gridy = 3;
    setGb.setConstraints(boxAlert, setGbc);
    borderTop.add(boxAlert);

    setGbc.gridx = 0;
    setGbc.gridy = 5;
    setGb.setConstraints(boxEba, setGbc);
    borderTop.add(boxEba);
    
    setGbc.gridx = 0;
    setGbc.gridy = 7;
    setGb.setConstraints(boxRoma, setGbc);
    borderTop.add(boxRoma);
    
    setGbc.gridx = 0;
    setGbc.gridy = 9;
    setGb.setConstraints(boxDisable, setGbc);
    borderTop.add(boxDisable);
    
    gbc.fill = GridBagConstraints.BOTH;
    // A width of 0 is GridBagConstraints.REMAINDER, so the group ends its row; fill BOTH stretches
    // it to fill its cell.
    add(borderTop, gbl, gbc, 0, 0, 0, 2);
  
    GridBagLayout bottom = new GridBagLayout();
    Container borderBottom = new KEG_BorderPanel(SERVER_OPTIONAL_PARMS);
    borderBottom.setLayout(bottom);
    GridBagConstraints gbcBottom = new GridBagConstraints();
    gbcBottom.insets = new Insets(0,0,0,0);
    // The same constraints object is reused for every label and field; only gridx and gridy
    // change, with labels in column 0 and fields in column 1.
    gbcBottom.anchor = GridBagConstraints.WEST;
    gbcBottom.gridx = 0;
    gbcBottom.gridy = 0;
    bottom.setConstraints(Parm1Label, gbcBottom);
    borderBottom.add(Parm1Label);

    gbcBottom.anchor = GridBagConstraints.WEST;
    gbcBottom.gridx = 1;
    gbcBottom.gridy = 0;
    bottom.setConstraints(Parm1Text, gbcBottom);
    borderBottom.add(Parm1Text);

    gbcBottom.anchor = GridBagConstraints.WEST;
    gbcBottom.gridx = 0;
    gbcBottom.gridy = 3;
    bottom.setConstraints(Parm2Label, gbcBottom);
    borderBottom.add(Parm2Label);

    gbcBottom.anchor = GridBagConstraints.WEST;
    gbcBottom.gridx = 1;
    gbcBottom.gridy = 3;
    bottom.setConstraints(Parm2Text, gbcBottom);
    borderBottom.add(Parm2Text);

    gbcBottom.anchor = GridBagConstraints.WEST;
    gbcBottom.gridx = 0;
    gbcBottom.gridy = 5;
    bottom.setConstraints(Parm3Label, gbcBottom);
    borderBottom.add(Parm3Label);

    gbcBottom.anchor = GridBagConstraints.WEST;
    gbcBottom.gridx = 1;
    gbcBottom.gridy = 5;
    bottom.setConstraints(Parm3Text, gbcBottom);
    borderBottom.add(Parm3Text);

    gbcBottom.anchor = GridBagConstraints.WEST;
    gbcBottom.gridx = 0;
    gbcBottom.gridy = 7;
    bottom.setConstraints(Parm4Label, gbcBottom);
    borderBottom.add(Parm4Label);

    gbcBottom.anchor = GridBagConstraints.WEST;
    gbcBottom.gridx = 1;
    gbcBottom.gridy = 7;
    bottom.setConstraints(Parm4Text, gbcBottom);
    borderBottom.add(Parm4Text);

    gbc.fill = GridBagConstraints.BOTH;
    // Placed at row 10, below the two rows the top group spans; width REMAINDER again ends the
    // row.
    add(borderBottom, gbl, gbc, 1, 10, 0, 4);
  
    // register listeners
    boxAlert.addItemListener(this);
    boxDetail.addItemListener(this);
    boxSumm.addItemListener(this);
    boxEba.addItemListener(this);
    boxRoma.addItemListener(this);
    boxDisable.addItemListener(this);

  }

  public void itemStateChanged(ItemEvent ie) {
    if ( ie.getSource() == boxDisable ) {
      boolean tf;
      // Selecting the disable box yields tf false, which disables every other checkbox, label and
      // field; clearing it sets tf true and enables them all again.
      if ( ie.getStateChange() == ItemEvent.SELECTED ) {
         tf = false; 
      } else {
         tf = true; 
      }
      boxDetail.setEnabled(tf);
      boxSumm.setEnabled(tf);
      boxAlert.setEnabled(tf);
      boxEba.setEnabled(tf);
      boxRoma.setEnabled(tf);
      Parm1Label.setEnabled(tf);
      Parm1Text.setEnabled(tf);
      Parm2Label.setEnabled(tf);
      Parm2Text.setEnabled(tf);
      Parm3Label.setEnabled(tf);
      Parm3Text.setEnabled(tf);
      Parm4Label.setEnabled(tf);
      Parm4Text.setEnabled(tf);
    }
  }

  /**
   * Writes every control back, including text from disabled fields, so turning on disable keeps
   * the stored flags and parameters instead of clearing them.
   */
  public void save() {
    cpParms.setDetail(boxDetail.getState());
    cpParms.setAlert(boxAlert.getState());
    cpParms.setSummary(boxSumm.getState());
    cpParms.setEba(boxEba.getState());
    cpParms.setRoma(boxRoma.getState());
    cpParms.setDisabled(boxDisable.getState());
    cpParms.setParm(PARM1_KEY, Parm1Text.getText());
    cpParms.setParm(PARM2_KEY, Parm2Text.getText());
    cpParms.setParm(PARM3_KEY, Parm3Text.getText());
    cpParms.setParm(PARM4_KEY, Parm4Text.getText());
  }
}
