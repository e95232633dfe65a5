package com.rallanix.art.common;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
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

public final class KEG_ResolveHostnameWarning extends Dialog implements ActionListener, KEG_ResourceTable {

    // COMPONENTS
    //-----------------------------------------------------------------------
    /**
     * Embedded Ident String.
     */
    public static String ID       = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_ResolveHostnameWarning.java,v 1.1.1.1 2004/09/03 16:36:35 nwill Exp $" ;
    /**
     * Maintenance Ident String.
     */
    public static String MAINT    = "@(#) 1-5C1NP";

    private ResourceBundle res;

    private static final int WIDTH  = 300;
    private static final int HEIGHT = 200;
    private static final String RESOURCE_DIR = "resources";
    private static final String IMAGE_FILE = "stoptrans.gif";


    private Button ok;
    private Button cancel;
    private Label  textLabel0;
    private Label  textLabel1;
    private Label  textLabel2;
    private Image  Bomb;
    private KEG_ImageLabel imglblSplash;
    private KEG_ResolveHostname hostnameObj;
    private String hostname;

    public KEG_ResolveHostnameWarning(KEG_Parent parent, Frame parentFrame, int messageID, KEG_ResolveHostname i_hostnameObj, String text)
    {
        super(parentFrame);

        hostnameObj = i_hostnameObj;
        hostname    = text;

        res = KEG_Resource.localResources;
        if (parent.isServer())
        {
          setTitle(res.getString("ETEWATCH_MANAGER_SERVER"));
        }
        else
        {
          setTitle(res.getString("ETEWATCH_MANAGER_CLIENT"));
        }
        setFont(new Font("Serif", Font.BOLD, 14));

        setModal(true);

        // Retrieve images from current default toolkit
        Bomb = getToolkit().getImage( RESOURCE_DIR + File.separator + IMAGE_FILE );
        imglblSplash = new KEG_ImageLabel(Bomb);


        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill    = GridBagConstraints.HORIZONTAL;
        constraints.anchor  = GridBagConstraints.WEST;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(5, 20, 5, 0);


        ok     = new Button(res.getString("OK"));
        cancel = new Button(res.getString("CANCEL"));
        ok.addActionListener(this);
        cancel.addActionListener(this);

        Panel p = new Panel();
        p.setLayout(new GridLayout( 1, 2, 30, 0 ));

        add(imglblSplash, gbl, constraints, 0, 0, 1, 1);

        switch (messageID)
        {

        case KEG_ResolveHostname.DUPLICATE_WARNING:

             textLabel0 = new Label(res.getString("HOSTNAME_DUPLICATE_WARNING"));
             add(textLabel0, gbl, constraints,  1, 0, 1, 1);
             p.add(ok);
             break;

        case KEG_ResolveHostname.UNRESOLVED_WARNING:

             textLabel0 = new Label(res.getString("HOSTNAME_UNRESOLVE_WARNING"));
             add(textLabel0, gbl, constraints,  1, 0, 1, 1);
             p.add(ok);
             p.add(cancel);
             break;

        case KEG_ResolveHostname.RESOLVED_WARNING:

             textLabel0 = new Label(res.getString("HOSTNAME_RESOLVE_WARNING"));
             textLabel1 = new Label(hostname);
             textLabel2 = new Label(res.getString("HOSTNAME_CONTINUE_WARNING"));

             add(textLabel0, gbl, constraints,  1, 0, 1, 1);
             add(textLabel1, gbl, constraints,  1, 1, 1, 1);
             add(textLabel2, gbl, constraints,  1, 2, 1, 1);
             p.add(ok);
             p.add(cancel);
             break;

        }

        constraints.insets = new Insets(10, 100, 10, 100);
        add(p, gbl, constraints,  0, 4, 2, 1);

        setBackground(Color.white);
        setResizable(false);
        setSize(WIDTH, HEIGHT);
        setLocation(
           (getToolkit().getScreenSize().width  -WIDTH)/2,
           (getToolkit().getScreenSize().height -HEIGHT)/2);
        show();

    }// KEG_ResolveHostnameWarning


    public void actionPerformed(ActionEvent ev)
    {
        if (ev.getSource() == ok)
        {
          hostnameObj.setResolvedHostname(hostname);
          dispose();
        }
        else if (ev.getSource() == cancel)
        {
          dispose();
        }

    } // EOF actionPerformed


    private void add(Component c, GridBagLayout gbl, GridBagConstraints gbc,
                     int x, int y, int w, int h) {

        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        gbl.setConstraints(c, gbc);
        add(c);
    }


} // EOF class KEG_ResolveHostnameWarning
