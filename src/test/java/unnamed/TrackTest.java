/*
 * Checks the recorded track in three tests run in name order, each relying on the state the
 * previous one leaves. a_ chooses a location device and limits the track to five points at a
 * one-second interval; b_ restarts and continues the stored track; c_ restarts, drops it, then
 * resets it. Helpers go offline to the map, exit and restart, count records in the track store and
 * open the graph screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The own track: recorded every interval up to the points shown, the graph screen, kept or dropped at the next start, reset. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrackTest {

    /**
     * user.home is pointed at a new temporary directory before startWithFiles, so anything
     * resolved against the home directory starts empty.
     */
    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("track").toString());
        Phone.startWithFiles();
    }

    /** Work offline up to the map, answering "Continue previous track?" when asked. */
    static MapScreen workOffline(String[] answer) throws Exception {
        Phone.command(UiStrings.workOfflineLabel);
        // A null answer means no question is expected; otherwise the MessageForm must appear and
        // is answered with the given label.
        if (answer != null) {
            Phone.await(MessageForm.class);
            Phone.command(answer);
        }
        return Phone.await(MapScreen.class);
    }

    static void exitAndStartAgain() throws Exception {
        Phone.command(UiStrings.exitLabel);
        Phone.await(MessageForm.class);
        Phone.command(UiStrings.yesLabel);
        // Waits for runStatus.status to reach 0 so the next start begins only after the old run
        // has ended.
        Phone.until("MIDlet end", () -> AppContext.runStatus.status == 0);
        Phone.startWithFiles();
    }

    /** Points kept in the record store. */
    static int stored() throws Exception {
        // Opened with createIfNecessary false, so a missing store throws
        // RecordStoreNotFoundException instead of being created empty.
        RecordStore store = RecordStore.openRecordStore("NavFunProtracks", false);
        int n = store.getNumRecords();
        store.closeRecordStore();
        return n;
    }

    /** Carousel screen 4, the graph, once drawn. */
    static AltitudeGraphScreen graph() throws Exception {
        Phone.key(Canvas.KEY_NUM9);
        AltitudeGraphScreen graph = Phone.await(AltitudeGraphScreen.class);
        // lastPaintTime above 0 means a paint has happened; a further 300 ms pause follows before
        // the caller reads the view.
        Phone.until("drawn", () -> graph.lastPaintTime > 0);
        Thread.sleep(300);
        return graph;
    }

    @Test
    public void a_recordedTrackIsLimitedAndGraphed() throws Exception {
        // the device chosen in the settings menu is in use at once
        Phone.command(UiStrings.settingsLabel);
        Phone.await(SettingsMenuForm.class);
        Phone.command(UiStrings.selectLocationDevice);
        Phone.await(NavigationSettingsForm.class).modeGroup.setSelectedIndex(0, true);
        Phone.command(UiStrings.okLabel);
        Phone.await(SettingsMenuForm.class);
        Phone.until("fix", () -> AppContext.locationManager.getPosition() != null);
        Phone.command(UiStrings.okLabel);
        Phone.await(StartForm.class);

        workOffline(null);
        // Before the track settings are changed the graph has too few points, and trackView stays
        // null.
        assertNull("not enough points", graph().trackView);
        Phone.key(Canvas.KEY_NUM3);
        Phone.await(MapScreen.class);
        Phone.command(UiStrings.settingsLabel);
        TrackingSettingsForm tracking = Phone.await(TrackingSettingsForm.class);
        ((TextField) Phone.field(tracking, "intervalField")).setString("1");
        ((TextField) Phone.field(tracking, "trackPointsField")).setString("5");
        Phone.command(UiStrings.okLabel);
        Phone.await(MapScreen.class);
        // With interval 1 and 5 points the track fills to five. The last point's timestamp then
        // changes while the size stays five, so new points push out old ones instead of growing
        // the track.
        Phone.until("5 points", () -> AppContext.recordedTrack.size() == 5);
        final long last = AppContext.recordedTrack.getLocation(4).timestamp;
        Phone.until("newer points", () -> AppContext.recordedTrack.getLocation(4).timestamp != last);
        assertEquals(5, AppContext.recordedTrack.size());

        // carousel screen 4: the graph with the distance, altitude and speed at the cursor
        AltitudeGraphScreen graph = graph();
        GraphView view = graph.trackView;
        assertNotNull(view);
        // With five points the cursor starts in the middle, at index 2.
        assertEquals(2, view.cursor);
        Phone.key(Canvas.KEY_NUM1);
        Phone.key(graph.getKeyCode(Canvas.RIGHT));
        assertEquals(3, view.cursor);
        // following the latest points (zoomed out fully, then in at the end), panning back moves the view
        for (int key : new int[] {graph.getKeyCode(Canvas.RIGHT), Canvas.KEY_NUM7, Canvas.KEY_NUM1}) Phone.key(key);
        for (int i = 0; i < 3; i++) Phone.key(graph.getKeyCode(Canvas.LEFT));
        // After the three LEFT presses the view covers indexes 1 to 3.
        assertEquals(1, Phone.field(view, "firstIndex"));
        assertEquals(3, Phone.field(view, "lastIndex"));
        Phone.key(Canvas.KEY_NUM3);
        Phone.await(MapScreen.class);
    }

    @Test
    public void b_trackKeptAcrossRestart() throws Exception {
        TrackRecorder before = AppContext.recordedTrack;
        exitAndStartAgain();
        // After the restart the five points come back from the store with the same timestamps they
        // had.
        assertEquals(5, AppContext.recordedTrack.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(before.getLocation(i).timestamp, AppContext.recordedTrack.getLocation(i).timestamp);
        }
        workOffline(UiStrings.yesLabel);
        assertEquals("NavFunProtracks", AppContext.settings.trackStoreName);
        // Answering Yes continues the track, so the oldest point changes as new ones push it out.
        Phone.until("growing", () -> AppContext.recordedTrack.getLocation(0).timestamp
                != before.getLocation(0).timestamp);
    }

    @Test
    public void c_trackDroppedAtStartOrReset() throws Exception {
        long exit = System.currentTimeMillis();
        exitAndStartAgain();
        workOffline(UiStrings.noLabel);
        // Recording goes on meanwhile, so the store may hold one record more than the track shows.
        assertTrue(stored() <= AppContext.recordedTrack.size() + 1);
        Phone.until("new points", () -> AppContext.recordedTrack.size() == 5);
        for (int i = 0; i < 5; i++) {
            // Each of the five points must be newer than the exit time, so none came from the
            // dropped track.
            assertTrue(AppContext.recordedTrack.getLocation(i).timestamp > exit);
        }

        Phone.command(UiStrings.resetTrackLabel);
        Phone.await(MessageForm.class);
        Phone.command(UiStrings.yesLabel);
        Phone.await(MapScreen.class);
        // After the reset the track may already have taken one new point, and the store may hold
        // up to two records.
        assertTrue(AppContext.recordedTrack.size() <= 1);
        assertTrue(stored() <= 2);
    }
}
