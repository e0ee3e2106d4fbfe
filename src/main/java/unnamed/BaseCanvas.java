/*
 * Base for touch-aware screens: it splits the canvas into a content area and, when pointer motion
 * events are supported, a seven-slot toolbar strip. It draws subclass content through drawContent
 * and can overlay a command menu in the lower-left quadrant. paint measures the canvas, lays out
 * the toolbar and translates Graphics so subclasses draw from the content origin. Pointer
 * callbacks forward events to registered widgets and record press, drag and release points for
 * polling. updateKeyState opens the menu when the menu slot's key code arrives; the listeners
 * vector locks all pointer state and the commands vector locks the command list and the menu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends InputCanvas {
/**
 * 工具栏占用的横向偏移
 */
    private int sideOffset = 0;


    /**
     * Last canvas size seen by paint, compared with the current size to decide whether to
     * relayout; updateKeyState zeroes the width to force that branch.
     */
    private int canvasWidth;

    private int canvasHeight;

/**
 * 工具栏背景色
 */
    private final int backColor = AppContext.defaultColor;

    /**
     * Toolbar images indexed by position + 1, so slot 0 holds the menu icon added at position -1
     * in the constructor; empty entries are skipped during layout.
     */
    private ImageFrame[] slots = new ImageFrame[7];

    /**
     * While false, layoutSlots gives the whole canvas to content and draws no toolbar; it is set
     * when any toolbar image is added.
     */
    private boolean slotsChanged = false;
/**
 * 接收触摸事件的控件集合
 */
    private Vector listeners = new Vector();

    /**
     * True while updateKeyState runs its menu loop; paint then skips onSizeChanged and builds and
     * paints the menu.
     */
    private boolean menuOpen;

    private ScrollList menu;
/**
 * 命令集合
 */
    private Vector commands;

    public int itemSize;

    private int pressX, pressY;

    private int dragX, dragY;

    private boolean pressed;

    /**
     * Press inside the content area, in content coordinates, waiting to be taken by
     * takePendingPress.
     */
    public ScreenPoint pendingPress;

    public ScreenPoint pressPoint;

    public ScreenPoint releasePoint;

    private BaseCanvas() {
        super(false);
    }

    public final void addWidget(Widget item){
        synchronized (this.listeners){
            this.listeners.addElement(item);
        }
    }

    /**
     * 构造函数
     */
    public BaseCanvas(boolean fixedSize) {
        super(fixedSize);
        this.itemSize = 20;
        this.menuOpen = false;
        this.menu = null;
        this.commands = new Vector();
        this.pressX = 0;
        this.pressY = 0;
        this.dragX = 0;
        this.dragY = 0;
        this.pressed = false;
        this.pendingPress = null;
        this.pressPoint = null;
        this.releasePoint = null;
        this.canvasWidth = 0;
        this.canvasHeight = 0;
        // 9993 是菜单按钮的键值
        this.addWidget(new ImageFrame(AppContext.menuIcon, 9993, this), -1);
    }

    /**
     * Position ranges from -1 to 5 for the seven slots; the image is laid out on the next paint.
     */
    public final void addWidget(ImageFrame i, int position) {
        this.slots[position + 1] = i;
        this.slotsChanged = true;
    }

    /**
     * 设置窗体布局
     */
    private void layoutSlots(Graphics g) {

        if (this.hasPointerMotionEvents()) {
            if (this.canvasWidth > this.canvasHeight) {

                // Landscape puts the toolbar in a column on the left. For a 320 by 240 canvas,
                // itemSize is 240 / 7 = 34, content width is 320 - 34 = 286, and slots sit at y =
                // 0, 34, 68 and so on.
                this.itemSize = this.canvasHeight / this.slots.length;
                if (!this.slotsChanged) {
                    this.width = this.canvasWidth;
                    this.height = this.canvasHeight;
                    return;
                }
                this.width = this.canvasWidth - this.itemSize;
                this.height = this.canvasHeight;
                g.setColor(this.backColor);
                g.fillRect(0, 0, this.canvasWidth - this.width, this.height);
                for (int i = 0; i < this.slots.length; i++) {
                    if (this.slots[i] != null) {
                        this.slots[i].setPosition(0, i * this.itemSize);
                        this.slots[i].width = this.itemSize;
                        this.slots[i].height = this.itemSize;
                        this.slots[i].paint(g);
                    }
                }
                // Shifting the origin lets drawContent paint in content coordinates; sideOffset
                // records the shift so pointer handlers can subtract it.
                g.translate(this.itemSize, 0);
                this.sideOffset = this.itemSize;
            } else {
                // Portrait puts the toolbar in a row along the bottom. For 240 by 320, itemSize is
                // 34 and content height is 286, with slots drawn from y = 286 and no translation.
                this.itemSize = this.canvasWidth / this.slots.length;
                if (!this.slotsChanged) {
                    this.width = this.canvasWidth;
                    this.height = this.canvasHeight;
                    return;
                }
                this.width = this.canvasWidth;
                this.height = this.canvasHeight - this.itemSize;
                g.setColor(this.backColor);
                g.fillRect(0, this.height, this.width, this.canvasHeight - this.height);
                for (int i = 0; i < this.slots.length; i++) {
                    if (this.slots[i] != null) {
                        this.slots[i].setPosition(i * this.itemSize, this.height);
                        this.slots[i].width = this.itemSize;
                        this.slots[i].height = this.itemSize;
                        this.slots[i].paint(g);
                    }
                }
                this.sideOffset = 0;
            }
        } else {
            this.width = this.canvasWidth;
            this.height = this.canvasHeight;
        }
    }

    /**
     * 重绘函数
     *
     */
    public void paint(Graphics g) {
        try {
            Thread.sleep(1L);
        } catch (Exception e) {
        }
        this.lastPaintTime = System.currentTimeMillis();
        boolean full = false;
        // Full-screen mode is applied before the size check, so a setting change that alters
        // getWidth or getHeight leads into the relayout branch.
        if (AppContext.settings.fullScreenMode == 1) {
            full = true;
        }
        this.setFullScreenMode(full);
        try {
            // Fixed-size screens always use a logical 150 by 128 canvas regardless of the real
            // display size; a zero content width also forces relayout.
            if (this.fixedSize) {
                if (this.canvasWidth == 150 && this.canvasHeight == 128 && this.width != 0) {
                    this.layoutSlots(g);
                    this.drawContent(g);
                    if (this.menuOpen) {
                        this.paintMenu(g);
                    }
                } else {
                    this.canvasWidth = 150;
                    this.canvasHeight = 128;
                    this.layoutSlots(g);
                    if (!this.menuOpen) {
                        // onSizeChanged runs after layout so subclasses see the new content size;
                        // it is skipped while the menu is open, since that relayout is forced by
                        // updateKeyState rather than by a resize.
                        this.onSizeChanged();
                    }
                    this.drawContent(g);
                    if (this.menuOpen) {
                        this.buildMenu();
                        this.paintMenu(g);
                    }
                }
            } else {
                // Drawing errors are printed and swallowed so paint returns normally and the menu
                // can still be drawn over the content.
                if (this.canvasWidth == this.getWidth() && this.canvasHeight == this.getHeight() && this.width != 0) {
                    try {
                        this.layoutSlots(g);
                        this.drawContent(g);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    if (!this.menuOpen) {
                        return;
                    }
                    this.paintMenu(g);
                } else {
                    this.canvasWidth = this.getWidth();
                    this.canvasHeight = this.getHeight();
                    try {
                        this.layoutSlots(g);
                        if (!this.menuOpen) {
                            this.onSizeChanged();
                        }
                        this.drawContent(g);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    if (this.menuOpen) {
                        this.buildMenu();
                        this.paintMenu(g);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pointerPressed(int x, int y) {
        boolean changed = false;
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); i++) {
                Widget item = (Widget) this.listeners.elementAt(i);
                int sideOffset = 0;
                // Toolbar images sit in untranslated canvas space, so only other widgets get x
                // shifted by the toolbar width.
                if (!(item instanceof ImageFrame)) {
                    sideOffset = this.sideOffset;
                }
                changed = item.press(x - sideOffset, y) || changed;
            }
            this.pressX = x;
            this.pressY = y;
            this.dragX = x;
            this.dragY = y;
            this.pressed = true;
            // Only presses inside the content area become pending and press points; toolbar taps
            // are left to the images.
            if (x > this.sideOffset && y < this.height) {
                this.pendingPress = new ScreenPoint(x - this.sideOffset, y);
                this.pressPoint = new ScreenPoint(x - this.sideOffset, y);
            }
            if (changed) {
                this.repaintNow();
            }
        }
    }

    public void pointerDragged(int x, int y) {
        boolean changed = false;
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); i++) {
                Widget item = (Widget) this.listeners.elementAt(i);
                int sideOffset = 0;
                if (!(item instanceof ImageFrame)) {
                    sideOffset = this.sideOffset;
                }
                changed = item.drag(x - sideOffset, y) || changed;
            }
            this.dragX = x;
            this.dragY = y;
        }
        if (changed) {
            this.repaintNow();
        }
        try {
            Thread.sleep(1L);
        } catch (Exception e) {
        }
    }

    public final ScreenPoint getReleasePoint() {
        ScreenPoint p;
        synchronized (this.listeners) {
            p = this.releasePoint;
        }
        return p;
    }

    public final ScreenPoint getPressPoint() {
        ScreenPoint p;
        synchronized (this.listeners) {
            p = this.pressPoint;
        }
        return p;
    }

    public final ScreenPoint takePendingPress() {
        ScreenPoint p;
        synchronized (this.listeners) {
            p = this.pendingPress;
            this.pendingPress = null;
        }
        return p;
    }

    /**
     * Returns movement since the last call and advances the base point. Pressing at (50, 40) and
     * dragging to (58, 35) yields (8, -5); a second call without movement yields (0, 0). Null when
     * not pressed or when either point lies outside the content area.
     */
    public final ScreenPoint takeDragDelta() {
        ScreenPoint p = null;
        synchronized (this.listeners) {
            if (this.pressed && this.pressX > this.sideOffset && this.pressY < this.height &&
                    this.dragX > this.sideOffset && this.dragY < this.height) {
                p = new ScreenPoint(this.dragX - this.pressX, this.dragY - this.pressY);
                this.pressX = this.dragX;
                this.pressY = this.dragY;
            }
        }
        return p;
    }

    /**
     * A final drag at the release position runs first, so widgets and the drag position see the
     * last point before the release clears pressed.
     */
    public void pointerReleased(int x, int y) {
        this.pointerDragged(x, y);
        boolean changed = false;
        synchronized (this.listeners) {
            this.pressed = false;
            for (int i = 0; i < this.listeners.size(); i++) {
                Widget item = (Widget) this.listeners.elementAt(i);
                int sideOffset = 0;
                if (!(item instanceof ImageFrame)) {
                    sideOffset = this.sideOffset;
                }
                changed = item.release(x - sideOffset, y) || changed;
            }
            this.releasePoint = new ScreenPoint(x - this.sideOffset, y);
        }
        if (changed) {
            this.repaintNow();
        }
    }

    /**
     * On the menu key code this blocks the calling thread in a polling loop until a command is
     * chosen or the menu is dismissed.
     */
    public final void updateKeyState() {
        super.updateKeyState();
        if (this.pressedKey == 9993) {
            this.menuOpen = true;
            // Zeroing the stored width makes the next paint take its relayout branch, which builds
            // the menu because menuOpen is set; the tap that opened it is then dropped.
            this.canvasWidth = 0;
            this.repaintNow();
            this.takePendingPress();
            while (true) {
                if (this.menu != null) {
                    super.updateKeyState();
                    int action = this.mapKeyCode(this.pressedKey);
                    if (this.menu.consumeSelection() >= 0) {
                        CommandButton selectedItem = (CommandButton) this.menu.selectedItem();
                        AppContext.commandQueue.commandAction(selectedItem.command, this);
                        break;
                    } else {
                        ScreenPoint p = this.takePendingPress();
                        // The menu fills the lower-left quadrant, so a tap with x beyond width / 2
                        // or y above height / 2 closes it; no tap, or a tap inside, falls through
                        // to key handling, where the menu key closes, FIRE runs the highlighted
                        // command and UP or DOWN move the highlight.
                        if (p == null || (p.screenX <= this.width / 2 && p.screenY >= this.height / 2)) {
                            if (this.pressedKey == 9993) {
                                break;
                            } else {
                                if (action == Canvas.FIRE) {
                                    CommandButton selectedItem = (CommandButton) this.menu.selectedItem();
                                    AppContext.commandQueue.runCommand(selectedItem.command);
                                    break;
                                }
                                if (action == Canvas.DOWN) {
                                    this.menu.moveDown();
                                    this.repaintNow();
                                }
                                if (action == Canvas.UP) {
                                    this.menu.moveUp();
                                    this.repaintNow();
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
                try {
                    Thread.sleep(200L);
                } catch (Exception e) {
                }
            }
            this.menuOpen = false;
            // Cleared under the commands lock because paintMenu reads the menu under the same
            // lock.
            synchronized (this.commands) {
                this.menu = null;
            }
            // Discards a tap that closed the menu so it is not taken as content input afterwards.
            this.takePendingPress();
            this.repaintNow();
        }
    }

    /**
     * Keeps commands sorted by ascending priority and ignores duplicates; a new command goes after
     * equal priorities. With priorities 1, 3, 3, adding 3 appends at index 3 and adding 2 inserts
     * at index 1.
     */
    public void addCommand(Command cmd) {
        super.addCommand(cmd);
        synchronized (this.commands) {
            if (this.commands.size() == 0) {
                this.commands.addElement(cmd);
            } else {
                if (this.commands.contains(cmd)) {
                    return;
                }
                int i = 0;
                while (i < this.commands.size()) {
                    Command cmd2 = (Command) this.commands.elementAt(i);
                    if (cmd.getPriority() < cmd2.getPriority()) {
                        break;
                    }
                    ++i;
                }
                this.commands.insertElementAt(cmd, i);
            }
        }
    }

    public void removeCommand(Command cmd) {
        super.removeCommand(cmd);
        synchronized (this.commands) {
            this.commands.removeElement(cmd);
        }
    }

    /**
     * Fits the list into the lower-left quadrant with a 2-pixel margin: height / 2 - 4 tall,
     * starting at (2, height / 2 + 2), with buttons width / 2 - 4 wide in command order.
     */
    private void buildMenu() {
        synchronized (this.commands) {
            this.menu = new ScrollList(false, this.height / 2 - 4, this);
            this.menu.setPosition(2, this.height / 2 + 2);
            for (int i = 0; i < this.commands.size(); i++) {
                Command cmd = (Command) this.commands.elementAt(i);
                CommandButton button = new CommandButton(cmd, this.width / 2 - 4);
                this.menu.add(button);
            }
        }
    }

    /**
     * The filled, outlined quadrant box is drawn even before paint has built the menu; the list is
     * painted on top once it exists.
     */
    private void paintMenu(Graphics g) {

        g.setColor(AppContext.defaultColor);
        g.fillRect(0, this.height / 2, this.width / 2, this.height / 2);
        g.setColor(AppContext.textColor);
        g.drawRect(0, this.height / 2, this.width / 2, this.height / 2);
        synchronized (this.commands) {
            if (this.menu != null) {
                this.menu.paint(g);
            }
        }
    }
}
