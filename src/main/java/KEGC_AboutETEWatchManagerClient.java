import com.rallanix.art.common.KEG_BorderPanel;
import com.rallanix.art.common.KEG_Build;
import com.rallanix.art.common.KEG_ImageLabel;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

class KEGC_AboutETEWatchManagerClient extends Dialog implements ActionListener, WindowListener {

    public static String ID=
    	"@(#) $Header: /aimcvs/root/keg/KEGC_AboutETEWatchManagerClient.java,v 1.3 2005/09/12 08:00:39 jdoe Exp $";

    public static String MAINT=
    	"@(#) 862.007,131962, UE IY73479";

    private final static String OK = "OK";
    private final static String ETEWATCH_MANAGER = "Manager Client";
    private final static String COPYRIGHT = "Copyright(c) 1997-2004, Sample Software Inc. All rights reserved.";
    private final static String CANDLE_CORP = "Sample Software Inc.";
    private final static String WEB_SITE = "Visit our web site!";
    private final static String WEB_ADDRESS = "www.vendor.example/art";
    private final static String CONTACT = "Contact Us:";
    private final static String EMAIL_ADDRESS = "art_support@vendor.example";
    private final static String ABOUT_DIALOG_TEXT1 = " Warning:This program is protected by copyright law and";
    private final static String ABOUT_DIALOG_TEXT2 = " international treaties, is subject to the Sample Software License";
    private final static String ABOUT_DIALOG_TEXT3 = " Agreement, and is subject to U.S. and other export";
    private final static String ABOUT_DIALOG_TEXT4 = " regulations. This program is provided with RESTRICTED";
    private final static String ABOUT_DIALOG_TEXT5 = " RIGHTS for U.S. government users. Unauthorized";
    private final static String ABOUT_DIALOG_TEXT6 = " reproduction or distribution of this program, or any portion of";
    private final static String ABOUT_DIALOG_TEXT7 = " it may result in severe civil and criminal penalties, and will";
    private final static String ABOUT_DIALOG_TEXT8 = " be prosecuted to the fullest extent of the law.";
    private final static String ABOUT_ETEWATCH_MANAGER_CLIENT = "About Manager Client";
    /**
     * A Button's action command defaults to its label, which is why actionPerformed can recognise
     * this button by comparing the command with OK.
     */
    private java.awt.Button ok = new Button(OK);
    private java.awt.Label myLabel = new Label(ETEWATCH_MANAGER + " 3.5.1");
    private java.awt.Label myLabel1 = new Label(KEG_Build.BUILD_ID);
    private java.awt.Label myLabel2 = new Label(COPYRIGHT);
    private java.awt.Label myLabel3 = new Label(CANDLE_CORP);
    private java.awt.Label myLabel6 = new Label(WEB_SITE);
    private java.awt.Label myLabel7 = new Label(WEB_ADDRESS);
    private java.awt.Label myLabel8 = new Label(CONTACT);
    private java.awt.Label myLabel9 = new Label(EMAIL_ADDRESS);
    private java.awt.Label myLabel10 = new Label(ABOUT_DIALOG_TEXT1);
    private java.awt.Label myLabel11 = new Label(ABOUT_DIALOG_TEXT2);
    private java.awt.Label myLabel12 = new Label(ABOUT_DIALOG_TEXT3);
    private java.awt.Label myLabel13 = new Label(ABOUT_DIALOG_TEXT4);
    private java.awt.Label myLabel14 = new Label(ABOUT_DIALOG_TEXT5);
    private java.awt.Label myLabel15 = new Label(ABOUT_DIALOG_TEXT6);
    private java.awt.Label myLabel16 = new Label(ABOUT_DIALOG_TEXT7);
    private java.awt.Label myLabel17 = new Label(ABOUT_DIALOG_TEXT8);
    /**
     * The path is relative to the working directory and is built with the platform separator.
     * Toolkit.getImage returns at once and loads the pixels later, so a missing file raises no
     * error here.
     */
    private java.awt.Image bomb = this.getToolkit().getImage(new StringBuffer("resources").append(File.separator).append("stoptrans.gif").toString());
    /**
     * Field initializers run in textual order, so bomb must stay above this line or the image
     * label would receive null.
     */
    private KEG_ImageLabel imglblSplash = new KEG_ImageLabel(bomb);

    public KEGC_AboutETEWatchManagerClient(KEGC_ClientGUI parent) {
	// The true argument makes the dialog modal, blocking input to the parent window while it is
	// open.
	super(parent, ABOUT_ETEWATCH_MANAGER_CLIENT, true);

	Font fontSS10  = new Font("SansSerif", Font.PLAIN, 10);
	// Components without a font of their own take the dialog's font, so this acts as the default
	// until it is changed again further down.
	setFont(new Font("Dialog", Font.PLAIN, 11));
	Font fontD14BI = new Font("Dialog", Font.BOLD,     14);
	myLabel.setFont(fontD14BI);
	Font fontD12PL  = new Font("Dialog", Font.PLAIN,    12);
	myLabel1.setFont(fontD12PL);
	Font fontD12BI = new Font("Diaog",  Font.BOLD,     12);
	Font fontS18BI = new Font("Serif",  Font.BOLD,     18);
	myLabel3.setFont(fontS18BI);
	Font fontD12BI2 = new Font("Dialog", Font.BOLD, 12);
	ok.setFont(fontD12BI2);
	ok.addActionListener(this);
	this.addWindowListener(this);

	GridBagLayout gridbag = new GridBagLayout();
	this.setLayout(gridbag);
	GridBagConstraints c = new GridBagConstraints();
	// This one constraints object is reused for every add call. Fill, weights, insets and anchor
	// carry over from call to call until changed, and only the grid position and span are reset
	// each time.
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = .5;
	c.weighty = .5;
	c.insets = new Insets(0,0,0,0);
	c.anchor = GridBagConstraints.EAST;
	// The image spans rows 0 to 2 in column 0, so the three labels placed in column 1 stack beside
	// it.
	add(imglblSplash,gridbag,c,0,0,1,3);
	c.anchor = GridBagConstraints.WEST;
	add(myLabel,gridbag,c,1,0,1,1);
	add(myLabel1,gridbag,c,1,1,1,1);
	add(myLabel2,gridbag,c,1,2,1,1);

	// contact panel
	GridBagLayout gb = new GridBagLayout();
	// The panel has its own GridBagLayout, separate from the dialog's, and each label in it goes
	// in column 0 of rows 0 to 4, centred.
	Container pn = new KEG_BorderPanel("");
	pn.setLayout(gb);
	GridBagConstraints gbc1 = new GridBagConstraints();
	gbc1.insets = new Insets(0,0,0,0);
	gbc1.weightx = .5;
	gbc1.weighty = .5;
	pn.setFont(fontD12PL);
	gbc1.anchor = GridBagConstraints.CENTER;
	gbc1.gridx = 0;	gbc1.gridy = 0;
	gb.setConstraints(myLabel3,gbc1);
	pn.add(myLabel3);
	// A 5-pixel top inset before each heading (rows 1 and 3) separates it from the line above,
	// while the zero inset on the next row keeps the heading next to its value.
	gbc1.insets = new Insets(5,0,0,0);
	gbc1.gridx = 0;	gbc1.gridy = 1;
	gb.setConstraints(myLabel6,gbc1);
	pn.add(myLabel6);
	gbc1.insets = new Insets(0,0,0,0);
	gbc1.gridx = 0;	gbc1.gridy = 2;
	gb.setConstraints(myLabel7,gbc1);
	pn.add(myLabel7);
	gbc1.insets = new Insets(5,0,0,0);
	gbc1.gridx = 0;	gbc1.gridy = 3;
	gb.setConstraints(myLabel8,gbc1);
	pn.add(myLabel8);
	gbc1.insets = new Insets(0,0,0,0);
	gbc1.gridx = 0;	gbc1.gridy = 4;
	gb.setConstraints(myLabel9,gbc1);
	pn.add(myLabel9);
	// The panel starts at row 3 and spans 15 columns, so it stretches across the full width below
	// the image and title labels.
	add(pn,gridbag,c,0,3,15,1);

	// warning text
	c.insets = new Insets(0,10,0,10);
	setFont(fontSS10);
	// The notice lines take rows 14 to 21. GridBagLayout gives rows with no components zero
	// height, so the empty rows 4 to 13 leave no gap under the panel.
	add(myLabel10,gridbag,c,0,14,15,1);
	add(myLabel11,gridbag,c,0,15,15,1);
	add(myLabel12,gridbag,c,0,16,15,1);
	add(myLabel13,gridbag,c,0,17,15,1);
	add(myLabel14,gridbag,c,0,18,15,1);
	add(myLabel15,gridbag,c,0,19,15,1);
	add(myLabel16,gridbag,c,0,20,15,1);
	add(myLabel17,gridbag,c,0,21,15,1);
	// Left and right insets of 140 pixels in a 350-pixel dialog squeeze the centred OK button to a
	// narrow strip.
	c.insets = new Insets(5,140,5,140);
	c.anchor = GridBagConstraints.CENTER;
	add(ok,gridbag,c,0,22,15,2);

	this.setResizable(false);
	this.setSize(350,440);
	// 175 and 220 are half of the 350×440 size, so the dialog is centred. On a 1280×1024 screen it
	// lands at (465, 292).
	this.setLocation(getToolkit().getScreenSize().width/2-175, getToolkit().getScreenSize().height/2-220);
	// show() on a modal dialog does not return until the dialog is hidden or disposed, so the
	// constructor's caller waits here.
	show();
    }

    public void actionPerformed(ActionEvent evt) {
	// The comparison depends on the button's label and action command both being OK.
	if (evt.getActionCommand().equals(OK)) {
	    dispose();
        }
    }

    /**
     * GridBagLayout.setConstraints stores a copy of c, so changing c afterwards does not move
     * components already added.
     */
    private void add(Component cp,GridBagLayout gridbag, GridBagConstraints c,
		     int gridx, int gridy, int gridwidth, int gridheight)
    {
	c.gridx = gridx;  c.gridy = gridy;
	c.gridwidth = gridwidth;  c.gridheight = gridheight;
	gridbag.setConstraints(cp,c);
	add(cp);
    }

    public void windowActivated(WindowEvent evt) {}
    public void windowClosed(WindowEvent evt) {}
    /**
     * Closing from the title bar disposes the dialog just as OK does. The other handlers are empty
     * because WindowListener requires all seven methods.
     */
    public void windowClosing(WindowEvent evt) {dispose();}
    public void windowDeactivated(WindowEvent evt) {}
    public void windowDeiconified(WindowEvent evt) {}
    public void windowIconified(WindowEvent evt) {}
    public void windowOpened(WindowEvent evt) {}

}
