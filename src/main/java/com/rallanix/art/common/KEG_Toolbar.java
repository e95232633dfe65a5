/*
 * Draws a grid of image buttons on an AWT canvas and turns a press-and-release on one button into
 * an ActionEvent. Each button has a KEG_ToolbarImageSet with normal, highlighted, clicked and
 * disabled images. The constructor waits for the images to load and lays out one rectangle per
 * button from the normal image's size. The mouse handlers update the hovered index (selected) and
 * the pressed index (clicked), and repaint at once through getGraphics. paint draws each button's
 * image according to those indexes and the disabled flags. Only one ActionListener is kept.
 */
package com.rallanix.art.common;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class KEG_Toolbar extends Canvas
    implements MouseListener, MouseMotionListener
{

    /**
     * Number of buttons per row; row and column arguments are turned into an array index as row *
     * cols + col.
     */
    private int cols;
    private int xpad;
    private int ypad;
    private int height;
    private int width;
    private int nImages;
    private Color bg;
    /**
     * Hit and draw rectangle of each button, computed once in the constructor and not changed by
     * setNewImages.
     */
    private Rectangle rects[];
    private KEG_ToolbarImageSet cbis[];
    private boolean mouseIsDown;
    /**
     * Per-button disabled flags; isDisabled instead makes paint draw every button disabled.
     */
    private boolean disabled[];
    /**
     * names supply the ActionEvent command string, while ButtonNames is the label drawn by
     * paintName.
     */
    private String names[];
    private String ButtonNames[];
    /**
     * Index of the button under the pointer, or -1 for none.
     */
    private int selected;
    /**
     * Index of the button pressed and not yet released, or -1; only an enabled button can be
     * pressed.
     */
    private int clicked;
    private boolean isDisabled;
    private ActionListener actionListener;

    public KEG_Toolbar(int cols, KEG_ToolbarImageSet cbis[], int xpad, int ypad)
    {
        bg = Color.lightGray;
        this.cols = cols;
        clicked = -1;
        isDisabled = false;
        int x = 0;
        int y = 0;
        mouseIsDown = false;
        nImages = cbis.length;
        selected = -1;
        int ww = 0;
        int hh = 0;
        actionListener = null;
        this.xpad = xpad;
        this.ypad = ypad;
        this.cbis = new KEG_ToolbarImageSet[nImages];
        disabled = new boolean[cbis.length];
        for(int i = 0; i < cbis.length; i++)
            disabled[i] = false;

        names = new String[nImages];
        ButtonNames = new String[nImages];
        rects = new Rectangle[nImages];
        MediaTracker mediatracker = new MediaTracker(this);
        for(int i = 0; i < nImages; i++)
        {
            this.cbis[i] = cbis[i];
            names[i] = cbis[i].name;
            ButtonNames[i] = cbis[i].ButtonName;
            // Null images are not handed to the tracker; imgLo, however, is read for every button
            // in the layout loop below.
            if(this.cbis[i].imgCl != null)
                mediatracker.addImage(this.cbis[i].imgCl, 0);
            if(this.cbis[i].imgDi != null)
                mediatracker.addImage(this.cbis[i].imgDi, 0);
            if(this.cbis[i].imgLo != null)
                mediatracker.addImage(this.cbis[i].imgLo, 0);
            if(this.cbis[i].imgHi != null)
                mediatracker.addImage(this.cbis[i].imgHi, 0);
        }

        try
        {
            // An interrupt is ignored and the layout goes ahead with whatever image sizes are
            // known by then.
            mediatracker.waitForAll();
        }
        catch(InterruptedException ex) { }
        // Buttons are placed left to right, wrapping after every cols buttons. With cols 2, 20×20
        // images, xpad 3 and ypad 2: button 0 is at (0,0), x moves by 20 + 3 + 5 = 28, button 1 is
        // at (28,0), and button 2 wraps to (0,22). The canvas is then 48×42. A row's height step
        // comes from its last button's height.
        for(int i = 0; i < nImages; i++)
        {
            int h = cbis[i].imgLo.getHeight(this);
            int w = cbis[i].imgLo.getWidth(this);
            rects[i] = new Rectangle(x, y, w, h);
            if(x + w > ww)
                ww = x + w;
            if(y + h > hh)
                hh = y + h;
            if((i + 1) % cols != 0)
            {
                x += w + xpad + 5;
            } else
            {
                x = 0;
                y += h + ypad;
            }
        }

        height = hh;
        width = ww;
        setSize(ww, hh);
    }

    /**
     * Replaces any earlier listener rather than adding to a list.
     */
    public void addActionListener(ActionListener ae)
    {
        actionListener = ae;
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(width, height);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(width, height);
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    /**
     * Clears the hover state so the button is repainted with its normal image.
     */
    public void mouseExited(MouseEvent e)
    {
        selected = -1;
        paint(getGraphics());
    }

    public void mouseMoved(MouseEvent e)
    {
        // Repaints only when the pointer enters a button other than the previous one. Moving onto
        // empty space just sets -1 without a repaint, so a drawn label stays until the next
        // repaint.
        int prev = selected;
        int i;
        for(i = 0; i < nImages; i++)
        {
            if(!rects[i].contains(e.getX(), e.getY()))
                continue;
            selected = i;
            break;
        }

        if(i == nImages)
            selected = -1;
        if(selected != -1 && selected != prev)
        {
            paint(getGraphics());
            paintName(getGraphics(), selected);
        }
    }

    /**
     * Only the first rectangle containing the point is checked; pressing a disabled button leaves
     * clicked at -1.
     */
    public void mousePressed(MouseEvent e)
    {
        int i;
        for(i = 0; i < nImages; i++)
        {
            if(!rects[i].contains(e.getX(), e.getY()))
                continue;
            if(!disabled[i])
            {
                clicked = i;
                paint(getGraphics());
            }
            break;
        }

        mouseIsDown = true;
    }

    /**
     * A release inside the pressed button fires the action; a release elsewhere only cancels the
     * press.
     */
    public void mouseReleased(MouseEvent e)
    {
        mouseIsDown = false;
        if(clicked == -1)
        {
            paint(getGraphics());
        } else
        if(rects[clicked].contains(e.getX(), e.getY()))
        {
            ActionEvent ae = null;
            if(actionListener != null)
                ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, names[clicked]);
            clicked = -1;
            // The button is redrawn in its released state before the listener runs.
            paint(getGraphics());
            if(actionListener != null)
                actionListener.actionPerformed(ae);
        } else
        {
            clicked = -1;
            paint(getGraphics());
        }
    }

    public void paint(Graphics g)
    {
        // The whole area is first filled with getBackground(), while the gaps between buttons use
        // the bg field set by setBackground.
        Dimension d = new Dimension(getSize());
        g.setColor(getBackground());
        g.fillRect(0, 0, d.width, d.height);
        if(isShowing())
        {
            for(int i = 0; i < nImages; i++)
            {
                // Image choice in priority order: whole bar disabled, button disabled, pressed,
                // hovered, normal.
                if(isDisabled)
                {
                    g.drawImage(cbis[i].imgDi, rects[i].x, rects[i].y, this);
                } else
                if(disabled[i])
                {
                    g.drawImage(cbis[i].imgDi, rects[i].x, rects[i].y, this);
                } else
                if(i == clicked)
                {
                    g.drawImage(cbis[i].imgCl, rects[i].x, rects[i].y, this);
                } else
                if(i == selected)
                {
                    g.drawImage(cbis[i].imgHi, rects[i].x, rects[i].y, this);
                } else
                {
                    g.drawImage(cbis[i].imgLo, rects[i].x, rects[i].y, this);
                }
                g.setColor(bg);
                // The xpad-wide gap is painted to the right of each button except the last in its
                // row.
                if(xpad != 0 && (i + 1) % cols != 0)
                    g.fillRect(rects[i].x + rects[i].width, rects[i].y, xpad, rects[i].height);
                if(ypad != 0)
                    if(nImages - i > cols)
                        g.fillRect(rects[i].x, rects[i].y + rects[i].height, rects[i].width + xpad, ypad);
                    else
                        g.fillRect(rects[i].x, rects[i].y + rects[i].height, rects[i].width, ypad);
            }

        }
    }

    /**
     * Draws the label as a framed box 20 pixels right of the button. The outer box uses g's
     * current colour and the inner box is pale yellow. The box's y comes from the button's height,
     * not its y, so the label sits near the bottom of the first row. For a six-character name the
     * outer box is 6 × 5 + 10 = 40 wide and 14 high.
     */
    public void paintName(Graphics g, int tool)
    {
        g.setFont(new Font("Serif", Font.PLAIN, 10));
        int tx = rects[tool].x + 20;
        int len = ButtonNames[tool].length();
        g.fillRect(tx, rects[tool].height - 14, len * 5 + 10, 14);
        g.setColor(new Color(0xffffdf));
        g.fillRect(tx + 2, rects[tool].height - 12, len * 5 + 6, 10);
        g.setColor(Color.black);
        g.drawString(ButtonNames[tool], tx + 5, rects[tool].height - 3);
    }

    /**
     * Only one listener is kept, so this clears it whatever is passed.
     */
    public void removeActionListener(ActionListener al)
    {
        actionListener = null;
    }

    /**
     * Stores the colour used for the gaps and repaints; the component's own background is left as
     * it was.
     */
    public void setBackground(Color bg)
    {
        this.bg = bg;
        paint(getGraphics());
    }

    /**
     * E.g. with cols 4, row 1 col 2 is index 6; an index beyond the button count throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setDisabled(int row, int col)
    {
        disabled[row * cols + col] = true;
        paint(getGraphics());
    }

    public void setEnabled(int row, int col)
    {
        disabled[row * cols + col] = false;
        paint(getGraphics());
    }

    /**
     * Sets the whole-bar flag that paint checks first; this method does not repaint by itself.
     */
    public void setEnabled(boolean enabled)
    {
        if(enabled)
        {
            isDisabled = false;
            super.setEnabled(true);
        } else
        {
            isDisabled = true;
            super.setEnabled(false);
        }
    }

    /**
     * Only the images change: the rectangle stays sized to the old normal image, and names keeps
     * the old command string.
     */
    public void setNewImages(int row, int col, KEG_ToolbarImageSet newSet)
    {
        int pos = row * cols + col;
        cbis[pos] = newSet;
        MediaTracker mediatracker = new MediaTracker(this);
        if(newSet.imgCl != null)
            mediatracker.addImage(newSet.imgCl, 0);
        if(newSet.imgDi != null)
            mediatracker.addImage(newSet.imgDi, 0);
        if(newSet.imgLo != null)
            mediatracker.addImage(newSet.imgLo, 0);
        if(newSet.imgHi != null)
            mediatracker.addImage(newSet.imgHi, 0);
        try
        {
            mediatracker.waitForAll();
        }
        catch(InterruptedException ex) { }
        paint(getGraphics());
    }
}
