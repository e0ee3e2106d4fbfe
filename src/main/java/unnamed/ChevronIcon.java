/*
 * Draws the inherited frame, then two black 3-pixel strokes from near the top centre down to the
 * lower left and lower right, forming an upward chevron.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChevronIcon
    extends FrameItem
{
    public ChevronIcon(BaseCanvas canvas)
    {
        super(canvas);
    }
    
    public final void paint(Graphics g)
    {
        super.paint(g);
        g.setColor(0);
        int strokeWidth = 3;
        AppContext.drawThickLine(g, posX + width / 2 - 1, posY + 3, posX + 3, posY + width - 5, strokeWidth);
        AppContext.drawThickLine(g, posX + width / 2 - 1, posY + 3, posX + width - 5, posY + width - 5, strokeWidth);
    }
}
