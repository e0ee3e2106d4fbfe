package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Widget with a bold title line above a single line of text.
 */
public final class InfoBox extends Widget {

    /**
     * information box with a title line and a text line
     * 
     * @param title
     * @param text
     * @param maxX - width of the box
     * @throws Exception
     */
    public InfoBox(String title, String text, int maxX) throws Exception {

        this.width = maxX;
        // Both line heights plus 8 px: title at 2 px, text at 6 px below the title, and room for
        // the selection border.
        this.height = InfoBox.defaultFont.getHeight() + InfoBox.titleFont.getHeight() + 8;
        this.text = text;
        this.title = title;
    }

    /**
     * paint on Graphics context
     * 
     * @param g
     */
    public synchronized final void paint(Graphics g) {

        // paint background, border around the text if selected
        g.setColor(AppContext.defaultColor);
        g.fillRect(posX, posY, width, height);

        if (selected == 1) {
            g.setColor(AppContext.textColor);
            // Border encloses only the text line, from 2 px above it to 1 px below the default
            // font height.
            g.drawRect(posX, posY + 4 + titleFont.getHeight(), width - 1, defaultFont.getHeight() + 3);
        }

        g.setColor(AppContext.textColor);

        g.setFont(titleFont);
        g.drawString(title,
        		posX,
        		posY + 2,
        		Graphics.LEFT|Graphics.TOP);

        g.setFont(defaultFont);

        int margin = 2;

        saveClip(g);
        // Text is clipped to 2 px inside each edge so long text does not overflow the box; the
        // title is not clipped.
        g.setClip(posX + margin, posY, width - margin * 2, height);

        g.drawString(text,
        		posX + margin,
        		posY + 6 + titleFont.getHeight(),
        		Graphics.LEFT|Graphics.TOP);

        restoreClip(g);
    }

    private static final Font defaultFont = Font.getDefaultFont();
    private static final Font titleFont = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public String title;
    public String text;
}
