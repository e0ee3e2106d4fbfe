/*
 * The tests run in name order and share one session, started once. The session has a temporary
 * home whose emulated card c holds an empty tracks folder and a GPX file without a track, and a
 * route that moves the position due north. Test a records and saves a track through the file
 * browser, and b reads it back. Then b loads a file with two waypoints and a track ahead, and
 * checks the map zooms out to show both waypoints. Test c follows that track, d loads the bad
 * file, and e saves names with markup and a name already taken by a folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.w3c.dom.NodeList;

/** The file browser, the track saved as GPX and read back, a GPX file's track and points loaded and followed. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GpxTest {
    /**
     * Root of the emulated card, set once in start; tests build expected file paths from it.
     */
    static File card;

    static void write(File f, String text) throws Exception {
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        File home = Files.createTempDirectory("gpx").toFile();
        // user.home must point at the temporary folder before Phone.start, so the emulator's card
        // lands under it.
        System.setProperty("user.home", home.getPath());
        card = new File(home, ".microemulator/filesystem/c");
        new File(card, "tracks").mkdirs();
        // This file has a name but no trk element; test d loads it.
        write(new File(card, "bad.gpx"), "<gpx><name>no track</name></gpx>");
        File route = new File(home, "route.txt"); // due north
        // The latitude rises from 51.5 to 51.6 at a fixed longitude, so the position moves north.
        write(route, "speed 10\n51.5 -0.12 10\n51.6 -0.12 60\n");
        System.setProperty("navfunpro.route", route.getPath());
        Phone.start();
        Phone.command(UiStrings.workOfflineLabel);
        Phone.await(MessageDialog.class);
        Phone.command(UiStrings.okLabel);
        // The first device mode is chosen so the route drives the position.
        Phone.await(NavigationSettingsForm.class).modeGroup.setSelectedIndex(0, true);
        Phone.command(UiStrings.okLabel);
        Phone.await(MapScreen.class);
        // An interval of 1 fills the recorded track fast enough for test a, which waits for three
        // points.
        AppContext.settings.recordingInterval = 1;
    }

    static void press(int gameAction) throws Exception {
        // The key code comes from the current canvas's getKeyCode for the game action.
        Phone.key(((Canvas) Phone.current()).getKeyCode(gameAction));
    }

    static int index(ScrollList list, String label) {
        for (int i = 0; i < list.size(); i++) {
            // Returns the first entry whose label matches, or -1 if none does.
            if (label.equals(((BaseItem) list.itemAt(i)).label)) return i;
        }
        return -1;
    }

    /** Move to the browser's entry with this label and choose it with the fire key. */
    static ScrollList choose(String label) throws Exception {
        ScrollList list = (ScrollList) Phone.field(Phone.await(FileBrowser.class), "pagedList");
        // Waits until the entry is listed, because index returns -1 before that and the loop would
        // not move.
        Phone.until("entry " + label, () -> index(list, label) >= 0);
        while (list.cursor < index(list, label)) press(Canvas.DOWN);
        press(Canvas.FIRE);
        return list;
    }

    static String notice() throws Exception {
        // The dialog's first item holds the text, which is read before OK closes the dialog.
        String text = ((StringItem) Phone.await(MessageDialog.class).get(0)).getText();
        Phone.command(UiStrings.okLabel);
        return text;
    }

    /** From the browser's last entry: the file name box, the name typed, then Save. */
    static void nameAndSave(String name) throws Exception {
        press(Canvas.DOWN); // past the last entry: the file name box
        press(Canvas.FIRE);
        ((TextField) Phone.field(Phone.await(TextInputForm.class), "textField")).setString(name);
        Phone.command(UiStrings.okLabel);
        Phone.await(FileBrowser.class);
        Phone.command(UiStrings.saveLabel);
    }

    /** Saves the track and points under the name in the folder the browser opens in; returns that file. */
    static File saveAs(String name) throws Exception {
        Phone.command(UiStrings.saveTrackLabel);
        // Save first shows a help notice, which must be dismissed before the browser takes keys.
        notice();
        FileBrowser browser = Phone.await(FileBrowser.class);
        ScrollList list = (ScrollList) Phone.field(browser, "pagedList");
        // Waits for more than one entry, so the last-entry walk has a real target.
        Phone.until("entries", () -> list.size() > 1);
        while (list.cursor < list.size() - 1) press(Canvas.DOWN);
        nameAndSave(name);
        // The browser path is relative to the card's parent; for example, path c/tracks/ and name
        // marks give filesystem/c/tracks/marks.gpx.
        return new File(card.getParentFile(), browser.path + name + ".gpx");
    }

    @Test
    public void a_trackSavedInChosenFolderAndName() throws Exception {
        Phone.until("track", () -> AppContext.recordedTrack.size() >= 3);
        Phone.command(UiStrings.saveTrackLabel);
        // The first notice after Save Track is the browser help text.
        assertEquals(UiStrings.fileBrowserHelp[0], notice());
        choose("c/");
        choose("tracks/");
        FileBrowser browser = Phone.await(FileBrowser.class);
        Phone.until("in folder", () -> browser.path.equals("c/tracks/"));
        choose(UiStrings.parentDirLabel[0]);
        Phone.until("parent", () -> browser.path.equals("c/"));
        ScrollList list = choose("tracks/");
        // In the empty folder the list holds one entry, the parent entry chosen above, so
        // nameAndSave's DOWN press reaches the name box.
        Phone.until("empty folder", () -> browser.path.equals("c/tracks/") && list.size() == 1);
        nameAndSave("walk");
        Phone.await(MapScreen.class);
        assertTrue(new File(card, "tracks/walk.gpx").exists());
    }

    @Test
    public void b_gpxReadBackAndFitted() throws Exception {
        Phone.command(UiStrings.loadTrackLabel);
        // Loading opens in the folder used for the last save.
        assertEquals("c/tracks/", Phone.await(FileBrowser.class).path);
        choose("walk.gpx");
        MapScreen map = Phone.await(MapScreen.class);
        TrackRecorder saved = AppContext.loadedTrack;
        assertTrue(saved.size() >= 3);
        // Points must come back equal and in the same order; only the loaded count is compared,
        // since recording goes on.
        for (int i = 0; i < saved.size(); i++) {
            assertEquals(AppContext.recordedTrack.getLocation(i), saved.getLocation(i));
        }

        // Four presses of key 1 must bring the zoom to 14, so the later fit can be seen as a zoom
        // out.
        for (int i = 0; i < 4; i++) Phone.key(Canvas.KEY_NUM1);
        Phone.until("zoomed in", () -> AppContext.settings.zoom == 14);
        // a file with two points and a track starting 200 m ahead of the position
        GeoPoint p = AppContext.locationManager.getPosition();
        // One waypoint lies 0.012° north (about 1.3 km), the other at the current latitude; the
        // escaped ampersand tests entity decoding.
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?>\n<gpx version=\"1.1\">\n"
                + "<wpt lat=\"" + (p.latitude + 0.012) + "\" lon=\"-0.1\"><name>Hill &amp; tower</name><desc>view</desc></wpt>\n"
                + "<wpt lat=\"" + p.latitude + "\" lon=\"-0.13\"><name>Lock</name></wpt>\n<trk><trkseg>\n");
        // The track starts 0.0018° (about 200 m) north and climbs 0.0002° a point, so point 39 is
        // 0.0096° north.
        for (int k = 0; k < 40; k++) {
            gpx.append("<trkpt lat=\"" + (p.latitude + 0.0018 + k * 0.0002) + "\" lon=\"-0.12\"><ele>12</ele></trkpt>\n");
        }
        write(new File(card, "ahead.gpx"), gpx.append("</trkseg></trk></gpx>").toString());

        Phone.command(UiStrings.loadTrackLabel);
        choose(UiStrings.parentDirLabel[0]);
        choose("ahead.gpx");
        assertEquals(AppContext.formatText(UiStrings.waypointsAddedNotice, 2), notice());
        Phone.await(MapScreen.class);
        assertEquals(40, AppContext.loadedTrack.size());
        // Both file waypoints must be stored as items of type 7.
        assertEquals(2, count(AppContext.poiStore.itemsOfType(7)));
        assertTrue(AppContext.settings.zoom < 14);
        // Each waypoint's pixel within the map is its tile offset from the area's start tile times
        // 256, plus both offsets. Both pixels must fall inside the map's width and height, so both
        // waypoints are on screen.
        for (double[] corner : new double[][] {{p.latitude, -0.13}, {p.latitude + 0.012, -0.1}}) {
            CachedPoint c = new CachedPoint(corner[0], corner[1], AppContext.settings.zoom);
            MapPosition a = AppContext.settings.area;
            int x = (c.tileX - a.startTileX) * 256 + c.offsetX + a.startOffsetX;
            int y = (c.tileY - a.startTileY) * 256 + c.offsetY + a.startOffsetY;
            assertTrue(x + "," + y, x >= 0 && x < map.width && y >= 0 && y < map.height);
        }
    }

    static int count(java.util.Enumeration e) {
        int n = 0;
        // Counts by draining the enumeration, which it leaves used up.
        for (; e.hasMoreElements(); e.nextElement()) n++;
        return n;
    }

    @Test
    public void c_followAndStopFollowing() throws Exception {
        MapScreen map = Phone.await(MapScreen.class);
        Phone.command(UiStrings.followTrackLabel);
        Phone.until("marker", () -> Phone.field(map, "trackWaypoint") != null);
        PlaceItem first = (PlaceItem) Phone.field(map, "trackWaypoint");
        // Following moves the marker on; by track index 3 it must be a new marker further north
        // than the first.
        Phone.until("next track points", () -> (Integer) Phone.field(map, "trackIndex") >= 3);
        PlaceItem marker = (PlaceItem) Phone.field(map, "trackWaypoint");
        assertTrue(marker != first && marker.getLocation().latitude > first.getLocation().latitude);
        Phone.command(UiStrings.stopFollowingLabel);
        // Stopping must clear the marker field and also remove the marker from the point store.
        Phone.until("marker gone", () -> Phone.field(map, "trackWaypoint") == null);
        for (java.util.Enumeration e = AppContext.poiStore.allItems(); e.hasMoreElements(); ) {
            assertFalse(e.nextElement() == marker);
        }
    }

    @Test
    public void d_invalidFileNotice() throws Exception {
        Phone.command(UiStrings.loadTrackLabel);
        choose("bad.gpx");
        // A file without a track gives the invalid-file notice and leaves the loaded track empty.
        assertEquals(UiStrings.invalidTrackFileError[0], notice());
        Phone.await(MapScreen.class);
        assertEquals(0, AppContext.loadedTrack.size());
    }

    @Test
    public void e_namesWithMarkupAndANameTakenByAFolder() throws Exception {
        GeoPoint p = AppContext.locationManager.getPosition();
        // The ampersand and angle brackets must be escaped when saved, so the DOM parse below
        // returns the raw names.
        AppContext.poiStore.addItem(new UserWaypoint(p, 10, "Tom & Jerry <home>"));
        AppContext.poiStore.addItem(new PlaceResult(p, 10, "Fish & Chips", "", "", "", "", "", ""));
        File marks = saveAs("marks");
        Phone.await(MapScreen.class);
        NodeList names = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(marks).getElementsByTagName("name");
        Vector<String> got = new Vector<>();
        for (int i = 0; i < names.getLength(); i++) got.add(names.item(i).getTextContent());
        assertTrue(got.toString(), got.contains("Tom & Jerry <home>") && got.contains("Fish & Chips"));

        // the error is shown and the saving screen is closed
        new File(marks.getParentFile(), "taken.gpx/x").mkdirs();
        saveAs("taken");
        assertTrue(notice().startsWith(UiStrings.saveTrackError[0]));
        Phone.await(MapScreen.class);
        // Waits until no thread is still inside ProgressGauge.run, proving the saving screen is
        // closed after the error.
        Phone.until("saving closed", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> java.util.Arrays.toString(t.getStackTrace()).contains("ProgressGauge.run")));
    }
}
