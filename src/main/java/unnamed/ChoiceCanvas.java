/*
 * Shows a titled, scrollable list of strings and blocks the calling thread until the user picks
 * one, cancels or exits. The constructor copies the items and shows the canvas, but the list
 * widget is only built in onSizeChanged, so waitForSelection polls until it exists, and
 * drawContent relies on it too. The caller runs waitForSelection and, on a result of 2, reads
 * getSelectedItem. Commands arrive through the shared command queue, which is read inside the wait
 * loop.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Implements a very basic UI element for selecting an element from a
 * list and returning either the selected element or an indication if
 * another element should be chosen.
 * @see #start
 * @see #waitForSelection
 */
public final class ChoiceCanvas extends BaseCanvas {
    /**
     * Null until onSizeChanged runs buildList; waitForSelection waits for it to be set.
     */
    private ScrollList itemList;
    private final Command exitCommand =
            new Command(UiStrings.exitLabel[AppContext.languageIndex],
            Command.SCREEN, 5);
    private final Command cancelCommand =
            new Command(UiStrings.cancelLabel[AppContext.languageIndex],
            Command.SCREEN, 4);
    private final Command selectCommand =
            new Command(UiStrings.selectLabel[AppContext.languageIndex],
            Command.SCREEN, 1);
    /**
     * Index taken from the list cursor when a selection is made; it stays 0 otherwise.
     */
    private int selectedIndex = 0;
    private static final Font itemFont = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private String title;
    private String[] items;

    public ChoiceCanvas(String title, Vector items) throws Exception {
        super(false);
        this.title = title;
        // Each element is cast to String, so a Vector holding anything else throws
        // ClassCastException here.
        this.items = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            this.items[i] = (String) items.elementAt(i);
        }
        setCommandListener(AppContext.commandQueue);
        AppContext.show(this);
    }

    /** Returns the item selected by the user
     * @see #waitForSelection
     */
    public String getSelectedItem() {
        // Reflects the user's choice only after waitForSelection has returned 2; before that it
        // gives the first item.
        return items[selectedIndex];
    }

    private void buildList() {
        // The title row is one font line plus 4 px, and the list fills the remaining height below
        // it.
        int titleHeight = itemFont.getHeight() + 4;
        itemList = new ScrollList(false, height - titleHeight, this);
        itemList.setPosition(0, titleHeight);
        for (int i = 0; i < items.length; i++) {
            // Each label is made 2 px narrower than the canvas.
            LabelItem newItem = new LabelItem(items[i], width - 2);
            itemList.add(newItem);
        }
        addCommand(selectCommand);
        addCommand(cancelCommand);
        addCommand(exitCommand);
    }

    /** Waits for the user to select an item.
     * Returns 2 if an entry was selected, 1 if the extra command was
     * chosen or 0 if the user cancelled the action.
     */
    public int waitForSelection()
            throws Exception {
        repaintNow();
        while (true) {
            // onSizeChanged has not built the list yet, so poll every 200 ms instead of touching
            // it.
            if (itemList == null) {
                Thread.sleep(200);
                continue;
            }
            // A non-negative result from consumeSelection counts as a pick; the index itself still
            // comes from the cursor.
            if (itemList.consumeSelection() >= 0) {
                selectedIndex = itemList.cursor;
                return 2;
            }
            Command command = AppContext.commandQueue.nextCommand();
            updateKeyState();
            int mappedKey = mapKeyCode(pressedKey);
            // Exit, once confirmed, and an application stop are tested before select, so they win
            // when both arrive in the same pass.
            if (AppContext.confirmExit(command == exitCommand, this) ||
                    AppContext.runStatus.status == 0) {
                return 0;
            }
            // The select command and the FIRE key both take the item under the cursor.
            if (command == selectCommand || mappedKey == Canvas.FIRE) {
                selectedIndex = itemList.cursor;
                return 2;
            }
            if (command == cancelCommand) {
                return 1;
            }
            if (mappedKey == Canvas.UP) {
                itemList.moveUp();
                repaintNow();
            }
            if (mappedKey == Canvas.DOWN) {
                itemList.moveDown();
                repaintNow();
            }
            // Throttles the loop, so a held key moves the cursor at most one step per 200 ms.
            Thread.sleep(200);
        }
    }

    public void onSizeChanged() throws Exception {
        buildList();
    }

    public void drawContent(Graphics g) throws Exception {
        g.setColor(AppContext.defaultColor);
        g.fillRect(0, 0, width, height);
        g.setColor(AppContext.textColor);
        g.setFont(itemFont);
        g.drawString(title, 0, 0, Graphics.TOP | Graphics.LEFT);
        itemList.paint(g);
    }
}
