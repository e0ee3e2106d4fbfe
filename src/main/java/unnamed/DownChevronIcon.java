/*
 * Draws a downward chevron as two 3-pixel-thick lines from near the bottom centre up to the top
 * corners; the vertical extent also uses width, so the box is meant to be square.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DownChevronIcon extends FrameItem {
	public DownChevronIcon(BaseCanvas canvas) {
         super(canvas);
    }
    
    /**
     * paint on Graphics context
     * 
     * @param g
     */
    public final void paint(Graphics g) {
    	super.paint(g);
        g.setColor(0);
        AppContext.drawThickLine(g, posX + (width/2) - 1, posY + width - 5, posX + 3, posY + 3, 3);
        AppContext.drawThickLine(g, posX + (width/2) - 1, posY + width - 5, posX + width - 5, posY + 3, 3);
    }
}
