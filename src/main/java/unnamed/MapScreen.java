package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen extends BaseCanvas {

    private int saveInterval;
    private int tickCounter;
    private CommandQueue commandListener;
    private volatile int viewState;

    private final Command storeCommand;
    private final Command exitCommand;
    private final Command followCommand;
    private final Command rangeCommand;
    private final Command gpsStartCommand;
    private final Command gpsStopCommand;
    private final Command linkCommand;
    private final Command newTrackCommand;
    private final Command openTrackCommand;
    private final Command toggleModeCommand;
    private final Command infoCommand;
    private final Command stopFollowCommand;
    private final Command importGpxCommand;

    // Pan locking
    private int panLocked = 0;

    private PlaceItem pendingWaypoint = null;
    private boolean nightMode;
    private boolean running;
    private volatile int zoomLevel;
    private int zoomDelayTicks;

    private int[] zoomSteps;
    private int zoomTimer;

    private static boolean fullMode = true;
    private static boolean followingTrack = false;
    private static int trackIndex = -1;
    private static PlaceItem trackWaypoint;
    private MapView mapView = null;
    private String[] menuLabels;

    private int idleCount;

    private PlaceItem lastSelection;
    private Command trackCommand;

    public boolean needsRepaint;

    public MapScreen(CommandQueue queue, PlaceItem waypoint) throws Exception {
        super((boolean) true);
        this.zoomLevel = 0;
        this.zoomTimer = 0;
        this.zoomDelayTicks = 20;
        this.zoomSteps = new int[]{0, 4, 3, 8, 12, 16};
        this.saveInterval = 20;
        this.tickCounter = 0;
        this.trackCommand = null;
        this.lastSelection = null;
        this.toggleModeCommand = new Command(UiStrings.trackMeTitle[AppContext.languageIndex], 1, 2);
        this.infoCommand = new Command(UiStrings.addBuddyLabel[AppContext.languageIndex], 1, 3);
        this.rangeCommand = new Command(UiStrings.findLabel[AppContext.languageIndex], 1, 4);
        this.gpsStartCommand = new Command(UiStrings.speedCamsLabel[AppContext.languageIndex], 1, 5);
        this.gpsStopCommand = new Command(UiStrings.disableSpeedCams[AppContext.languageIndex], 1, 5);
        this.followCommand = new Command(UiStrings.followTrackLabel[AppContext.languageIndex], 1, 6);
        this.stopFollowCommand = new Command(UiStrings.stopFollowingLabel[AppContext.languageIndex], 1, 7);
        this.openTrackCommand = new Command(UiStrings.loadTrackLabel[AppContext.languageIndex], 1, 8);
        this.importGpxCommand = new Command(UiStrings.saveTrackLabel[AppContext.languageIndex], 1, 9);
        this.linkCommand = new Command(UiStrings.resetTrackLabel[AppContext.languageIndex], 1, 10);
        this.newTrackCommand = new Command(UiStrings.settingsLabel[AppContext.languageIndex], 1, 11);
        this.storeCommand = new Command(UiStrings.helpLabel[AppContext.languageIndex], 1, 12);
        this.exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], 1, 13);
        this.needsRepaint = false;
        this.menuLabels = new String[]{UiStrings.setTargetStraightLine[AppContext.languageIndex],
                UiStrings.detailsPrefix[AppContext.languageIndex], UiStrings.editPrefix[AppContext.languageIndex],
                UiStrings.deletePrefix[AppContext.languageIndex], UiStrings.projectionLabel[AppContext.languageIndex]};
        this.commandListener = queue;
        this.pendingWaypoint = waypoint;
        if (waypoint != null) {
            fullMode = false;
        }

        this.setCommandListener(queue);
        this.addCommands();
        this.addWidget(new ImageFrame(AppContext.zoomInIcon, 49, this), 2);
        this.addWidget(new ImageFrame(AppContext.zoomOutIcon, 55, this), 3);
        this.addWidget(new ImageFrame(AppContext.arrowRightIcon, 51, this), 0);
        this.addWidget(new ImageFrame(AppContext.arrowLeftIcon, 57, this), 1);
        this.addWidget(new ImageFrame(AppContext.dashboardOnOffIcon, 50, this), 4);
        AppContext.show(this);
    }

    private void addCommands() throws Exception {
        this.addCommand(this.storeCommand);
        this.addCommand(this.exitCommand);
        this.addCommand(this.newTrackCommand);
        this.addCommand(this.rangeCommand);
        this.addCommand(this.linkCommand);
        if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
            this.addCommand(this.openTrackCommand);
            this.addCommand(this.importGpxCommand);
        }

        if (AppContext.buddyTracker.loggedIn) {
            this.addCommand(this.infoCommand);
        }

        this.updateCommands();
    }

    private void setMode(boolean full) {
        if (full != fullMode) {
            fullMode = full;
            MapView.panBy(this.width / 2, this.height / 2);
            this.updateCommands();

            try {
                this.reloadMap();
            } catch (Exception e) {
            }

            this.repaintNow();
        }
    }

    private void updateCommands() {
        if (!fullMode) {
            this.addCommand(this.toggleModeCommand);
        } else {
            this.removeCommand(this.toggleModeCommand);
        }

        this.removeCommand(this.gpsStartCommand);
        this.removeCommand(this.gpsStopCommand);
        if (AppContext.speedCamService.loggedIn) {
            this.addCommand(this.gpsStopCommand);
        } else {
            this.addCommand(this.gpsStartCommand);
        }

        this.removeCommand(this.followCommand);
        this.removeCommand(this.stopFollowCommand);
        if (AppContext.loadedTrack.size() > 0) {
            if (!followingTrack) {
                this.addCommand(this.followCommand);
            } else {
                this.addCommand(this.stopFollowCommand);
            }
        }

    }

    public final void refresh() {
        if (this.running) {
            this.repaintNow();
        }

    }

    private static void drawBorderRect(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(0);
        graphics.drawRect(x, y, w, h);
        graphics.setColor(16777215);
        graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
    }

    private void drawCenterFrame(Graphics graphics, int level) throws Exception {
        graphics.drawImage(this.mapView.render(0, this.viewState, false, fullMode, this.nightMode), 0, 0, 20);
        int divisor = MathUtils.intPow(2, level + 1);
        int left = this.width / 2 - this.width / divisor;
        int frameWidth = 2 * this.width / divisor;
        int top = this.height / 2 - this.height / divisor;
        int frameHeight = 2 * this.height / divisor;
        drawBorderRect(graphics, left, top, frameWidth, frameHeight);
    }

    private void drawMask(Graphics graphics, int level) throws Exception {
        int divisor = MathUtils.intPow(2, level + 1);
        int left = this.width / 2 - this.width / divisor;
        int frameWidth = 2 * this.width / divisor;
        int top = this.height / 2 - this.height / divisor;
        int frameHeight = 2 * this.height / divisor;
        graphics.drawImage(this.mapView.render(0, this.viewState, false, fullMode, this.nightMode), 0, 0, 20);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.width, top);
        graphics.fillRect(0, top + frameHeight, this.width, this.height - (top + frameHeight));
        graphics.fillRect(0, 0, left, this.height);
        graphics.fillRect(left + frameWidth, 0, this.width - (left + frameWidth), this.height);
        drawBorderRect(graphics, left, top, frameWidth, frameHeight);
    }

    public static boolean isExpired() {
        // Trial limits: 90 minutes per run, 30 days after the stored timestamp
        if (AppContext.debugEnabled || System.currentTimeMillis() <= AppContext.startTimeMillis + 5400000L) {
            if (AppContext.debugEnabled || System.currentTimeMillis() - AppContext.settings.timestamp <= 2592000000L) {
                return false;
            }
        }

        return true;
    }

    public final int runMainLoop() throws Exception {
        this.running = true;
        this.repaintNow();
        AppContext.tileCache.listener = this;

        do {
            AppContext.tileCache.start();
            if (isExpired()) {
                String[] notice;
                int limit;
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

            if (this.mapView != null) {
                AppContext.speedCamService.dispatchMessage();
                if (AppContext.locationManager.hasDevice()) {
                    if (AppContext.locationManager.fixed) {
                        this.viewState = 2;
                    } else {
                        if (this.viewState == 2) {
                            AppContext.showNotice(UiStrings.locationSignalLost[AppContext.languageIndex]);
                        }

                        this.viewState = 1;
                    }
                } else {
                    this.viewState = 0;
                }

                ++this.tickCounter;
                if (this.tickCounter > this.saveInterval) {
                    this.reloadMap();
                    this.tickCounter = 0;
                }

                Command command = this.commandListener.nextCommand();
                this.updateKeyState();
                if (AppContext.confirmExit(command == this.exitCommand, this) || AppContext.runStatus.status == 0) {
                    AppContext.tileCache.clearListener();
                    this.running = false;
                    return 0;
                }

                if (command == this.gpsStopCommand) {
                    AppContext.speedCamService.logoff();
                    this.updateCommands();
                }

                ProgressForm progressForm;
                if (command == this.gpsStartCommand) {
                    progressForm = new ProgressForm(UiStrings.searchingLabel[AppContext.languageIndex], 4000, (Image) null);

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
                    followingTrack = true;
                    this.followTrack();
                    this.updateCommands();
                    this.showTrackPoint(trackIndex);
                }

                if (command == this.stopFollowCommand) {
                    followingTrack = false;
                    this.mapView.setSelected((PlaceItem) null, 1);
                    synchronized (AppContext.poiStore) {
                        AppContext.poiStore.removeItem(trackWaypoint);
                    }

                    trackWaypoint = null;
                    this.updateCommands();
                }

                if (command == this.importGpxCommand) {
                    if (!importGpx()) {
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

                if (command == this.storeCommand) {
                    HelpForm helpForm = new HelpForm(UiStrings.mapKeysHelp[AppContext.languageIndex]);
                    if (!helpForm.waitForAccept()) {
                        AppContext.tileCache.clearListener();
                        this.running = false;
                        return 0;
                    }

                    AppContext.show(this);
                }

                if (command == this.linkCommand) {
                    MessageForm confirmForm = new MessageForm(UiStrings.confirmSureQuestion[AppContext.languageIndex]);
                    if (confirmForm.waitForOk()) {
                        AppContext.recordedTrack.deleteStore();
                        AppContext.recordedTrack.saveCache();
                    }

                    AppContext.show(this);
                }

                if (command == this.newTrackCommand) {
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

                if (command == this.rangeCommand) {
                    FindMenuForm searchForm = new FindMenuForm(this.mapView.scaleValue * 2.0D);
                    if (!searchForm.waitForChoice()) {
                        AppContext.tileCache.clearListener();
                        this.running = false;
                        return 0;
                    }

                    Vector found = searchForm.items;
                    boolean noCenteredItem = true;
                    synchronized (AppContext.poiStore) {
                        for (int i = 0; i < found.size(); ++i) {
                            PlaceItem item = (PlaceItem) found.elementAt(i);
                            if (item.getType() == 1 || item.getType() == 6) {
                                this.setMode(false);
                            }

                            AppContext.poiStore.addItem(item);
                            if (item.getType() == 1 || item.getType() == 6) {
                                noCenteredItem = false;
                                this.mapView.recenter(item.getLocation().latitude, item.getLocation().longitude);
                            }
                        }

                        if (found.size() > 0) {
                            AppContext.poiStore.save();
                        }
                    }

                    AppContext.show(this);
                    double range = this.mapView.scaleValue * 2.0D;
                    System.out.println(new StringBuffer("r=").append(range).append(" sf.getRadius=").append(searchForm.zoom).toString());

                    while (noCenteredItem && searchForm.zoom > range) {
                        this.mapView.zoomOut();
                        range *= 2.0D;
                    }

                    this.repaintNow();
                }

                if (command == this.toggleModeCommand) {
                    this.setMode(true);
                }

                AddBuddyForm accountForm;
                if (command == this.infoCommand) {
                    accountForm = new AddBuddyForm();
                    if (!accountForm.awaitCommand()) {
                        AppContext.tileCache.clearListener();
                        this.running = false;
                        return 0;
                    }

                    AppContext.show(this);
                }

                if (command != null && command == this.trackCommand && !this.checkPending()) {
                    AppContext.tileCache.clearListener();
                    this.running = false;
                    return 0;
                }

                PlaceItem selected;
                if ((selected = this.mapView.getSelected()) != this.lastSelection) {
                    this.lastSelection = selected;
                    if (this.trackCommand != null) this.removeCommand(this.trackCommand);
                    if (this.lastSelection != null) {
                        this.trackCommand = new Command(this.lastSelection.getTitle(), 1, 1);
                    } else {
                        this.trackCommand = new Command(UiStrings.addWaypointLabel[AppContext.languageIndex], 1, 1);
                    }

                    this.addCommand(this.trackCommand);
                }

                switch (this.pressedKey) {
                    case 49:
                        this.zoomIn();
                        break;
                    case 50:
                        if (AppContext.directionsWidget != null) {
                            this.nightMode = !this.nightMode;
                        } else {
                            AppContext.settings.showDashboard = AppContext.settings.showDashboard == 0 ? 1 : 0;
                        }

                        this.repaintNow();
                        break;
                    case 51:
                        AppContext.tileCache.clearListener();
                        this.running = false;
                        return 1;
                    case 55:
                        this.zoomOut();
                        break;
                    case 57:
                        AppContext.tileCache.clearListener();
                        this.running = false;
                        return -1;
                }

                switch (this.mapKeyCode(this.pressedKey)) {
                    case 1:
                        if (this.panLocked == 0) {
                            this.setMode(false);
                            MapView.panMap(0, -this.getStepSize(this.longPress));
                            this.repaintNow();
                        }
                        break;
                    case 2:
                        if (this.panLocked == 0) {
                            this.setMode(false);
                            MapView.panMap(-this.getStepSize(this.longPress), 0);
                            this.repaintNow();
                        }
                        break;
                    case 5:
                        if (this.panLocked == 0) {
                            this.setMode(false);
                            MapView.panMap(this.getStepSize(this.longPress), 0);
                            this.repaintNow();
                        }
                        break;
                    case 6:
                        if (this.panLocked == 0) {
                            this.setMode(false);
                            MapView.panMap(0, this.getStepSize(this.longPress));
                            this.repaintNow();
                        }
                        break;
                    case 8:
                        if (!this.checkPending()) {
                            AppContext.tileCache.clearListener();
                            this.running = false;
                            return 0;
                        }
                        break;
                    default:
                        this.panLocked = 0;
                }
                ScreenPoint move;
                if ((move = this.takeDragDelta()) != null && (move.screenX != 0 || move.screenY != 0)) {
                    this.setMode(false);
                    MapView.panMap(-move.screenX, -move.screenY);
                    this.repaintNow();
                }

                ScreenPoint press;
                if ((press = this.takePendingPress()) != null) {
                    DirectionsWidget track;
                    if ((track = AppContext.directionsWidget) != null && track.contains(press.screenX, press.screenY)) {
                        track.showSummary();
                        AppContext.show(this);
                    } else {
                        ScreenPoint previousFocus = MapView.currentPosition();
                        this.setMode(false);
                        System.out.println(new StringBuffer("Setfocus ").append(press.toString()).toString());
                        MapView.panBy(press.screenX, press.screenY);
                        this.repaintNow();
                        if (previousFocus.isNear(press) && press.isNear(this.getReleasePoint()) && !this.checkPending()) {
                            AppContext.tileCache.clearListener();
                            this.running = false;
                            return 0;
                        }
                    }
                }

                AppContext.marqueeBar.scroll();
                if (AppContext.marqueeBar.isFinished()) {
                    this.repaintRegion(0, this.height - MarqueeBar.lineHeight, this.width, MarqueeBar.lineHeight);
                }

                if (AppContext.marqueeBar.isFinished() != this.needsRepaint) {
                    this.repaintNow();
                }

                this.needsRepaint = AppContext.marqueeBar.isFinished();
                this.tickZoom();
                AppContext.buddyTracker.tick();
                AppContext.buddyTracker.refresh();
            } else {
                Thread.sleep(500L);
                this.width = 10;
                this.repaintNow();
            }

            Thread.sleep(50L);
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

    private void tickZoom() throws Exception {
        if (this.zoomTimer > 0) {
            --this.zoomTimer;
            if (this.zoomTimer == 0) {
                int i;
                if (this.zoomLevel > 0) {
                    for (i = 0; i < this.zoomLevel; ++i) {
                        this.mapView.zoomIn();
                    }
                } else {
                    for (i = 0; i < -this.zoomLevel; ++i) {
                        this.mapView.zoomOut();
                    }
                }

                this.zoomLevel = 0;
                this.repaintNow();
            }
        }

    }

    private void zoomIn() {
        this.zoomTimer = this.zoomDelayTicks;
        if (MapView.canZoomBy(this.zoomLevel + 1)) {
            ++this.zoomLevel;
            this.repaintNow();
        }

    }

    private void zoomOut() {
        this.zoomTimer = this.zoomDelayTicks;
        if (MapView.canZoomBy(this.zoomLevel - 1)) {
            --this.zoomLevel;
            this.repaintNow();
        }

    }

    private int getStepSize(boolean held) {
        int step = 1;
        if (held) {
            ++this.idleCount;

            for (int i = 0; i < this.zoomSteps.length; i += 2) {
                if (this.idleCount > this.zoomSteps[i]) {
                    step = this.zoomSteps[i + 1];
                }
            }
        } else {
            this.idleCount = 0;
        }

        return step;
    }

    private void reloadMap() throws Exception {
        if (this.mapView == null) {
            return;
        }
        this.mapView.refresh();
        if (fullMode) {
            GeoPoint position;
            if ((position = AppContext.locationManager.getPosition()) != null) {
                this.mapView.recenter(position.latitude, position.longitude);
            }
        }

        this.followTrack();
        this.repaintNow();
    }

    public final void onSizeChanged() {
        try {
            AppContext.tileCache.setViewSize(this.width, this.height);
            AppContext.marqueeBar.width = this.width;
            AppContext.marqueeBar.setPosition(0, this.height - MarqueeBar.lineHeight);
            AppContext.settings.area.resize(this.width, this.height);
            this.mapView = new MapView(this.width, this.height, this);
            MapView.panBy(this.width / 2, this.height / 2);
            if (this.pendingWaypoint != null) {
                this.mapView.recenter(this.pendingWaypoint.getLocation().latitude, this.pendingWaypoint.getLocation().longitude);
                this.pendingWaypoint = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public final void drawContent(Graphics graphics) {
        try {
            if (this.zoomLevel == 0) {
                int offset = 0;
                if (AppContext.marqueeBar.isFinished()) {
                    offset = MarqueeBar.lineHeight;
                }
                if ((graphics.getClipY() >= this.height - MarqueeBar.lineHeight) && (AppContext.marqueeBar.isFinished())) {
                    AppContext.marqueeBar.paint(graphics);
                    return;
                }
                graphics.drawImage(this.mapView.render(offset, this.viewState, true, fullMode, this.nightMode), 0, 0, 20);

                this.mapView.drawCompass(graphics);
                if (AppContext.marqueeBar.isFinished()) {
                    AppContext.marqueeBar.paint(graphics);
                }
                return;
            }
            else if (this.zoomLevel > 0) {
                drawCenterFrame(graphics, this.zoomLevel);
            } else {
                drawMask(graphics, -this.zoomLevel);
            }
            this.mapView.drawScale(0, graphics, this.zoomLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkPending() throws Exception {
        if (this.mapView == null) {
            return true;
        }

        boolean result = true;
        if (this.mapView.getSelected() != null) {
            result = this.showItemMenu(this.mapView.getSelected());
        } else {
            DirectionsWidget track;
            if ((track = AppContext.directionsWidget) != null && fullMode) {
                track.showSummary();
            } else if (!(result = MapView.addPoint())) {
                return result;
            }

            AppContext.show(this);
        }

        return result;
    }

    private boolean showItemMenu(PlaceItem item) throws Exception {
        Vector options = new Vector();

        for (int i = 0; i < this.menuLabels.length; ++i) {
            if (item.getFlags()[i]) {
                if (i == 0) {
                    if (this.mapView.getSelectedItem() == item) {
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
        if ((result = choice.waitForSelection()) == 0) {
            return false;
        }
        if (result == 2) {
            if (choice.getSelectedItem() == UiStrings.noTargetLabel[AppContext.languageIndex]) {
                this.mapView.setSelected((PlaceItem) null, 1);
            }

            if (choice.getSelectedItem() == UiStrings.setTargetGoogleDirections[AppContext.languageIndex]) {
                this.mapView.setSelected(item, 2);
                this.setMode(true);
            }

            if (choice.getSelectedItem() == this.menuLabels[0]) {
                this.mapView.setSelected(item, 1);
                this.setMode(true);
            }

            if (choice.getSelectedItem() == this.menuLabels[1]) {
                item.showDetails();
            }

            MessageForm confirmForm;
            if (choice.getSelectedItem() == this.menuLabels[3] && (confirmForm = new MessageForm(new StringBuffer(String.valueOf(UiStrings.deletePrefix[AppContext.languageIndex])).append(item.getTitle()).toString())).waitForOk()) {
                if (item instanceof Buddy) {
                    Buddy place = (Buddy) item;
                    AppContext.buddyTracker.select(place);
                }

                synchronized (AppContext.poiStore) {
                    System.out.println("e4");
                    AppContext.poiStore.removeItem(item);
                    AppContext.poiStore.save();
                }
            }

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

    private static boolean importGpx() {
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

                new GpxWriter(path, true, true);
            }
        } catch (Exception e) {
            AppContext.showNotice(new StringBuffer(String.valueOf(UiStrings.saveTrackError[AppContext.languageIndex])).append("\n").append(e.getMessage()).toString());
        }

        return true;
    }

    private void showTrackPoint(int index) throws Exception {
        if (trackIndex < 0) {
            return;
        }

        GeoPoint point = AppContext.loadedTrack.getLocation(index);

        TrackPointMarker marker = new TrackPointMarker(point, AppContext.settings.zoom, UiStrings.pointOfTrackLabel[AppContext.languageIndex], AppContext.formatText(UiStrings.pointNumberPrefix, index + 1));

        this.mapView.setSelected(marker, 1);
        synchronized (AppContext.poiStore) {
            AppContext.poiStore.removeItem(trackWaypoint);
            AppContext.poiStore.addItem(marker);
        }

        trackWaypoint = marker;

        this.repaintNow();
    }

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

        new StringBuffer("distance=").append(distance).append(" min_distance=").append(minDistance).toString();
        AppContext.incrementCounter();
        synchronized (AppContext.loadedTrack.lock) {
            // Skip track points that are already close enough
            while ((distance < minDistance) &&
                    (trackIndex < AppContext.loadedTrack.size() - 1)) {
                System.out.println(new StringBuffer("distance=").append(distance)
                        .append("my_location.getSpeed()=").append(position.speed * 3600.0D)
                        .toString());

                new StringBuffer("distance2=").append(distance).toString();
                AppContext.incrementCounter();
                distance = AppContext.distance(position, AppContext.loadedTrack.getLocation(++trackIndex));
            }
        }

        if (previousIndex != trackIndex) {

            this.showTrackPoint(trackIndex);
        }
    }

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
                    this.setMode(false);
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
