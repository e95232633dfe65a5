/*
 * Builds the About Authors dialog: a large title, one centred label per HEADINGS key and an OK
 * button, all taken from localized resources and stacked in a single column. The constructor only
 * lays the dialog out, packs it and centres it on the screen. The caller shows it, and either OK
 * or closing the window disposes it.
 */
package com.rallanix.art.common;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * The "About Authors" dialog. The caller shows it.
 */
public class KEG_AboutAuthorsDialog extends Dialog implements ActionListener, KEG_ResourceTable
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_AboutAuthorsDialog.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    /**
     * Resource keys in display order; their labels take rows 1 to 5, so the title keeps row 0 and
     * OK lands on row HEADINGS.length + 1 = 6.
     */
    private static final String[] HEADINGS = {
        "PRODUCT_ARCHITECTS", "R_D_MANAGEMENT", "SOFTWARE_DEVELOPMENT", "TEST_CERTIFICATION", "DOCUMENTATION"
    };

    private ResourceBundle res = KEG_Resource.localResources;
    private Button ok;

    public KEG_AboutAuthorsDialog(Frame owner, boolean modal)
    {
        super(owner, modal);
        setTitle(res.getString("ABOUT_AUTHORS"));
        setFont(new Font("Dialog", Font.BOLD, 12));

        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 20, 10, 20);

        Label authors = new Label(res.getString("AUTHORS"));
        authors.setFont(new Font("Serif", Font.BOLD, 18));
        add(authors, gridbag, c, 0);

        // These tighter insets apply to the heading rows only; setConstraints already copied the
        // title's wider insets, so the title keeps them.
        c.insets = new Insets(4, 20, 4, 20);
        for (int i = 0; i < HEADINGS.length; i++)
            add(new Label(res.getString(HEADINGS[i])), gridbag, c, i + 1);

        ok = new Button(res.getString("OK"));
        ok.addActionListener(this);
        // The wider insets return for the OK button, separating it from the last heading.
        c.insets = new Insets(10, 20, 10, 20);
        add(ok, gridbag, c, HEADINGS.length + 1);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) { dispose(); }
        });

        setResizable(false);
        pack();
        setLocation(getToolkit().getScreenSize().width / 2 - getWidth() / 2,
                    getToolkit().getScreenSize().height / 2 - getHeight() / 2);
    }

    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == ok)
            dispose();
    }

    /**
     * Every component goes into column 0 at the given row, using c's other settings as they stand.
     */
    private void add(Component cp, GridBagLayout gridbag, GridBagConstraints c, int gridy)
    {
        c.gridx = 0;
        c.gridy = gridy;
        gridbag.setConstraints(cp, c);
        add(cp);
    }
}
