/*
 * A Canvas that paints one raised, bevelled tab with a centred caption, using a selected flag to
 * choose the caption font and outline geometry. paint draws the tab body and edges, then the
 * caption on top. Both steps take coordinates from getBounds, the tab's position in its parent.
 * select and unSelect only change the flag, so a repaint is needed before the new state shows.
 */
package com.rallanix.art.common;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class KEG_3DTab extends Canvas {

	protected String caption;
	protected Font selectFont;
	protected Font normalFont;
	protected boolean selected;
	
public KEG_3DTab(String caption, Font normal, Font change, Color foreground, Color background) {
	super();
	
	this.caption = caption;
	this.normalFont = normal;
	this.selectFont = change;
	this.setForeground(foreground);
	this.setBackground(background);
	this.selected = false;
}

/**
 * Tests against getBounds, so the point must be in the parent's coordinates, not the tab's own.
 */
public boolean contains(int x, int y) {
	
	return getBounds().contains(x, y);

}

public void drawCaption(Graphics g) {
	
	FontMetrics metrics;
	if (selected) {
		g.setFont(selectFont);
		metrics = g.getFontMetrics(selectFont);
	} else {
		g.setFont(normalFont);
		metrics = g.getFontMetrics(normalFont);
	}
	
	// Centres horizontally: for a width of 80 and a caption 40 wide, x is bounds.x + 20.
	int x = getBounds().x + 
			((getBounds().width - metrics.stringWidth(caption)) / 2);
			
	// Puts the baseline so the text sits around the middle: for a height of 20, text height 14 and
	// descent 3, y is bounds.y + 10 - 3 + 7 = bounds.y + 14.
	int y = getBounds().y + (getBounds().height / 2) - metrics.getDescent() + (metrics.getHeight() / 2);

	g.setColor(getForeground());
	g.drawString(caption, x, y);
	
}

public void drawTab(Graphics g) {
	
	// A selected tab draws its left, top and right edges 2 pixels further out, so it looks larger
	// than its neighbours.
	int xInc = selected ? 2: 0;
	Rectangle r = getBounds();
		
	g.setColor(getBackground());
	if (!selected) {
		g.fillRect(r.x, r.y + 2, r.width, r.height - 2);
		g.drawLine(r.x + 1, r.y + 1, r.width + r.x - 2, r.y + 1);
	} else {
		g.fillRect(r.x - 1, r.y,  r.width + 2, r.height);
		g.drawLine(r.x, r.y - 1, r.x + r.width, r.y - 1);
	}
	
	g.setColor(Color.white);
	// draw left outside edge
	g.drawLine(r.x - xInc, r.y + r.height - 2, r.x - xInc, r.y + 2 - xInc);

	// draw beveled edge
	g.drawLine(r.x - xInc, r.y + 2 - xInc, r.x + 2 - xInc, r.y - xInc);
	
	// draw top
	g.drawLine(r.x + 2 - xInc, r.y - xInc, r.x + r.width - 2 + xInc, r.y - xInc);

	// draw right side
	if (!selected) {
		g.setColor(Color.gray);
		g.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height - 2);
		g.setColor(Color.black);
		g.drawLine(r.x + r.width, r.y + 2, r.x + r.width, r.y + r.height - 2);
	} else {
		g.setColor(Color.gray);
		g.drawLine(r.x + r.width - 1 + xInc, r.y - xInc, 
				   r.x + r.width - 1 + xInc, r.y + r.height - 2);
		g.setColor(Color.black);
		g.drawLine(r.x + r.width + xInc, r.y + 2 - xInc, 
				   r.x + r.width + xInc, r.y + r.height - 2);  // bevel
		g.setColor(getBackground());
		// Paints over the bottom edge in the background colour, so the selected tab blends into
		// the area below.
		g.drawLine(r.x - xInc + 1, r.y + r.height, r.x + r.width, r.y + r.height);
	}
	
}

public String getCaption() {
	return caption;
}

public Point getEndPoint() {
	// The next tab can start here, 2 pixels past the right edge, at the same top.
	return new Point(getBounds().x + getBounds().width + 2, getBounds().y);
}

public int getHeight() {

	return (getSize().height);
	
}

public Font getSelectFont() {
	return selectFont;
}

public boolean isSelected() {
	return selected;
}

public boolean isThisOne(int x, int y) {

	// Returns false for the selected tab even when the point is inside it, so only a click on
	// another tab counts.
	if (contains(x, y) && (!isSelected())) return true;
	else return false;
	
}

public void paint(Graphics g) {

	// draw the tab
	drawTab(g);
	
	// draw the caption centered on the tab
	drawCaption(g);
	
}

public void select() {
	selected = true;
}

public void unSelect() {
	selected = false;
}
}
