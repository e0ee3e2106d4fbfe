/*
 * Scrolls text leftward across a one-line bar. Slots 0 and 1 of the arrays are drawn side by side,
 * and slot 2 holds the next line. scroll moves both visible slots 2 px; a slot that has fully left
 * the bar is refilled from slot 2 and placed after the other one, so the text loops. pushText sets
 * slot 2, and it restarts the display at once when both visible slots have scrolled off since the
 * last push.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Implements a constantly moving system message status bar. */
public final class MarqueeBar extends Widget {
    private String[] lines = new String[3];
    private int[] widths = new int[3];
    private int[] offsets = new int[2];
    private static final Font font = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Font height plus padding, with one extra pixel for the box that paint draws one pixel below
     * posY.
     */
    public static final int lineHeight = font.getHeight() + 4 + 1;
    /**
     * Counts the slots that scrolled off since the last pushText; above 1, isShowing treats the
     * current text as gone.
     */
    private int scrolledOffCount;

    public MarqueeBar() {
        super(0, 0, 0, lineHeight, null);
        setText(" ");
        // Starting at 1 makes isShowing report true before any text is pushed.
        scrolledOffCount = 1;
    }

    private void setText(String text) {
        for (int i = 0; i < 3; i++) {
            lines[i] = repeatToWidth(text);
        }
        int i = 0;
        widths[i] = font.stringWidth(lines[i]);
        offsets[i] = 0;
        i = 1;
        widths[i] = font.stringWidth(lines[i]);
        // Slot 1 starts exactly where slot 0 ends, so the two form one continuous strip.
        offsets[i] = widths[i - 1];
        i = 2;
        widths[i] = font.stringWidth(lines[i]);
    }

    synchronized public boolean isShowing() {
        if (scrolledOffCount <= 1) {
            return true;
        } else {
            return false;
        }
    }

    private String repeatToWidth(String text) {
        String result = text;
        // Appends copies until the rendered string is at least as wide as the bar, so no gap shows
        // while it scrolls.
        while (font.stringWidth(result) < width) {
            result = result + text;
        }
        System.out.println("r=" + result);
        return result;
    }

    /** Sets the specified text as the next line to be displayed.
     * @see #isShowing
     */
    synchronized public void pushText(String text) {
        String buffer;

        // The leading spaces separate consecutive messages in the strip.
        buffer = "      " + text;
        if (buffer != null) {
            lines[2] = repeatToWidth(buffer);
            widths[2] = font.stringWidth(lines[2]);
            if (!isShowing()) {
                setText(buffer);
            }
            scrolledOffCount = 0;
        }
    }

    /** Scrolls the status bar by one display step.
     */
    synchronized public void scroll() {
        for (int i = 0; i < 2; i++) {
            int next = (i + 1) % 2;
            offsets[i] -= 2;
            // The slot is refilled from the pending line once its right edge has passed the bar's
            // left edge.
            if (offsets[i] + widths[i] < 0) {
                scrolledOffCount++;
                lines[i] = lines[2];
                widths[i] = widths[2];
                offsets[i] = offsets[next] + widths[next];
            }
        }
    }

    synchronized public void paint(Graphics g) {
        g.setColor(30107);
        g.setFont(font);
        AppContext.drawBox(g, posX, posY + 1,
                width, height - 1);
        saveClip(g);
        g.setColor(0xFFFFFF);
        g.setClip(posX + 2, posY + 1,
                width - 4, height - 1);
        for (int i = 0; i < 2; i++) {
            g.drawString(lines[i], posX + offsets[i], posY + 3,
                    Graphics.TOP | Graphics.LEFT);
        }
        restoreClip(g);
    }
}
