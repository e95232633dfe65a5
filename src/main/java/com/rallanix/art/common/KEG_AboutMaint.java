/*
 * Opens a frame listing each top-level class in the named jar, with the values of its ID and MAINT
 * fields, sorted by name in a read-only monospaced text area. listMaint first collects class names
 * from the jar entries, then loads each class by name and reads the two fields by reflection. The
 * constructor shows the frame itself; OK or closing the window disposes it.
 */
package com.rallanix.art.common;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * "About Maintenance": shows the ID and MAINT strings of every class in a jar
 * of the working folder. Shows itself.
 */
public class KEG_AboutMaint extends Frame implements ActionListener, KEG_ResourceTable
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_AboutMaint.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    private static final String[] FIELDS = { "ID", "MAINT" };

    private Button ok;

    public KEG_AboutMaint(String jarName, String title)
    {
        super(title);

        TextArea text = new TextArea(listMaint(jarName), 25, 100);
        text.setEditable(false);
        text.setFont(new Font("Monospaced", Font.PLAIN, 12));
        add(text, BorderLayout.CENTER);

        ok = new Button(KEG_Resource.localResources.getString("OK"));
        ok.addActionListener(this);
        Panel buttons = new Panel();
        buttons.add(ok);
        add(buttons, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) { dispose(); }
        });

        pack();
        setLocation(getToolkit().getScreenSize().width / 2 - getWidth() / 2,
                    getToolkit().getScreenSize().height / 2 - getHeight() / 2);
        setVisible(true);
    }

    /**
     * @return for each class of the jar, its name followed by its ID and MAINT strings
     */
    private static String listMaint(String jarName)
    {
        TreeSet names = new TreeSet();
        try (ZipFile jar = new ZipFile(jarName))
        {
            for (Enumeration e = jar.entries(); e.hasMoreElements();)
            {
                String entry = ((ZipEntry) e.nextElement()).getName();
                // Skips non-class entries and inner or anonymous classes (names with '$'); for
                // example, com/rallanix/art/common/KEG_Build.class becomes
                // com.rallanix.art.common.KEG_Build.
                if (entry.endsWith(".class") && entry.indexOf('$') < 0)
                    names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
            }
        }
        catch (Exception e)
        {
            // If the jar cannot be opened or read, the whole text is this one line.
            return jarName + ": " + e;
        }

        StringBuffer list = new StringBuffer();
        for (Object name : names)
        {
            StringBuffer fields = new StringBuffer();
            try
            {
                // Loading by name runs the class's static initialisation; any error it raises is
                // caught below and shown under the class name.
                Class c = Class.forName((String) name);
                for (int i = 0; i < FIELDS.length; i++)
                {
                    try
                    {
                        // A missing field is skipped without a message; setAccessible allows
                        // private fields to be read, and get(null) reads the static value.
                        Field f = c.getDeclaredField(FIELDS[i]);
                        f.setAccessible(true);
                        fields.append("    ").append(f.get(null)).append('\n');
                    }
                    catch (NoSuchFieldException nsf) { }
                }
            }
            catch (Throwable t)
            {
                fields.append("    ").append(t).append('\n');
            }
            // Classes with neither field and no error are left out.
            if (fields.length() > 0)
                list.append(name).append('\n').append(fields);
        }
        return list.toString();
    }

    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == ok)
            dispose();
    }
}
