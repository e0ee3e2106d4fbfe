/*
 * Draws an image centred in a filled box with a one-pixel bevel. When the widget is selected, the
 * light and dark edges swap and the image moves down and right by one pixel, so it looks pressed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows an 3d border around an image.
 */
public final class ImageFrame extends Widget {
	private Image icon;
	
	public ImageFrame(final Image i, int actionId, final BaseCanvas canvas) {
		super(0, 0, 0, 0, canvas);
		this.icon = i;
		this.actionId = actionId;
		canvas.addWidget(this);
	}
	
	public final void paint(Graphics g) {
		// A zero width means no size has been set yet, so nothing is drawn.
		if (width == 0) return;
		g.setColor(0x41B6D8);
		g.fillRect(posX, posY, width, height);
		
		int pressOffset = 0;
		int col1, col2;
		if (selected == 1) {
			pressOffset = 1;
			col1 = 0x153A44;
			col2 = 0xECEEEF;
		} else {
			col1 = 0xECEEEF;
			col2 = 0x153A44;
		}

		g.setColor(col1);
		g.drawLine(posX, posY, posX + width - 1, posY);
		g.drawLine(posX, posY, posX, posY + height - 1);
		g.setColor(col2);
		g.drawLine(posX + width - 1, posY + height - 1, posX + width - 1, posY);
		g.drawLine(posX + width - 1, posY + height - 1, posX, posY + height - 1);
		
		g.drawImage(icon, posX + width / 2 + pressOffset, posY + height / 2 + pressOffset, Graphics.HCENTER | Graphics.VCENTER);
	}
}
