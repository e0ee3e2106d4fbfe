/*
 * List entry that draws an icon and a label in one row, with an outline when it is selected and
 * its browser's list has focus; its height is 4 pixels plus the taller of the icon and the small
 * system font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseItem extends Widget {
    private static final Font labelFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    private Image icon;

    public String label;

    private FileBrowser browser;

    public BaseItem(String name, Image image, int width,
            FileBrowser parent) {
        this.icon = image;
        this.height = 4 + Math.max(labelFont.getHeight(), this.icon.getHeight());
        this.width = width;
        this.label = name;
        this.browser = parent;
    }

    public final void paint(Graphics g) {
        if (this instanceof FolderItem) {
            System.out.println("bbbwidth = " + this.width);
            System.out.println("bbbheighy = " + this.height);
        }
        // The icon's right edge sits 16 pixels from the left, vertically centred; the label starts
        // 2 pixels right of that, with its top set to centre the font height.
        int iconLeftX = 2 + 14 + this.posX;
        int iconCenterY = this.posY + this.height / 2;
        g.drawImage(this.icon, iconLeftX, iconCenterY, Graphics.VCENTER |
                Graphics.RIGHT);
        g.setFont(labelFont);
        int textLeftX = iconLeftX + 2;
        g.setColor(AppContext.textColor);
        g.drawString(this.label, textLeftX, this.posY + (this.height -
                labelFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        if (this.selected == 1 && this.browser.isListFocused()) {
            g.drawRect(this.posX, this.posY, this.width - 1, this.height - 1);
        }
    }
}
