/*
 * Shows the entries returned by the shared store's itemsExcludingTypes(0, 10) as a scrollable list
 * under a title, and polls until the user picks one, moves away or exits. The list is built only
 * in onSizeChanged, so waitForSelection just sleeps until then. Each pass, about every 200 ms,
 * reads a command from the shared queue and the canvas key state. A pick sets selection and
 * returns 1, keys 3 and 9 return 1 or -1, and exit returns 0. Delete and delete-all ask for
 * confirmation, change and save the store, and update the list in place.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ListScreen
    extends BaseCanvas
{
    /**
     * Null until onSizeChanged builds it; the loop does nothing but sleep while it is null.
     */
    private ScrollList listView = null;
    private final Command selectCommand = new Command(UiStrings.whereIsThisLabel[AppContext.languageIndex], Command.SCREEN, 1);
    private final Command deleteCommand = new Command(UiStrings.deletePrefix[AppContext.languageIndex], Command.SCREEN, 3);
    private final Command clearCommand = new Command(UiStrings.deleteAllLabel[AppContext.languageIndex], Command.SCREEN, 4);
    private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 5);
    /**
     * Set when a pick returns 1. Key 3 also returns 1 but does not assign it, so it keeps its
     * earlier value.
     */
    public PlaceItem selection = null;
    private static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    
    public ListScreen()
        throws Exception
    {
        super(false);
        this.setCommandListener(AppContext.commandQueue);
        // Corner icons tied to keys 3 and 9, which waitForSelection maps to results 1 and -1.
        this.addWidget(new ImageFrame(AppContext.arrowRightIcon, Canvas.KEY_NUM3, this), 0);
        this.addWidget(new ImageFrame(AppContext.arrowLeftIcon, Canvas.KEY_NUM9, this), 1);
        AppContext.show(this);
        this.addCommand(selectCommand);
        this.addCommand(deleteCommand);
        this.addCommand(clearCommand);
        this.addCommand(exitCommand);
    }
    
    /**
     * Replaces the list with a new one that fills the canvas below the title row, each item set to
     * the canvas width minus 2-pixel margins. The store is locked only while the enumeration is
     * obtained.
     */
    private void buildList()
    {
        int titleHeight = titleFont.getHeight() + 4;
        listView = new ScrollList(false, height - titleHeight, this);
        listView.setPosition(2, titleHeight);
        Enumeration enumeration;
        
        synchronized (AppContext.poiStore)
        {
            enumeration = AppContext.poiStore.itemsExcludingTypes(0, 10);
        }
        
        while (enumeration.hasMoreElements())
        {
            System.out.println("add item");
            Widget item = (Widget)enumeration.nextElement();
            item.width = width - 4;
            listView.add(item);
        }
    }
    
    public final int waitForSelection()
        throws Exception
    {
        this.repaintNow();
        
        while (true)
        {
            if (listView != null)
            {
                Command command = AppContext.commandQueue.nextCommand();
                
                // Key state is refreshed before mapping, so pressedKey and action reflect this
                // pass.
                this.updateKeyState();
                int action = this.mapKeyCode(pressedKey);
                
                // A selection made inside the list takes priority over any command read on this
                // pass.
                if (listView.consumeSelection() >= 0)
                {
                    selection = (PlaceItem)listView.selectedItem();
                    return 1;
                }
                
                // confirmExit is evaluated on every pass, with a flag saying whether exit was
                // chosen, before the run status is checked.
                if (AppContext.confirmExit(command == exitCommand, this) || AppContext.runStatus.status == 0)
                    return 0;
                
                if (command == selectCommand)
                {
                    selection = (PlaceItem)listView.selectedItem();
                    return 1;
                }
                
                // Needs a non-empty list. After confirmation the item leaves the store, the store
                // is saved, and the list drops it. The screen is shown again either way, because
                // the dialog took the display.
                if (command == deleteCommand && listView.size() > 0)
                {
                    PlaceItem item = (PlaceItem)listView.selectedItem();
                    MessageForm dialog = new MessageForm(new StringBuffer(
                    		String.valueOf(UiStrings.deletePrefix[AppContext.languageIndex])
                    		).append(
                    				item.getTitle()
                					).toString());
                    
                    if (dialog.waitForOk())
                    {
                        AppContext.poiStore.removeItem(item);
                        AppContext.poiStore.save();
                        listView.remove(listView.selectedItem());
                        width = 0;
                        this.repaintNow();
                    }

                    AppContext.show(this);
                }
                
                if (command == clearCommand)
                {
                    MessageForm dialog = new MessageForm(UiStrings.confirmSureQuestion[AppContext.languageIndex]);
                    
                    if (dialog.waitForOk())
                    {
                        Enumeration items;
                        
                        // Removes only the entries the same filter returns, leaving other store
                        // entries in place, then saves once.
                        synchronized (AppContext.poiStore)
                        {
                            items = AppContext.poiStore.itemsExcludingTypes(0, 10);
                        }
                        
                        while (items.hasMoreElements())
                        {
                            PlaceItem item = (PlaceItem)items.nextElement();
                            AppContext.poiStore.removeItem(item);
                        }
                        
                        AppContext.poiStore.save();
                        listView.clear();
                        width = 0;
                        this.repaintNow();
                    }
                    
                    AppContext.show(this);
                }
                
                if (pressedKey == Canvas.KEY_NUM3)
                    return 1;
                
                if (pressedKey == Canvas.KEY_NUM9)
                    return -1;
                
                if (action == Canvas.FIRE)
                {
                    selection = (PlaceItem)listView.selectedItem();
                    return 1;
                }
                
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
                
                AppContext.buddyTracker.tick();
                AppContext.buddyTracker.refresh();
            }
            
            // The sleep runs even while the list is null, so waiting for onSizeChanged does not
            // spin.
            Thread.sleep(200L);
        }
    }
    
    public final void onSizeChanged()
        throws Exception
    {
        // Rebuilding replaces the old list object, so its current position is not carried over.
        buildList();
    }
    
    /**
     * Uses listView, so it needs onSizeChanged to have run. It fills the background, draws the
     * title at the top left, then lets the list paint itself below.
     */
    public final void drawContent(Graphics g)
        throws Exception
    {
        g.setColor(AppContext.defaultColor);
        g.fillRect(0, 0, width, height);
        g.setColor(AppContext.textColor);
        g.setFont(titleFont);
        g.drawString(UiStrings.pointsOfInterestLabel[AppContext.languageIndex], 1, 0, Graphics.TOP | Graphics.LEFT);
        listView.paint(g);
    }
}
