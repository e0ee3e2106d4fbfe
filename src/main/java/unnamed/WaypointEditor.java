/*
 * Edits a waypoint on a canvas. The constructor keeps the initial name and coordinates, adds four
 * icon widgets and the OK, cancel and exit commands, and shows itself. onSizeChanged builds the
 * scroll list, holding a name row and two coordinate editors filled from the current fields, plus
 * a hint box below it. waitForResult waits until that list exists, then polls the command queue
 * and key state every 200 ms, copying the editors' values back into latitude and longitude on each
 * pass. OK leaves a new UserWaypoint in result; cancel returns true with result still null.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** UI element that shows a waypoint name and position and allows the user
 * to modify them.
 */
public final class WaypointEditor extends BaseCanvas {
    private final Command okCommand =
            new Command(UiStrings.okLabel[AppContext.languageIndex],
            Command.SCREEN, 2);
    private final Command cancelCommand =
            new Command(UiStrings.cancelLabel[AppContext.languageIndex],
            Command.SCREEN, 5);
    private final Command exitCommand =
            new Command(UiStrings.exitLabel[AppContext.languageIndex],
            Command.SCREEN, 6);
    private ScrollList list = null;
    private TextBox hintBox = null;
    private double longitude, latitude;
    private String name;
    public UserWaypoint result = null;

    public WaypointEditor(
            double longitude, double latitude, String name)
            throws Exception {
        super(false);
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        // The star and hash widgets use their key characters as ids; the four widgets take slots 0
        // to 3.
        addWidget(new ImageFrame(AppContext.arrowRightIcon, 9994, this), 0);
        addWidget(new ImageFrame(AppContext.arrowLeftIcon, 9995, this), 1);
        addWidget(new ImageFrame(AppContext.starIcon, '*', this), 2);
        addWidget(new ImageFrame(AppContext.hashIcon, '#', this), 3);
        addCommand(okCommand);
        addCommand(cancelCommand);
        addCommand(exitCommand);
        // Commands go to AppContext.commandQueue, the queue waitForResult reads.
        setCommandListener(AppContext.commandQueue);
        AppContext.show(this);
    }

    /** Waits for the user to modify the name and coordinates and choose a
     * command. Returns false if the user cancels or the application stops,
     * true otherwise; on the OK command the new waypoint is stored in result.
     */
    public boolean waitForResult()
            throws Exception {
        while (true) {
            // list is null until onSizeChanged has run, so no command is taken before the screen
            // has been laid out.
            if (list == null) {
                Thread.sleep(200);
                continue;
            }
            Command command = AppContext.commandQueue.nextCommand();
            // Exit is confirmed first; a stopped application also returns false.
            if (AppContext.confirmExit(command == exitCommand, this) || 
					AppContext.runStatus.status == 0) {
                return false;
            }

            if (command == cancelCommand) {
                return true;
            }
            if (command == okCommand) {
                // latitude and longitude hold what readValues copied at the end of the previous
                // pass; the marker is projected at the current settings zoom.
                this.result = new UserWaypoint(
                        new GeoPoint(latitude, longitude, 0),
                        AppContext.settings.zoom, name);
                return true;
            }
            updateKeyState();

            CoordinateEditor coordEditor = null;
            Widget selected = list.selectedItem();
            if (selected instanceof CoordinateEditor) {
                coordEditor = (CoordinateEditor) selected;
            }
            int mappedKey = mapKeyCode(pressedKey);
            boolean doRepaint = false;

            boolean menuSelected = false;
            // A non-negative result of consumeSelection counts as choosing the current row.
            if (list.consumeSelection() >= 0) {
                menuSelected = true;
            }
            // Row 0 is the name: choosing it, pressing fire or pressing any digit key opens the
            // text form, so typing a digit starts editing the name.
            if (list.cursor == 0 && (menuSelected || mappedKey ==
                    Canvas.FIRE || (pressedKey >= '0' && pressedKey <='9'))) {
                TextInputForm nameField = new TextInputForm(
                        UiStrings.waypointNameLabel[AppContext.languageIndex],
                        name);
                int formReturn = nameField.waitForChoice();
                // A result of 0 from the form ends the whole editor with false, 2 takes the new
                // text, and any other value keeps the old name.
                if (formReturn == 0) {
                    return false;
                }
                if (formReturn == 2) {
                    name = nameField.getText();
                    // The InfoBox in row 0 is updated in place, so the list does not need
                    // rebuilding.
                    InfoBox item = (InfoBox) list.getItem(0);
                    item.text = name;
                    repaintNow();
                }
                AppContext.show(this);
            }
            if (coordEditor != null) {
                // The coordinate editor gets the key as navigation first, and as raw input only
                // when navigation did not use it.
                if (coordEditor.handleNavigation(mappedKey)) {
                    doRepaint = true;
                } else {
                    doRepaint = coordEditor.handleKey(pressedKey);
                }
            }
            // Up and down move the row cursor even after a coordinate editor has handled the key.
            if (mappedKey == Canvas.UP) {
                doRepaint = true;
                list.moveUp();
            }
            if (mappedKey == Canvas.DOWN) {
                doRepaint = true;
                list.moveDown();
            }
            if (doRepaint) {
                System.out.println("myrepaint");
                repaintNow();
            }
            // Copies the editors back on every pass, so the fields are current when the next
            // command arrives.
            readValues();
            Thread.sleep(200);
        }
    }

    private synchronized void readValues() {
        if (list != null) {
            // Items 1 and 2 are the latitude and longitude editors, in the order onSizeChanged
            // adds them.
            latitude = ((CoordinateEditor) list.getItem(1)).getValue();
            longitude = ((CoordinateEditor) list.getItem(2)).getValue();
        }
    }

    public synchronized void onSizeChanged() throws Exception {
        // The list is rebuilt from the fields on each size change, so edits survive a rebuild only
        // as far as readValues has copied them.
        list = new ScrollList(false, height, this);
        list.setPosition(2, 2);
        CoordinateEditor latitudeEditor =
                new CoordinateEditor(0,
                latitude);
        CoordinateEditor longitudeEditor = new CoordinateEditor(
                1, longitude);
        InfoBox nameView = new InfoBox(
                UiStrings.waypointNameLabel[AppContext.languageIndex],
                name, width - 4);
        list.add(nameView);
        list.add(latitudeEditor);
        list.add(longitudeEditor);
        // The hint box fills what the list leaves: with a height of 320 and a list of 100 pixels
        // it starts at y 104 and is 216 high.
        hintBox = new TextBox(this,
                2, 2 + 2 + list.getTotalHeight(), width - 4,
                height - 2 - 2 - list.getTotalHeight(),
                UiStrings.keyboardInputTip[AppContext.languageIndex],
                Font.getDefaultFont());
        hintBox.enabled = false;
    }

    /**
     * Uses list and hintBox, so it relies on onSizeChanged having run before the first paint.
     */
    public void drawContent(Graphics g) throws Exception {
        g.setColor(AppContext.defaultColor);
        g.fillRect(0, 0, width, height);
        list.paint(g);
        hintBox.paint(g);
    }
}
