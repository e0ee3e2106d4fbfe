/*
 * A menu entry for the canvas that paints its command's label in the text colour on a row sized to
 * the default font.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** An entry of the canvas menu, showing the label of its command. */
public final class CommandButton extends Widget {
	private static final Font font = Font.getDefaultFont();

	public Command command;

	public CommandButton(Command command, int width) {
		// The height is the font height plus 4, leaving 2 pixels above and below the label; paint
		// draws it at a 2-pixel inset.
		super(0, 0, width, font.getHeight() + 4, null);
		this.command = command;
	}

	public final void paint(Graphics g) {
		super.paint(g);
		g.setColor(AppContext.textColor);
		g.setFont(font);
		g.drawString(command.getLabel(), posX + 2, posY + 2, Graphics.TOP | Graphics.LEFT);
	}
}
