package com.rallanix.art.common;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * A component that shows an image; its preferred size is the image's.
 */
public class KEG_ImageLabel extends Canvas
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_ImageLabel.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    private Image image;

    public KEG_ImageLabel(Image image)
    {
        this.image = image;

        // wait for the image so that its size is known for the layout
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try
        {
            tracker.waitForID(0);
        }
        catch (InterruptedException e) { }
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(Math.max(0, image.getWidth(this)), Math.max(0, image.getHeight(this)));
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public void paint(Graphics g)
    {
        g.drawImage(image, 0, 0, this);
    }
}
