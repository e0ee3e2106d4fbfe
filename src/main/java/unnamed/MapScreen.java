/*
 * Runs the interactive map screen. runMainLoop polls roughly every 50 ms: it updates the GPS
 * state, reloads the map on a tick count, acts on the menu command taken from the queue, and turns
 * keys, drags and taps into zoom, pan and selection actions. Zoom keys only build up a signed
 * pendingZoom, which drawContent shows as a frame or mask preview until tickZoom applies it after
 * a delay. The static fields followPosition, followingTrack, trackIndex and trackWaypoint outlive
 * any one instance and drive track following through followTrack and showTrackPoint. The loop
 * returns 1 or -1 for the 3 and 9 keys and 0 on every other exit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A canvas that owns the map loop. It must receive onSizeChanged, which creates mapView, before
 * runMainLoop does real work; until then the loop only waits and repaints.
 */
public final class MapScreen extends BaseCanvas {

    /**
     * Number of loop ticks between reloadMap calls. The counter is reset to 0 after each reload,
     * so with 20 the reload happens on every 21st tick.
     */
    private int reloadInterval;
    private int tickCounter;
    /**
     * The same queue is registered as the canvas command listener and polled in runMainLoop, and
     * it is passed on to the settings form.
     */
    private CommandQueue commandListener;
    /**
     * 0 means no location device, 1 a device without a fix, 2 a fix. It is written by the loop and
     * read during painting through mapView.render.
     */
    private volatile int gpsState;

    private final Command helpCommand;
    private final Command exitCommand;
    private final Command followCommand;
    private final Command findCommand;
    private final Command speedCamsCommand;
    private final Command disableSpeedCamsCommand;
    private final Command resetTrackCommand;
    private final Command settingsCommand;
    private final Command openTrackCommand;
    private final Command trackMeCommand;
    private final Command addBuddyCommand;
    private final Command stopFollowCommand;
    private final Command saveTrackCommand;

    // Pan locking
    private int panLocked = 0;

    /**
     * Waypoint to centre on once a MapView exists. onSizeChanged uses it and then clears it.
     */
    private PlaceItem pendingWaypoint = null;
    /**
     * Toggled by key 2 when a directions widget exists, and passed to every render call.
     */
    private boolean directionsHidden;
    /**
     * True only while runMainLoop is active, so refresh ignores repaint requests outside the loop.
     */
    private boolean running;
    /**
     * Signed count of zoom steps not yet applied: positive zooms in, negative zooms out. While it
     * is non-zero, drawContent draws a preview instead of the map.
     */
    private volatile int pendingZoom;
    /**
     * Idle ticks that must pass after the last zoom key before the pending zoom is applied. Each
     * tick sleeps at least 50 ms, so 20 ticks take at least one second.
     */
    private int zoomDelayTicks;

    /**
     * Pairs of (held-tick threshold, pan step). Held for more than 0 ticks gives a step of 4, more
     * than 3 gives 8, and more than 12 gives 16.
     */
    private int[] panSteps;
    /**
     * Countdown set by zoomIn/zoomOut and decremented in tickZoom. Reaching 0 applies pendingZoom.
     */
    private int zoomTimer;

    /**
     * Static, so it carries over to later MapScreen instances. While true, reloadMap recentres the
     * map on the GPS position and the track-me command is hidden.
     */
    private static boolean followPosition = true;
    /**
     * Static track-following state. trackIndex is -1 when no point has been chosen, and
     * trackWaypoint is the marker currently placed in poiStore for the next track point.
     */
    private static boolean followingTrack = false;
    private static int trackIndex = -1;
    private static PlaceItem trackWaypoint;
    /**
     * Null until onSizeChanged builds it. A new instance replaces it on every size change.
     */
    private MapView mapView = null;
    /**
     * Labels indexed to match item.getFlags() in showItemMenu. Menu choices are matched against
     * these exact String instances by reference.
     */
    private String[] menuLabels;

    /**
     * Consecutive ticks a pan key has been held. getStepSize uses it to speed up panning.
     */
    private int heldTicks;

    /**
     * Selection seen on the previous tick. When mapView.getSelected() changes, selectionCommand is
     * rebuilt with the new item's title, or with the add-waypoint label if nothing is selected.
     */
    private PlaceItem lastSelection;
    private Command selectionCommand;

    /**
     * Marquee visibility from the previous tick. A change triggers a full repaint, because the map
     * render offset depends on it.
     */
    public boolean marqueeShown;

    /**
     * Builds the localised commands, installs the queue as listener and adds five on-screen
     * ImageFrame widgets. Each widget is bound to a number key code, so tapping one goes through
     * the same key handling as the keypad. The screen is shown at the end. A non-null waypoint
     * switches off the static followPosition so that centring on the waypoint is not undone by GPS
     * recentring.
     */
    public MapScreen(CommandQueue queue, PlaceItem waypoint) throws Exception {
        super(true);
        this.pendingZoom = 0;
        this.zoomTimer = 0;
        this.zoomDelayTicks = 20;
        // Read in pairs by getStepSize: thresholds at even indices, step sizes at odd ones.
        this.panSteps = new int[]{0, 4, 3, 8, 12, 16};
        this.reloadInterval = 20;
        this.tickCounter = 0;
        this.selectionCommand = null;
        this.lastSelection = null;
        this.trackMeCommand = new Command(UiStrings.trackMeTitle[AppContext.languageIndex], Command.SCREEN, 2);
        this.addBuddyCommand = new Command(UiStrings.addBuddyLabel[AppContext.languageIndex], Command.SCREEN, 3);
        this.findCommand = new Command(UiStrings.findLabel[AppContext.languageIndex], Command.SCREEN, 4);
        this.speedCamsCommand = new Command(UiStrings.speedCamsLabel[AppContext.languageIndex], Command.SCREEN, 5);
        this.disableSpeedCamsCommand = new Command(UiStrings.disableSpeedCams[AppContext.languageIndex], Command.SCREEN, 5);
        this.followCommand = new Command(UiStrings.followTrackLabel[AppContext.languageIndex], Command.SCREEN, 6);
        this.stopFollowCommand = new Command(UiStrings.stopFollowingLabel[AppContext.languageIndex], Command.SCREEN, 7);
        this.openTrackCommand = new Command(UiStrings.loadTrackLabel[AppContext.languageIndex], Command.SCREEN, 8);
        this.saveTrackCommand = new Command(UiStrings.saveTrackLabel[AppContext.languageIndex], Command.SCREEN, 9);
        this.resetTrackCommand = new Command(UiStrings.resetTrackLabel[AppContext.languageIndex], Command.SCREEN, 10);
        this.settingsCommand = new Command(UiStrings.settingsLabel[AppContext.languageIndex], Command.SCREEN, 11);
        this.helpCommand = new Command(UiStrings.helpLabel[AppContext.languageIndex], Command.SCREEN, 12);
        this.exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 13);
        this.marqueeShown = false;
        this.menuLabels = new String[]{UiStrings.setTargetStraightLine[AppContext.languageIndex],
                UiStrings.detailsPrefix[AppContext.languageIndex], UiStrings.editPrefix[AppContext.languageIndex],
                UiStrings.deletePrefix[AppContext.languageIndex], UiStrings.projectionLabel[AppContext.languageIndex]};
        this.commandListener = queue;
        this.pendingWaypoint = waypoint;
        if (waypoint != null) {
            followPosition = false;
        }

        this.setCommandListener(queue);
        this.addCommands();
        // Zoom in/out map to keys 1 and 7, the arrow icons to 3 and 9 (which leave the loop), and
        // the dashboard toggle to 2.
        this.addWidget(new ImageFrame(AppContext.zoomInIcon, Canvas.KEY_NUM1, this), 2);
        this.addWidget(new ImageFrame(AppContext.zoomOutIcon, Canvas.KEY_NUM7, this), 3);
        this.addWidget(new ImageFrame(AppContext.arrowRightIcon, Canvas.KEY_NUM3, this), 0);
        this.addWidget(new ImageFrame(AppContext.arrowLeftIcon, Canvas.KEY_NUM9, this), 1);
        this.addWidget(new ImageFrame(AppContext.dashboardOnOffIcon, Canvas.KEY_NUM2, this), 4);
        AppContext.show(this);
    }

    /**
     * Adds the commands that are fixed for the screen's lifetime, then lets updateCommands add the
     * state-dependent ones.
     */
    private void addCommands() throws Exception {
        this.addCommand(this.helpCommand);
        this.addCommand(this.exitCommand);
        this.addCommand(this.settingsCommand);
        this.addCommand(this.findCommand);
        this.addCommand(this.resetTrackCommand);
        // This JSR-75 system property is present only when the FileConnection API is available, so
        // the open/save track commands depend on it.
        if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
            this.addCommand(this.openTrackCommand);
            this.addCommand(this.saveTrackCommand);
        }

        // Checked only once here. Logging in later does not add the buddy command to this screen.
        if (AppContext.buddyTracker.loggedIn) {
            this.addCommand(this.addBuddyCommand);
        }

        this.updateCommands();
    }

    /**
     * Does nothing if the value is unchanged. Otherwise it recentres the cursor, updates the
     * track-me command and reloads the map, which recentres on the GPS position when following is
     * turned on. A failed reload is ignored so the repaint still happens.
     */
    private void setFollowPosition(boolean follow) {
        if (follow != followPosition) {
            followPosition = follow;
            MapView.setCursor(this.width / 2, this.height / 2);
            this.updateCommands();

            try {
                this.reloadMap();
            } catch (Exception e) {
            }

            this.repaintNow();
        }
    }

    /**
     * Re-evaluated after any state change. In MIDP, adding a command that is already present has
     * no effect, so repeated calls do not create duplicates.
     */
    private void updateCommands() {
        if (!followPosition) {
            this.addCommand(this.trackMeCommand);
        } else {
            this.removeCommand(this.trackMeCommand);
        }

        // Both speed-cam variants are removed first so that only the one matching the current
        // login state is shown.
        this.removeCommand(this.speedCamsCommand);
        this.removeCommand(this.disableSpeedCamsCommand);
        if (AppContext.speedCamService.loggedIn) {
            this.addCommand(this.disableSpeedCamsCommand);
        } else {
            this.addCommand(this.speedCamsCommand);
        }

        this.removeCommand(this.followCommand);
        this.removeCommand(this.stopFollowCommand);
        // The follow/stop pair appears only when a track is loaded, and only one of the two is
        // shown.
        if (AppContext.loadedTrack.size() > 0) {
            if (!followingTrack) {
                this.addCommand(this.followCommand);
            } else {
                this.addCommand(this.stopFollowCommand);
            }
        }

    }

    /**
     * Repaint hook for external callers. It is ignored unless the main loop is running.
     */
    public final void refresh() {
        if (this.running) {
            this.repaintNow();
        }

    }

    /**
     * Black outline with a white outline one pixel inside it, so the frame stays visible on both
     * light and dark map areas.
     */
    private static void drawBorderRect(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(0);
        graphics.drawRect(x, y, w, h);
        graphics.setColor(16777215);
        graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * Zoom-in preview: the map with a centred frame over the area that will fill the screen after
     * `level` steps. divisor is 2^(level+1). Example: width 240 and level 1 give divisor 4, left
     * 120-60=60 and frame width 120 (half the width); level 2 gives left 90 and width 60.
     */
    private void drawCenterFrame(Graphics graphics, int level) throws Exception {
        graphics.drawImage(this.mapView.render(0, this.gpsState, false, followPosition, this.directionsHidden), 0, 0, Graphics.TOP | Graphics.LEFT);
        int divisor = MathUtils.intPow(2, level + 1);
        int left = this.width / 2 - this.width / divisor;
        int frameWidth = 2 * this.width / divisor;
        int top = this.height / 2 - this.height / divisor;
        int frameHeight = 2 * this.height / divisor;
        drawBorderRect(graphics, left, top, frameWidth, frameHeight);
    }

    /**
     * Zoom-out preview using the same centred rectangle arithmetic as drawCenterFrame, with level
     * equal to the number of pending zoom-out steps. The four fills paint white strips above,
     * below, left and right of the frame, so only the map inside it stays visible.
     */
    private void drawMask(Graphics graphics, int level) throws Exception {
        int divisor = MathUtils.intPow(2, level + 1);
        int left = this.width / 2 - this.width / divisor;
        int frameWidth = 2 * this.width / divisor;
        int top = this.height / 2 - this.height / divisor;
        int frameHeight = 2 * this.height / divisor;
        graphics.drawImage(this.mapView.render(0, this.gpsState, false, followPosition, this.directionsHidden), 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.width, top);
        graphics.fillRect(0, top + frameHeight, this.width, this.height - (top + frameHeight));
        graphics.fillRect(0, 0, left, this.height);
        graphics.fillRect(left + frameWidth, 0, this.width - (left + frameWidth), this.height);
        drawBorderRect(graphics, left, top, frameWidth, frameHeight);
    }

    /**
     * Returns false only in debug mode, or when both limits still hold. It returns true once the
     * run passes 90 minutes or the stored settings timestamp is more than 30 days old.
     */
    public static boolean isExpired() {
        // Trial limits: 90 minutes per run, 30 days after the stored timestamp
        if (AppContext.debugEnabled || System.currentTimeMillis() <= AppContext.startTimeMillis + 5400000L) {
            if (AppContext.debugEnabled || System.currentTimeMillis() - AppContext.settings.timestamp <= 2592000000L) {
                return false;
            }
        }

        return true;
    }

    /**
     * The screen becomes the tile cache listener before the loop starts. Every exit path calls
     * clearListener and sets running to false, so refresh stops repainting. The loop condition
     * also ends the loop once the stored timestamp is more than 30 days plus 2 seconds old.
     */
    public final int runMainLoop() throws Exception {
        this.running = true;
        this.repaintNow();
        AppContext.tileCache.listener = this;

        do {
            AppContext.tileCache.start();
            if (isExpired()) {
                String[] notice;
                int limit;
                // Picks the notice that matches the limit that caused expiry. If the 30-day limit
                // has not passed, the 90-minute run limit must be the cause.
                if (System.currentTimeMillis() - AppContext.settings.timestamp > 2592000000L) {
                    notice = UiStrings.trialDaysNotice;
                    limit = 30;
                } else {
                    notice = UiStrings.trialMinutesNotice;
                    limit = 90;
                }

                AppContext.showNotice(AppContext.formatText(notice, limit));
                this.running = false;
                return 0;
            }

            // Normal work needs a MapView. Without one, the else branch waits 500 ms and repaints.
            if (this.mapView != null) {
                AppContext.speedCamService.dispatchMessage();
                if (AppContext.locationManager.hasDevice()) {
                    if (AppContext.locationManager.fixed) {
                        this.gpsState = 2;
                    } else {
                        // The signal-lost notice appears only on a change from fix to no fix,
                        // because gpsState is 2 only after a fix.
                        if (this.gpsState == 2) {
                            AppContext.showNotice(UiStrings.locationSignalLost[AppContext.languageIndex]);
                        }

                        this.gpsState = 1;
                    }
                } else {
                    this.gpsState = 0;
                }

                ++this.tickCounter;
                if (this.tickCounter > this.reloadInterval) {
                    this.reloadMap();
                    this.tickCounter = 0;
                }

                // The command is compared by identity with each command field below. A null or
                // unmatched command takes none of the branches, and the branches are independent
                // ifs.
                Command command = this.commandListener.nextCommand();
                this.updateKeyState();
                // confirmExit is told whether exit was chosen. The loop also ends when the
                // application run status is 0.
                if (AppContext.confirmExit(command == this.exitCommand, this) || AppContext.runStatus.status == 0) {
                    AppContext.tileCache.clearListener();
                    this.running = false;
                    return 0;
                }

                if (command == this.disableSpeedCamsCommand) {
                    AppContext.speedCamService.logoff();
                    this.updateCommands();
                }

                ProgressForm progressForm;
                if (command == this.speedCamsCommand) {
                    // The progress form is stopped on both success and failure. A login error is
                    // shown as a notice, and the commands are refreshed either way.
                    progressForm = new ProgressForm(UiStrings.searchingLabel[AppContext.languageIndex], 4000, null);

                    try {
                        AppContext.speedCamService.login(AppContext.settings.speedCamUser, AppContext.settings.speedCamPassword);
                        progressForm.stopProgress();
                    } catch (Exception e) {
                        progressForm.stopProgress();
                        AppContext.showNotice(e.getMessage());
                    }

                    this.updateCommands();
                    AppContext.show(this);
                }

                if (command == this.followCommand) {
                    // The flag must be set before followTrack, which returns early when not
                    // following. showTrackPoint then returns at once if trackIndex is still
                    // negative.
                    followingTrack = true;
                    this.followTrack();
                    this.updateCommands();
                    this.showTrackPoint(trackIndex);
                }

                if (command == this.stopFollowCommand) {
                    followingTrack = false;
                    // Clears the target and removes the current track marker under the poiStore
                    // lock, then forgets it.
                    this.mapView.setTarget(null, 1);
                    synchronized (AppContext.poiStore) {
                        AppContext.poiStore.removeItem(trackWaypoint);
                    }

                    trackWaypoint = null;
                    this.updateCommands();
                }

                // saveTrack returns false only when the file dialog returns 0. That ends the loop,
                // like the other forms' false results below.
                if (command == this.saveTrackCommand) {
                    if (!saveTrack()) {
                        AppContext.tileCache.clearListener();
                        this.running = false;
                        return 0;
                    }

                    AppContext.show(this);
                }

                if (command == this.openTrackCommand) {
                    if (!this.loadTrack()) {
                        AppContext.tileCache.clearListener();
                        this.running = false;
                        return 0;
                    }

                    this.updateCommands();
                    AppContext.show(this);
                }

                if (command == this.helpCommand) {
                    HelpForm helpForm = new HelpForm(UiStrings.mapKeysHelp[AppContext.languageIndex]);
                    if (!helpForm.waitForAccept()) {
                        AppContext.tileCache.clearListener();
                        this.running = false;
                        return 0;
                    }

                    AppContext.show(this);
                }

                if (command == this.resetTrackCommand) {
                    MessageForm confirmForm = new MessageForm(UiStrings.confirmSureQuestion[AppContext.languageIndex]);
                    if (confirmForm.waitForOk()) {
                        // Deleting and then reopening the store leaves an empty recorded track.
                        AppContext.recordedTrack.deleteStore();
                        AppContext.recordedTrack.openStore();
                    }

                    AppContext.show(this);
                }

                if (command == this.settingsCommand) {
                    TrackingSettingsForm settingsForm = new TrackingSettingsForm(this.commandListener);
                    if (!settingsForm.awaitCommand()) {
                        AppContext.tileCache.clearListener();
                        this.running = false;
                        return 0;
                    }

                    this.mapView.resetScaleZoom();
                    this.width = 10;
                    this.repaintNow();
                    AppContext.show(this);
                }

                if (command == this.findCommand) {
                    // The search radius passed to the find menu is twice the current map scale
                    // value.
                    FindMenuForm findMenu = new FindMenuForm(this.mapView.scaleValue * 2.0D);
                    if (!findMenu.waitForChoice()) {
                        AppContext.tileCache.clearListener();
                        this.running = false;
                        return 0;
                    }

                    Vector found = findMenu.items;
                    // Becomes false once a found item of type 1 or 6 has recentred the map. Each
                    // such item recentres it, so the last one wins.
                    boolean noCenteredItem = true;
                    synchronized (AppContext.poiStore) {
                        for (int i = 0; i < found.size(); ++i) {
                            PlaceItem item = (PlaceItem) found.elementAt(i);
                            // Following is turned off before recentring so that a later reloadMap
                            // does not move the map back to the GPS position.
                            if (item.getType() == 1 || item.getType() == 6) {
                                this.setFollowPosition(false);
                            }

                            AppContext.poiStore.addItem(item);
                            if (item.getType() == 1 || item.getType() == 6) {
                                noCenteredItem = false;
                                this.mapView.recenter(item.getLocation().latitude, item.getLocation().longitude);
                            }
                        }

                        if (found.size() > 0) {
                            // The store is saved once after the whole batch, and only when
                            // something was found.
                            AppContext.poiStore.save();
                        }
                    }

                    AppContext.show(this);
                    double range = this.mapView.scaleValue * 2.0D;
                    System.out.println(new StringBuffer("r=").append(range).append(" sf.getRadius=").append(findMenu.radius).toString());

                    // Zooms out, doubling the covered range each step, until the search radius
                    // fits. Example: scaleValue 1 gives range 2; a radius of 5 causes two
                    // zoom-outs (range 4, then 8). This is skipped when an item was centred.
                    while (noCenteredItem && findMenu.radius > range) {
                        this.mapView.zoomOut();
                        range *= 2.0D;
                    }

                    this.repaintNow();
                }

                if (command == this.trackMeCommand) {
                    this.setFollowPosition(true);
                }

                AddBuddyForm addBuddyForm;
                if (command == this.addBuddyCommand) {
                    addBuddyForm = new AddBuddyForm();
                    if (!addBuddyForm.awaitCommand()) {
                        AppContext.tileCache.clearListener();
                        this.running = false;
                        return 0;
                    }

                    AppContext.show(this);
                }

                // The selection command opens the item menu or adds a waypoint. A false result
                // ends the loop.
                if (command != null && command == this.selectionCommand && !this.actOnSelection()) {
                    AppContext.tileCache.clearListener();
                    this.running = false;
                    return 0;
                }

                PlaceItem selected;
                // Selection is compared by reference. On each change the old selection command is
                // removed and a new priority-1 command is added, labelled with the item's title or
                // the add-waypoint text.
                if ((selected = this.mapView.getSelected()) != this.lastSelection) {
                    this.lastSelection = selected;
                    if (this.selectionCommand != null) this.removeCommand(this.selectionCommand);
                    if (this.lastSelection != null) {
                        this.selectionCommand = new Command(this.lastSelection.getTitle(), Command.SCREEN, 1);
                    } else {
                        this.selectionCommand = new Command(UiStrings.addWaypointLabel[AppContext.languageIndex], Command.SCREEN, 1);
                    }

                    this.addCommand(this.selectionCommand);
                }

                // Number keys: 1 and 7 queue zoom steps, 2 toggles the directions widget or the
                // dashboard setting, and 3 and 9 leave the loop with 1 and -1.
                switch (this.pressedKey) {
                    case Canvas.KEY_NUM1:
                        this.zoomIn();
                        break;
                    case Canvas.KEY_NUM2:
                        if (AppContext.directionsWidget != null) {
                            this.directionsHidden = !this.directionsHidden;
                        } else {
                            AppContext.settings.showDashboard = AppContext.settings.showDashboard == 0 ? 1 : 0;
                        }

                        this.repaintNow();
                        break;
                    case Canvas.KEY_NUM3:
                        AppContext.tileCache.clearListener();
                        this.running = false;
                        return 1;
                    case Canvas.KEY_NUM7:
                        this.zoomOut();
                        break;
                    case Canvas.KEY_NUM9:
                        AppContext.tileCache.clearListener();
                        this.running = false;
                        return -1;
                }

                // The game action decides the panning. getStepSize is called only for pan keys, so
                // heldTicks builds up while a long press continues. Fire acts on the current
                // selection.
                switch (this.mapKeyCode(this.pressedKey)) {
                    case Canvas.UP:
                        if (this.panLocked == 0) {
                            this.setFollowPosition(false);
                            MapView.panMap(0, -this.getStepSize(this.longPress));
                            this.repaintNow();
                        }
                        break;
                    case Canvas.LEFT:
                        if (this.panLocked == 0) {
                            this.setFollowPosition(false);
                            MapView.panMap(-this.getStepSize(this.longPress), 0);
                            this.repaintNow();
                        }
                        break;
                    case Canvas.RIGHT:
                        if (this.panLocked == 0) {
                            this.setFollowPosition(false);
                            MapView.panMap(this.getStepSize(this.longPress), 0);
                            this.repaintNow();
                        }
                        break;
                    case Canvas.DOWN:
                        if (this.panLocked == 0) {
                            this.setFollowPosition(false);
                            MapView.panMap(0, this.getStepSize(this.longPress));
                            this.repaintNow();
                        }
                        break;
                    case Canvas.FIRE:
                        if (!this.actOnSelection()) {
                            AppContext.tileCache.clearListener();
                            this.running = false;
                            return 0;
                        }
                        break;
                    default:
                        this.panLocked = 0;
                }
                ScreenPoint move;
                // The drag delta is negated so the map content follows the pointer. Any non-zero
                // drag turns off following.
                if ((move = this.takeDragDelta()) != null && (move.screenX != 0 || move.screenY != 0)) {
                    this.setFollowPosition(false);
                    MapView.panMap(-move.screenX, -move.screenY);
                    this.repaintNow();
                }

                ScreenPoint press;
                // A tap inside the directions widget shows its summary. Otherwise it moves the
                // cursor to the tap. The previous cursor is captured first, so a tap near the old
                // cursor, released near where it started, acts as a second tap and opens the
                // selection.
                if ((press = this.takePendingPress()) != null) {
                    DirectionsWidget track;
                    if ((track = AppContext.directionsWidget) != null && track.contains(press.screenX, press.screenY)) {
                        track.showSummary();
                        AppContext.show(this);
                    } else {
                        ScreenPoint previousFocus = MapView.getCursor();
                        this.setFollowPosition(false);
                        System.out.println(new StringBuffer("Setfocus ").append(press.toString()).toString());
                        MapView.setCursor(press.screenX, press.screenY);
                        this.repaintNow();
                        if (previousFocus.isNear(press) && press.isNear(this.getReleasePoint()) && !this.actOnSelection()) {
                            AppContext.tileCache.clearListener();
                            this.running = false;
                            return 0;
                        }
                    }
                }

                // While visible, the marquee scrolls each tick and only its bottom strip is
                // repainted. drawContent recognises that clip and paints just the marquee.
                AppContext.marqueeBar.scroll();
                if (AppContext.marqueeBar.isShowing()) {
                    this.repaintRegion(0, this.height - MarqueeBar.lineHeight, this.width, MarqueeBar.lineHeight);
                }

                if (AppContext.marqueeBar.isShowing() != this.marqueeShown) {
                    this.repaintNow();
                }

                this.marqueeShown = AppContext.marqueeBar.isShowing();
                // Runs every tick so the zoom countdown advances even when no key is pressed.
                this.tickZoom();
                AppContext.buddyTracker.tick();
                AppContext.buddyTracker.refresh();
            } else {
                Thread.sleep(500L);
                this.width = 10;
                this.repaintNow();
            }

            Thread.sleep(50L);
            // Independent hard stop 91 minutes after start (90 minutes plus one), unless debug
            // mode is on.
            if (!AppContext.debugEnabled && System.currentTimeMillis() > AppContext.startTimeMillis + 60000L + 5400000L) {
                AppContext.tileCache.clearListener();
                this.running = false;
                return 0;
            }
        } while (AppContext.debugEnabled || System.currentTimeMillis() - AppContext.settings.timestamp <= 2592002000L);

        AppContext.tileCache.clearListener();
        this.running = false;
        return 0;
    }

    /**
     * Applies the accumulated zoom only when the countdown reaches 0. Each zoom key press restarts
     * the countdown, so rapid presses are applied together. Example: three presses of key 1 give
     * pendingZoom 3, and 20 idle ticks later zoomIn runs three times.
     */
    private void tickZoom() throws Exception {
        if (this.zoomTimer > 0) {
            --this.zoomTimer;
            if (this.zoomTimer == 0) {
                int i;
                if (this.pendingZoom > 0) {
                    for (i = 0; i < this.pendingZoom; ++i) {
                        this.mapView.zoomIn();
                    }
                } else {
                    for (i = 0; i < -this.pendingZoom; ++i) {
                        this.mapView.zoomOut();
                    }
                }

                // Cleared before the repaint so drawContent draws the real map instead of the
                // preview.
                this.pendingZoom = 0;
                this.repaintNow();
            }
        }

    }

    /**
     * Restarts the countdown even when MapView.canZoomBy refuses the extra step, which only checks
     * the total pending offset. The pending value therefore never passes the allowed range.
     */
    private void zoomIn() {
        this.zoomTimer = this.zoomDelayTicks;
        if (MapView.canZoomBy(this.pendingZoom + 1)) {
            ++this.pendingZoom;
            this.repaintNow();
        }

    }

    private void zoomOut() {
        this.zoomTimer = this.zoomDelayTicks;
        if (MapView.canZoomBy(this.pendingZoom - 1)) {
            --this.pendingZoom;
            this.repaintNow();
        }

    }

    /**
     * A non-held press resets heldTicks and returns 1. A held press increments heldTicks, and the
     * last threshold it exceeds picks the step. Example: heldTicks 1 gives 4, 4 gives 8, 13 gives
     * 16.
     */
    private int getStepSize(boolean held) {
        int step = 1;
        if (held) {
            ++this.heldTicks;

            for (int i = 0; i < this.panSteps.length; i += 2) {
                if (this.heldTicks > this.panSteps[i]) {
                    step = this.panSteps[i + 1];
                }
            }
        } else {
            this.heldTicks = 0;
        }

        return step;
    }

    /**
     * Called every reloadInterval ticks and when following changes. It refreshes the view,
     * recentres on the GPS position only while following and a position is known, moves along the
     * track, then repaints.
     */
    private void reloadMap() throws Exception {
        if (this.mapView == null) {
            return;
        }
        this.mapView.refresh();
        if (followPosition) {
            GeoPoint position;
            if ((position = AppContext.locationManager.getPosition()) != null) {
                this.mapView.recenter(position.latitude, position.longitude);
            }
        }

        this.followTrack();
        this.repaintNow();
    }

    /**
     * Resizes the tile cache, places the marquee in the bottom strip, resizes the settings area
     * and builds a new MapView with the cursor at the centre. The pending waypoint is used on the
     * first successful build. Errors are printed and swallowed, so mapView keeps its old value if
     * construction fails.
     */
    public final void onSizeChanged() {
        try {
            AppContext.tileCache.setViewSize(this.width, this.height);
            AppContext.marqueeBar.width = this.width;
            AppContext.marqueeBar.setPosition(0, this.height - MarqueeBar.lineHeight);
            AppContext.settings.area.resize(this.width, this.height);
            this.mapView = new MapView(this.width, this.height, this);
            MapView.setCursor(this.width / 2, this.height / 2);
            if (this.pendingWaypoint != null) {
                this.mapView.recenter(this.pendingWaypoint.getLocation().latitude, this.pendingWaypoint.getLocation().longitude);
                this.pendingWaypoint = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * With no pending zoom, the whole map is drawn, shifted by the marquee height when the marquee
     * is visible, with the compass and marquee on top. A pending zoom instead draws the frame or
     * mask preview plus a scale bar for the pending level.
     */
    public final void drawContent(Graphics graphics) {
        try {
            if (this.pendingZoom == 0) {
                int offset = 0;
                if (AppContext.marqueeBar.isShowing()) {
                    offset = MarqueeBar.lineHeight;
                }
                // A clip that starts in the marquee strip comes from the partial repaint in
                // runMainLoop, so only the marquee is painted.
                if ((graphics.getClipY() >= this.height - MarqueeBar.lineHeight) && (AppContext.marqueeBar.isShowing())) {
                    AppContext.marqueeBar.paint(graphics);
                    return;
                }
                graphics.drawImage(this.mapView.render(offset, this.gpsState, true, followPosition, this.directionsHidden), 0, 0, Graphics.TOP | Graphics.LEFT);

                this.mapView.drawCompass(graphics);
                if (AppContext.marqueeBar.isShowing()) {
                    AppContext.marqueeBar.paint(graphics);
                }
                return;
            }
            else if (this.pendingZoom > 0) {
                drawCenterFrame(graphics, this.pendingZoom);
            } else {
                drawMask(graphics, -this.pendingZoom);
            }
            this.mapView.drawScale(0, graphics, this.pendingZoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the item menu or MapView.addPoint reports that the loop should end.
     * A null mapView counts as success. With no selection, it shows the directions summary if a
     * widget exists and following is on; otherwise it calls addPoint.
     */
    private boolean actOnSelection() throws Exception {
        if (this.mapView == null) {
            return true;
        }

        boolean result = true;
        if (this.mapView.getSelected() != null) {
            result = this.showItemMenu(this.mapView.getSelected());
        } else {
            DirectionsWidget track;
            if ((track = AppContext.directionsWidget) != null && followPosition) {
                track.showSummary();
            } else if (!(result = MapView.addPoint())) {
                return result;
            }

            AppContext.show(this);
        }

        return result;
    }

    /**
     * Builds options from the item's flags, aligned with menuLabels. Index 0 becomes either "no
     * target", if the item is already the target, or two entries: straight-line target and
     * directions target. Example: flags [true,true,false,true,false] on a non-target item give
     * straight-line, directions, details, delete.
     */
    private boolean showItemMenu(PlaceItem item) throws Exception {
        Vector options = new Vector();

        for (int i = 0; i < this.menuLabels.length; ++i) {
            if (item.getFlags()[i]) {
                if (i == 0) {
                    if (this.mapView.getTarget() == item) {
                        options.addElement(UiStrings.noTargetLabel[AppContext.languageIndex]);
                    } else {
                        options.addElement(this.menuLabels[i]);
                        options.addElement(UiStrings.setTargetGoogleDirections[AppContext.languageIndex]);
                    }
                } else {
                    options.addElement(this.menuLabels[i]);
                }
            }
        }

        ChoiceCanvas choice = new ChoiceCanvas(item.getTitle(), options);
        int result;
        // 0 ends the loop, and 2 means an option was chosen. Any other value just shows the screen
        // again.
        if ((result = choice.waitForSelection()) == 0) {
            return false;
        }
        if (result == 2) {
            // Matching uses reference equality, which works because the options vector holds these
            // same String instances.
            if (choice.getSelectedItem() == UiStrings.noTargetLabel[AppContext.languageIndex]) {
                this.mapView.setTarget(null, 1);
            }

            if (choice.getSelectedItem() == UiStrings.setTargetGoogleDirections[AppContext.languageIndex]) {
                // Target mode 2 is used for the directions option and mode 1 for the straight
                // line. Both turn following on.
                this.mapView.setTarget(item, 2);
                this.setFollowPosition(true);
            }

            if (choice.getSelectedItem() == this.menuLabels[0]) {
                this.mapView.setTarget(item, 1);
                this.setFollowPosition(true);
            }

            if (choice.getSelectedItem() == this.menuLabels[1]) {
                item.showDetails();
            }

            // Deletion happens only after confirmation. A Buddy is also removed from the tracker
            // before the store is updated and saved under its lock.
            if (choice.getSelectedItem() == this.menuLabels[3] && new MessageForm(new StringBuffer(String.valueOf(UiStrings.deletePrefix[AppContext.languageIndex])).append(item.getTitle()).toString()).waitForOk()) {
                if (item instanceof Buddy) {
                    AppContext.buddyTracker.deleteBuddy((Buddy) item);
                }

                synchronized (AppContext.poiStore) {
                    System.out.println("e4");
                    AppContext.poiStore.removeItem(item);
                    AppContext.poiStore.save();
                }
            }

            // A projected point from the form, if any, is added and saved. The map then zooms out,
            // doubling scale each step, until the projected distance fits.
            if (choice.getSelectedItem() == this.menuLabels[4]) {
                DestinationForm destinationForm = new DestinationForm(item);
                if (!destinationForm.waitForResult()) {
                    return false;
                }

                if (destinationForm.result != null) {
                    synchronized (AppContext.poiStore) {
                        AppContext.poiStore.addItem(destinationForm.result);
                        AppContext.poiStore.save();
                    }
                }

                AppContext.show(this);
                double scale = this.mapView.scaleValue;

                while (destinationForm.distance > scale) {
                    this.mapView.zoomOut();
                    scale *= 2.0D;
                }

                this.repaintNow();
            }

            AppContext.show(this);
        } else {
            AppContext.show(this);
        }

        return true;
    }

    /**
     * Dialog result 0 returns false and ends the loop, and 1 means a path was chosen. The
     * extension check ignores case: "trip" becomes "trip.gpx", while "TRIP.GPX" is left as is.
     * Errors are shown as a notice, and the method still returns true.
     */
    private static boolean saveTrack() {
        try {
            FileBrowser fileBrowser;
            int choice;
            if ((choice = (fileBrowser = new FileBrowser(true, false)).runDialog()) == 0) {
                return false;
            }

            if (choice == 1) {
                String path = fileBrowser.getFullPath();
                if (!path.toLowerCase().endsWith(".gpx")) {
                    path = new StringBuffer(String.valueOf(path)).append(".gpx").toString();
                }

                // The writer is constructed only for its effect; the instance is not kept.
                new GpxWriter(path, true, true);
            }
        } catch (Exception e) {
            AppContext.showNotice(new StringBuffer(String.valueOf(UiStrings.saveTrackError[AppContext.languageIndex])).append("\n").append(e.getMessage()).toString());
        }

        return true;
    }

    /**
     * The guard checks the static trackIndex, not the parameter. The marker label is 1-based
     * (index 0 shows as point 1). The marker becomes the mode-1 target and replaces the previous
     * track marker in poiStore, and trackWaypoint remembers it for the next swap or for
     * stop-follow.
     */
    private void showTrackPoint(int index) throws Exception {
        if (trackIndex < 0) {
            return;
        }

        GeoPoint point = AppContext.loadedTrack.getLocation(index);

        TrackPointMarker marker = new TrackPointMarker(point, AppContext.settings.zoom, UiStrings.pointOfTrackLabel[AppContext.languageIndex], AppContext.formatText(UiStrings.pointNumberPrefix, index + 1));

        this.mapView.setTarget(marker, 1);
        synchronized (AppContext.poiStore) {
            AppContext.poiStore.removeItem(trackWaypoint);
            AppContext.poiStore.addItem(marker);
        }

        trackWaypoint = marker;

        this.repaintNow();
    }

    /**
     * previousIndex is captured before -1 becomes 0. The first call with a known position
     * therefore shows point 0 even if no point is skipped. The skip threshold is 15 plus speed
     * times 3000. Example: speed 0.01 gives 15+30=45, and points closer than that are skipped.
     */
    private void followTrack() throws Exception {
        int previousIndex = trackIndex;
        if (AppContext.loadedTrack.size() == 0) {
            return;
        }

        if (!followingTrack) {
            return;
        }

        GeoPoint position = AppContext.locationManager.getPosition();
        if (trackIndex == -1) {
            trackIndex = 0;
        }
        // Without a position, the index stays at 0 and no marker is shown yet.
        if (position == null) {
            return;
        }
        double distance = AppContext.distance(position, AppContext.loadedTrack.getLocation(trackIndex));
        double minDistance = 15.0D + AppContext.locationManager.speed * 1000.0D * 3.0D;
        System.out.println(new StringBuffer("distance=").append(distance)
                .append("my_location.getSpeed()=").append(position.speed * 3600.0D)
                .toString());

        System.out.println(new StringBuffer("min_distance=").append(minDistance).toString());

        System.out.println(new StringBuffer("follow_track_last_index=").append(trackIndex).toString());

        AppContext.incrementCounter();
        // Holds the track lock while stepping, and stops at the last point so the index never goes
        // past size-1.
        synchronized (AppContext.loadedTrack.lock) {
            // Skip track points that are already close enough
            while ((distance < minDistance) &&
                    (trackIndex < AppContext.loadedTrack.size() - 1)) {
                System.out.println(new StringBuffer("distance=").append(distance)
                        .append("my_location.getSpeed()=").append(position.speed * 3600.0D)
                        .toString());

                AppContext.incrementCounter();
                distance = AppContext.distance(position, AppContext.loadedTrack.getLocation(++trackIndex));
            }
        }

        if (previousIndex != trackIndex) {

            this.showTrackPoint(trackIndex);
        }
    }

    /**
     * Dialog result 0 returns false. Choosing a file resets following and the index before
     * parsing. If the parser finds a centre, following is turned off, the map recentres, and it
     * zooms out until the track distance fits. Example: scale 1 gives 2; a distance of 7 causes
     * two zoom-outs (4, 8). Errors become a notice.
     */
    private boolean loadTrack() {
        try {
            FileBrowser fileBrowser;
            int choice;
            if ((choice = (fileBrowser = new FileBrowser(false, false)).runDialog()) == 0) {
                return false;
            }

            if (choice == 1) {
                followingTrack = false;
                trackIndex = -1;
                GpxParser gpxParser;
                if ((gpxParser = new GpxParser(fileBrowser.getFullPath())).getCenter() != null) {
                    this.setFollowPosition(false);
                    this.mapView.recenter(gpxParser.getCenter().latitude, gpxParser.getCenter().longitude);
                    double scale = this.mapView.scaleValue * 2.0D;
                    double radius = gpxParser.getDistanceKm();
                    for (; radius > scale; scale *= 2.0D) {
                        this.mapView.zoomOut();
                    }
                }
            }

            this.repaintNow();
        } catch (Exception e) {
            AppContext.showNotice(new StringBuffer(String.valueOf(UiStrings.loadTrackError[AppContext.languageIndex])).append("\n").append(e.getMessage()).toString());
        }

        return true;
    }

}
