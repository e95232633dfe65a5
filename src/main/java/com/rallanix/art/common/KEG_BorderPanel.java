package com.rallanix.art.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * A titled group box: an etched border with the title in its top edge;
 * the children are laid out inside the border.
 */
public class KEG_BorderPanel extends Panel
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_BorderPanel.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    private static final int GAP = 2;      // between the panel's edge and the border
    private static final int MARGIN = 6;   // between the border and the children

    private String title;

    public KEG_BorderPanel(String title)
    {
        this.title = title;
    }

    private FontMetrics metrics()
    {
        Font f = getFont();
        return getFontMetrics(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
    }

    public Insets getInsets()
    {
        int side = GAP + MARGIN;
        return new Insets(GAP + metrics().getHeight() + MARGIN / 2, side, side, side);
    }

    public void paint(Graphics g)
    {
        Dimension d = getSize();
        FontMetrics fm = metrics();
        g.setFont(fm.getFont());

        // the border line runs through the middle of the title
        int y = GAP + fm.getHeight() / 2;
        int w = d.width - 2 * GAP - 2;
        int h = d.height - y - GAP - 2;
        g.setColor(Color.gray);
        g.drawRect(GAP, y, w, h);
        g.setColor(Color.white);
        g.drawRect(GAP + 1, y + 1, w, h);

        if (title.length() > 0)
        {
            int x = GAP + MARGIN;
            g.setColor(getBackground());
            g.fillRect(x, GAP, fm.stringWidth(title) + 4, fm.getHeight());
            g.setColor(getForeground());
            g.drawString(title, x + 2, GAP + fm.getAscent());
        }
        super.paint(g);
    }
}
