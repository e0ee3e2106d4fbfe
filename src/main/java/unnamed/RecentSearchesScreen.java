/*
 * Lists the stored recent searches under a title and lets the user pick one by touch, fire key or
 * the select command. The list is built in onSizeChanged once the canvas size is known.
 * waitForChoice polls only while the list exists, and drawContent needs it too. After a result of
 * 2, getSelected returns the chosen text.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RecentSearchesScreen extends BaseCanvas {
    private ScrollList list;
    private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex],Command.SCREEN, 5);
    private final Command cancelCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex],Command.SCREEN, 4);
    private final Command selectCommand = new Command(UiStrings.selectLabel[AppContext.languageIndex],Command.SCREEN, 1);
    private RecentSearches recentSearches;
    private int selectedIndex = 0;
    
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private String title;
    public RecentSearchesScreen(String title,RecentSearches recentSearches) throws Exception {
        super(false);
        this.title = title;
        this.recentSearches = recentSearches;
        this.setCommandListener(AppContext.commandQueue);
        AppContext.show(this);        
        addCommand(selectCommand);
        addCommand(cancelCommand);
        addCommand(exitCommand);
    }
    public final String getSelected() {
        return recentSearches.get(selectedIndex);
    }
    private void buildList() {
        // The list starts below the title row, at font height plus 4 pixels, and fills the rest of
        // the height. Each item is 2 pixels narrower than the canvas.
        int offset = 4 + font.getHeight();
        list = new ScrollList(false,height-offset,this);
        list.setPosition(0,offset);
        for (int i=0;i<recentSearches.size();i++) {
            LabelItem item = new LabelItem(recentSearches.get(i),width-2);
            list.add(item);
        }
    }
    // Returns 0 when cancelled, 1 for the "more" command, 2 when an entry was selected.
    public final int waitForChoice() throws Exception {
        repaintNow();
        while (true) {
            if (list != null) {
                // A touch release is handled first: if it selected a list entry, the cursor
                // position becomes the selection.
                ScreenPoint pt = getReleasePoint();
                if (pt != null) {
                    int choice = list.consumeSelection();
                    if (choice >= 0) {
                        this.selectedIndex = list.cursor;
                        return 2;
                    }
                } 
                Command c = AppContext.commandQueue.nextCommand();
                updateKeyState();
                int key = mapKeyCode(pressedKey);

                // Returns 0 when exit is confirmed or the run status is 0. The cancel command
                // below returns 1.
                if (AppContext.confirmExit(c == exitCommand,this) || AppContext.runStatus.status == 0) {
                    return 0;
                }
                // Select and the fire key both take the entry under the list cursor.
                if (c == selectCommand || key == Canvas.FIRE) {
                    this.selectedIndex = list.cursor;
                    return 2;
                }
                if (c == cancelCommand) {
                    return 1;   
                }
                // Up and down move the cursor and repaint at once; other keys are ignored.
                if (key == Canvas.UP) {
                    list.moveUp();
                    repaintNow();
                } 
                if (key == Canvas.DOWN) {
                    list.moveDown();
                    repaintNow();
                }
            }
            // Also reached while the list is not yet built, so the loop simply waits 200 ms until
            // onSizeChanged has run.
            Thread.sleep(200);            
        }
    }
    public final void onSizeChanged() throws Exception {
        System.out.println("w="+width+" h="+height);
        
        buildList();
    }   
    public final void drawContent(Graphics g) throws Exception {
        System.out.println("rerender");
        g.setColor(AppContext.defaultColor);
        g.fillRect(0,0,width,height);
        g.setColor(AppContext.textColor);
        g.setFont(font);
        g.drawString(title,0,0,Graphics.TOP|Graphics.LEFT);
        list.paint(g);
        
    }
}
