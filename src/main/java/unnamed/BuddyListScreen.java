/*
 * Lists the buddies held in the place store and lets the user add, delete or pick one to show on
 * the map. onSizeChanged builds the list from the store's type-0 items, and drawContent paints a
 * title above it. run polls commands and keys until the user leaves, switches screen or picks a
 * visible buddy. After the buddy set changes (through a delete, an add or new buddies fetched by
 * the tracker), run sets width to 0 before the screen is shown or repainted.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Carousel screen 2: the buddy list. */
public final class BuddyListScreen
    extends BaseCanvas
{
    private ScrollList listView = null;
    private final Command whereCommand = new Command(UiStrings.whereIsBuddyLabel[AppContext.languageIndex], Command.SCREEN, 1);
    private final Command addBuddyCommand = new Command(UiStrings.addBuddyLabel[AppContext.languageIndex], Command.SCREEN, 2);
    private final Command deleteCommand = new Command(UiStrings.deleteBuddyLabel[AppContext.languageIndex], Command.SCREEN, 3);
    private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 5);
    /** The buddy to show on the map, or null. */
    public PlaceItem chosenBuddy = null;
    private static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public BuddyListScreen()
        throws Exception
    {
        super(false);
        this.setCommandListener(AppContext.commandQueue);
        this.addWidget(new ImageFrame(AppContext.arrowRightIcon, Canvas.KEY_NUM3, this), 0);
        this.addWidget(new ImageFrame(AppContext.arrowLeftIcon, Canvas.KEY_NUM9, this), 1);
        AppContext.show(this);
        this.addCommand(whereCommand);
        this.addCommand(addBuddyCommand);
        this.addCommand(deleteCommand);
        this.addCommand(exitCommand);
    }

    /**
     * Run the screen.
     *
     * @return 0 on exit, 1 for the next screen (or a buddy chosen for the map), -1 for the previous one
     */
    public final int run()
        throws Exception
    {
        this.repaintNow();

        while (true)
        {
            // Until onSizeChanged has built the list, the loop only sleeps and reads no commands.
            if (listView != null)
            {
                Command command = AppContext.commandQueue.nextCommand();

                this.updateKeyState();
                int action = this.mapKeyCode(pressedKey);
                // The list holds only the store's type-0 items, which is the type Buddy reports.
                Buddy buddy = (Buddy)listView.selectedItem();

                if (AppContext.confirmExit(command == exitCommand, this) || AppContext.runStatus.status == 0)
                    return 0;

                // A click in the list, the where command or fire each pick the selected buddy.
                // consumeSelection is evaluated first, so a pending click is consumed even when
                // another trigger also matches. A buddy without a position gets a notice and the
                // screen stays.
                if ((listView.consumeSelection() >= 0 || command == whereCommand || action == Canvas.FIRE) && buddy != null)
                {
                    if (buddy.isVisible())
                    {
                        chosenBuddy = buddy;
                        return 1;
                    }
                    AppContext.showNotice(UiStrings.infoUnavailable[AppContext.languageIndex]);
                }

                if (command == deleteCommand && buddy != null)
                {
                    MessageForm dialog = new MessageForm(new StringBuffer(
                    		String.valueOf(UiStrings.deletePrefix[AppContext.languageIndex])
                    		).append(buddy.getTitle()).toString());

                    // Only a confirmed dialog deletes; either way this screen is shown again
                    // afterwards.
                    if (dialog.waitForOk())
                    {
                        AppContext.buddyTracker.deleteBuddy(buddy);
                        width = 0;
                    }

                    AppContext.show(this);
                }

                if (command == addBuddyCommand)
                {
                    AddBuddyForm accountForm = new AddBuddyForm();
                    // Leaving the add form through exit or shutdown ends this screen with 0; after
                    // add or cancel the screen carries on.
                    if (!accountForm.awaitCommand())
                        return 0;

                    width = 0;
                    AppContext.show(this);
                }

                if (pressedKey == Canvas.KEY_NUM3)
                    return 1;

                if (pressedKey == Canvas.KEY_NUM9)
                    return -1;

                if (action == Canvas.UP)
                {
                    listView.moveUp();
                    this.repaintNow();
                }

                if (action == Canvas.DOWN)
                {
                    listView.moveDown();
                    this.repaintNow();
                }

                // tick also moves fetched buddies into the store, and hasUpdates reports true once
                // when that added a new buddy.
                AppContext.buddyTracker.tick();
                if (AppContext.buddyTracker.hasUpdates())
                {
                    width = 0;
                    this.repaintNow();
                }
            }

            Thread.sleep(200L);
        }
    }

    public final void onSizeChanged()
    {
        int titleHeight = titleFont.getHeight() + 4;
        // The list fills the height below the title, inset 2 pixels, and each buddy row is 4
        // pixels narrower than the screen to match.
        ScrollList list = new ScrollList(false, height - titleHeight, this);
        list.setPosition(2, titleHeight);
        Enumeration buddies;

        // Only getting the enumeration happens under the store's lock; the elements are walked
        // after it is released.
        synchronized (AppContext.poiStore)
        {
            buddies = AppContext.poiStore.itemsOfType(0);
        }

        while (buddies.hasMoreElements())
        {
            Buddy buddy = (Buddy)buddies.nextElement();
            buddy.width = width - 4;
            list.add(buddy);
        }
        // listView is assigned only after the list is complete, so run does not see a half-filled
        // list.
        listView = list;
    }

    public final void drawContent(Graphics g)
    {
        g.setColor(AppContext.defaultColor);
        g.fillRect(0, 0, width, height);
        g.setColor(AppContext.textColor);
        g.setFont(titleFont);
        g.drawString(UiStrings.buddyListLabel[AppContext.languageIndex], 1, 0, Graphics.TOP | Graphics.LEFT);
        listView.paint(g);
    }
}
