/*
 * Lays out the emoticons in a grid of equal cells, each 6 pixels larger than the biggest emoticon.
 * onSizeChanged turns the canvas size into columns and visible rows. pickItem polls the command
 * queue, the key state and pointer presses, and moves the cursor index, scrolling by rows so the
 * cursor stays in view. drawContent paints the title, then the visible rows of cells, and frames
 * the cell at the cursor.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The emoticon picker: the emoticons of AppContext.emoticons in a grid. */
public final class GridScreen extends BaseCanvas {
    private final Command selectCommand = new Command(UiStrings.selectLabel[AppContext.languageIndex], Command.SCREEN, 1);
    private final Command cancelCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 4);
    private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 5);
    private static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /**
     * The 6 spare pixels hold the 3-pixel offset at which each emoticon is drawn and the frame
     * drawn 1 pixel in.
     */
    private final int cellWidth = AppContext.emoticons.maxWidth + 6;
    private final int cellHeight = AppContext.emoticons.maxHeight + 6;
    private final int titleHeight = titleFont.getHeight() + 4;
    /**
     * Starts at 1 so the divisions by columns stay defined until onSizeChanged runs.
     */
    private int columns = 1;
    private int visibleRows = 1;
    /** First row shown. */
    private int top = 0;
    /** Index of the current emoticon. */
    private int cursor = 0;

    public GridScreen() {
        super(false);
        addCommand(selectCommand);
        addCommand(cancelCommand);
        addCommand(exitCommand);
        setCommandListener(AppContext.commandQueue);
    }

    /**
     * Wait for the user to pick an emoticon.
     *
     * @return its keyword, an empty string when cancelled, null on exit
     */
    public final String pickItem() throws Exception {
        int count = AppContext.emoticons.getUniqueCount();
        repaintNow();
        while (true) {
            Command c = AppContext.commandQueue.nextCommand();
            // The key state is refreshed before the key is read, so each pass sees the key held at
            // that moment.
            updateKeyState();
            int key = mapKeyCode(pressedKey);
            if (AppContext.confirmExit(c == exitCommand, this) || AppContext.runStatus.status == 0) {
                return null;
            }
            if (c == cancelCommand) {
                return "";
            }
            ScreenPoint p = takePendingPress();
            // Only presses inside the grid count. For example, with cellWidth 30, cellHeight 30,
            // titleHeight 20, 4 columns and top 1, a press at (65, 55) is row (55-20)/30+1 = 2 and
            // column 65/30 = 2, giving index 2*4+2 = 10.
            if (p != null && p.screenX < columns * cellWidth && p.screenY >= titleHeight) {
                int index = (top + (p.screenY - titleHeight) / cellHeight) * columns + p.screenX / cellWidth;
                // Presses on empty cells after the last emoticon are ignored.
                if (index < count) {
                    return AppContext.emoticons.getLabel(index);
                }
            }
            // Requiring count > 0 keeps getLabel from being called when there are no emoticons.
            if (count > 0 && (c == selectCommand || key == Canvas.FIRE)) {
                return AppContext.emoticons.getLabel(cursor);
            }
            int moved = cursor;
            if (key == Canvas.LEFT && cursor > 0) {
                moved = cursor - 1;
            }
            // The index is linear, so right at the end of a row moves to the first cell of the
            // next row.
            if (key == Canvas.RIGHT && cursor < count - 1) {
                moved = cursor + 1;
            }
            // Up and down move a whole row by stepping the index by columns, and only when the
            // target exists.
            if (key == Canvas.UP && cursor - columns >= 0) {
                moved = cursor - columns;
            }
            if (key == Canvas.DOWN && cursor + columns < count) {
                moved = cursor + columns;
            }
            if (moved != cursor) {
                cursor = moved;
                // keep the row of the cursor in view
                if (cursor / columns < top) {
                    top = cursor / columns;
                }
                // Scrolls so the cursor's row becomes the last visible one; e.g. with 3 visible
                // rows and top 0, a cursor in row 3 sets top to 3-3+1 = 1.
                if (cursor / columns >= top + visibleRows) {
                    top = cursor / columns - visibleRows + 1;
                }
                repaintNow();
            }
            Thread.sleep(100);
        }
    }

    public final void onSizeChanged() {
        columns = Math.max(1, width / cellWidth);
        visibleRows = Math.max(1, (height - titleHeight) / cellHeight);
        // After a resize, the row holding the cursor becomes the first shown, so the cursor stays
        // visible.
        top = cursor / columns;
    }

    public final void drawContent(Graphics g) {
        int count = AppContext.emoticons.getUniqueCount();
        g.setColor(AppContext.defaultColor);
        g.fillRect(0, 0, width, height);
        g.setColor(AppContext.textColor);
        g.setFont(titleFont);
        String title = UiStrings.emoticonsLabel[AppContext.languageIndex];
        if (count > 0) {
            title = title + "  " + AppContext.emoticons.getLabel(cursor);
        }
        g.drawString(title, 2, 2, Graphics.TOP | Graphics.LEFT);
        for (int row = 0; row < visibleRows; row++) {
            for (int column = 0; column < columns; column++) {
                int index = (top + row) * columns + column;
                // Returning here ends both loops once the index passes the last emoticon, leaving
                // the remaining cells blank.
                if (index >= count) {
                    return;
                }
                int x = column * cellWidth;
                int y = titleHeight + row * cellHeight;
                AppContext.emoticons.drawUniqueEmoticon(index, g, x + 3, y + 3);
                if (index == cursor) {
                    g.setColor(AppContext.textColor);
                    g.drawRect(x + 1, y + 1, cellWidth - 2, cellHeight - 2);
                }
            }
        }
    }
}
