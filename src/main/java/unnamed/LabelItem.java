/*
 * A fixed-height one-line text widget whose height is the default font height plus 4 pixels; paint
 * draws the base selection border, then the text 2 pixels in from the left edge.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LabelItem extends Widget {
	private static final Font defaultFont = Font.getDefaultFont();
	
	private static final int labelHeight = defaultFont.getHeight() + 4;

	private String text;

	/**
	 * Create a single line text label.
	 */
	public LabelItem(String label, int width) {
		super(0, 0, width, labelHeight, null);
		this.text = label;
	}
	
	public final void paint(Graphics g) {
		super.paint(g);
		
		// draw label text
		g.setColor(AppContext.textColor);
		g.setFont(defaultFont);
		g.drawString(text, posX + 2, posY, Graphics.TOP | Graphics.LEFT);
	}
}
