/*
 * Shows a modal warning that leaving the client now may lose data still being sent, and records
 * the user's choice on the parent window through its wait and stay flags. The constructor builds
 * the layout, centers the dialog and calls show(). Because the dialog is modal, that call blocks
 * until a button disposes the dialog, so the parent's flags already hold the answer when the
 * constructor returns.
 */
import com.rallanix.art.common.KEG_ImageLabel;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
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

class KEGC_GetOut extends Dialog implements ActionListener {

	private static final String EXIT = "Exit";
	private static final String WAIT = "Wait";
	private static final String CANCEL = "Cancel";
	private static final String ETE_CLIENT_SENDING_DATA = "Manager Client is sending data.";
	private static final String PRESS_EXIT_IF_WANT_EXIT = "Press Exit if you want to exit anyway.";
	private static final String WARNING_EXIT_RESULT_LOSS_DATA = "Warning, exit now could result in loss of data.";
	private static final String ETEWATCH_MANAGER_CLIENT = "Manager Client";

	/**
	 * Each button's label is also its action command, which actionPerformed compares against these
	 * same constants.
	 */
	private Button Exit = new Button(EXIT);
	private Button Wait = new Button(WAIT);
	private Button Cancel = new Button(CANCEL);
	private Image Bomb;
	private KEG_ImageLabel imglblSplash;
	private KEGC_ClientGUI parentGUI;
	private Label MyLabel = new Label(ETE_CLIENT_SENDING_DATA);
	private Label MyLabel2 = new Label(PRESS_EXIT_IF_WANT_EXIT);
	private Label MyLabel1 = new Label(WARNING_EXIT_RESULT_LOSS_DATA);

	public KEGC_GetOut(KEGC_ClientGUI parent) {
		super(parent, ETEWATCH_MANAGER_CLIENT, true);
		parentGUI = parent;
		this.setFont(new Font("Serif", Font.BOLD, 12));
		Exit.addActionListener(this);
		Wait.addActionListener(this);
		Cancel.addActionListener(this);
		Bomb = getToolkit().getImage(new StringBuffer("resources").append(File.separator)
										.append("small").append(File.separator)
										.append("bomb_on32.gif").toString());
		imglblSplash = new KEG_ImageLabel(Bomb);

		GridBagLayout layout = new GridBagLayout();
		this.setLayout(layout);

		GridBagConstraints constraints = new GridBagConstraints();

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0.0d;
		constraints.weighty = 0.0d;
		constraints.insets = new Insets(5, 10, 0, 10);
		// The icon sits in column 0, row 0, and the three labels stack in column 1, rows 0 to 2.
		this.add(imglblSplash, layout, constraints, 0, 0, 1, 1);
		this.add(MyLabel, layout, constraints, 1, 0, 1, 1);
		this.add(MyLabel1, layout, constraints, 1, 1, 1, 1);
		this.add(MyLabel2, layout, constraints, 1, 2, 1, 1);

		constraints.insets = new Insets(5, 20, 5, 20);
		Panel panel = new Panel();
		panel.setLayout(new GridLayout(1, 3, 30, 0));
		panel.add(Wait);
		panel.add(Exit);
		panel.add(Cancel);
		// The button row spans both columns at row 3 and uses the wider insets set just above.
		this.add(panel, layout, constraints, 0, 3, 2, 1);

		this.setBackground(Color.white);
		this.setResizable(false);
		this.setSize(350, 180);
		// Centers the fixed 350 by 180 window; on a 1024 by 768 screen it lands at x 337, y 294.
		this.setLocation(this.getToolkit().getScreenSize().width / 2 - 350 / 2, this.getToolkit().getScreenSize().height / 2 - 180 / 2);
		this.show();
	}

	/*
	 * Exit: leave now, Cancel: stay in the client, Wait: wait for the data to be sent
	 */
	public void actionPerformed(ActionEvent e) {
		String Event = e.getActionCommand();
		// Each choice sets a pair of flags: Exit clears both, Cancel sets only stay and raises the
		// parent, and Wait sets only wait.
		if (Event.equals(EXIT)) {
			parentGUI.setWait(false);
			parentGUI.setStay(false);
			this.dispose();
		} else if (Event.equals(CANCEL)) {
			parentGUI.setWait(false);
			parentGUI.setStay(true);
			this.dispose();
			parentGUI.toFront();
		} else if (Event.equals(WAIT)) {
			parentGUI.setWait(true);
			parentGUI.setStay(false);
			this.dispose();
		}
	}

	/**
	 * Sets the grid cell on the shared constraints object and then adds the component.
	 * GridBagLayout.setConstraints stores a copy, so each component keeps the cell it had when
	 * added, even though one object is reused and overwritten.
	 */
	private void add(Component cmpt, GridBagLayout gbl, GridBagConstraints gbc, int x, int y, int w, int h) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		gbl.setConstraints(cmpt, gbc);
		this.add(cmpt);
	}
}
