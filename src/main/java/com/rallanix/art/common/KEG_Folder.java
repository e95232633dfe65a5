package com.rallanix.art.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * One folder of a KEG_Index: its tab (a KEG_3DTab) and, when selected,
 * the 3-D body that frames the index's contents.
 * Coordinates are those of the index that paints it.
 */
public class KEG_Folder extends KEG_3DTab
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_Folder.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    private static final int TAB_XPAD = 10;   // beside the caption
    private static final int TAB_YPAD = 4;    // above and below the caption

    private Rectangle panelBounds = new Rectangle();

    public KEG_Folder(String caption, Font normal, Font change, Color foreground, Color background)
    {
        super(caption, normal, change, foreground, background);
    }

    /**
     * Sizes the tab from its caption and places it at tabStart;
     * the body fills the rest of the index below the tabs.
     *
     * @param tabStart top left of the tab
     * @param g        the index's graphics
     * @param size     size of the index
     * @param location top left of the folders within the index
     */
    public void measure(Point tabStart, Graphics g, Dimension size, Point location)
    {
        FontMetrics fm = g.getFontMetrics(getSelectFont());
        int w = fm.stringWidth(caption) + 2 * TAB_XPAD;
        int h = fm.getHeight() + 2 * TAB_YPAD;
        setBounds(tabStart.x, tabStart.y, w, h);

        int top = tabStart.y + h;
        panelBounds = new Rectangle(location.x, top,
                size.width - location.x - 1, size.height - top - 1);
    }

    public Point getTabEndPoint()
    {
        return getEndPoint();
    }

    public Rectangle getTabBounds()
    {
        return getBounds();
    }

    public Rectangle get3DPanelBounds()
    {
        return new Rectangle(panelBounds);
    }

    /**
     * @return true when (x, y) is on the tab of this folder and it is not the selected one
     */
    public boolean handleEvent(int x, int y)
    {
        return isThisOne(x, y);
    }

    public void paint(Graphics g)
    {
        if (selected)
            draw3DPanel(g);
        super.paint(g);
    }

    private void draw3DPanel(Graphics g)
    {
        Rectangle b = panelBounds;
        int right = b.x + b.width;
        int bottom = b.y + b.height;

        g.setColor(getBackground());
        g.fillRect(b.x, b.y, b.width, b.height);

        g.setColor(Color.white);
        g.drawLine(b.x, b.y, right - 1, b.y);
        g.drawLine(b.x, b.y, b.x, bottom - 1);

        g.setColor(Color.gray);
        g.drawLine(right - 1, b.y + 1, right - 1, bottom - 1);
        g.drawLine(b.x + 1, bottom - 1, right - 1, bottom - 1);

        g.setColor(Color.black);
        g.drawLine(right, b.y, right, bottom);
        g.drawLine(b.x, bottom, right, bottom);
    }
}
