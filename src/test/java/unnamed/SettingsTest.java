/*
 * Tests that settings survive saving and loading, and that values chosen in the settings menu are
 * stored and then used by the map screens. Test a works on a detached Settings object through
 * streams. Test b walks the menu forms on the running MIDlet, reads the stored record back, and
 * then drives the map, the screen carousel, the menu and help. It ends by exiting the MIDlet, so
 * it must come last in name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The settings menu, what the screens make of its values, the carousel, help and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    @BeforeClass
    public static void start() throws Exception {
        // Uses in-memory record stores, so each run starts from defaults.
        Phone.start();
    }

    /**
     * Loads a fresh Settings object from the record store, showing what a restart would read
     * rather than the live AppContext.settings.
     */
    static Settings stored() throws Exception {
        Settings s = new Settings();
        s.load();
        return s;
    }

    static void choose(Object form, String group, int index) throws Exception {
        ((ChoiceGroup) Phone.field(form, group)).setSelectedIndex(index, true);
    }

    static void set(Object form, String field, String text) throws Exception {
        ((TextField) Phone.field(form, field)).setString(text);
    }

    /** Choose a hyperlink of the settings menu. */
    static void open(SettingsMenuForm menu, String command) throws Exception {
        // Runs the command held in the named field directly, finding it by field name rather than
        // by its label.
        AppContext.commandQueue.runCommand((Command) Phone.field(menu, command));
    }

    @Test
    public void a_everyFieldSurvivesSaveAndLoad() throws Exception {
        Settings s = new Settings();
        // Starts from the defaults so every change below can be compared with a known value.
        s.reset();
        int n = 0;
        for (Field f : Settings.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            n++;
            Class<?> t = f.getType();
            // Adding 100 plus the field's count makes every int differ from its default and from
            // other fields; the third field with default 0 becomes 103.
            if (t == int.class) f.setInt(s, f.getInt(s) + 100 + n);
            else if (t == long.class) f.setLong(s, 123456789L);
            else if (t == boolean.class) f.setBoolean(s, !f.getBoolean(s));
            else if (t == String.class) f.set(s, "v" + n);
            else f.set(s, new MapPosition(52.5, 13.4, 12, 10, 10));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        s.save(new DataOutputStream(bytes));
        Settings back = new Settings();
        back.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        for (Field f : Settings.class.getDeclaredFields()) {
            // MapPosition has no field-by-field equality here, so it is checked through its tile
            // and pixel values below.
            if (Modifier.isStatic(f.getModifiers()) || f.getType() == MapPosition.class) continue;
            // After loading, these two fields always hold this fixed value, whatever was saved.
            Object expected = f.getName().matches("speedCam(User|Password)") ? "navfunpro" : f.get(s);
            assertEquals(f.getName(), expected, f.get(back));
        }
        assertEquals(s.area.tileX, back.area.tileX);
        assertEquals(s.area.tileY, back.area.tileY);
        assertEquals(s.area.getPixelX(), back.area.getPixelX());
        assertEquals(s.area.getPixelY(), back.area.getPixelY());
    }

    @Test
    public void b_settingsMenuSavesAndScreensUseIt() throws Exception {
        Phone.command(UiStrings.settingsLabel);
        SettingsMenuForm menu = Phone.await(SettingsMenuForm.class);

        open(menu, "displayCommand");
        DisplaySettingsForm display = Phone.await(DisplaySettingsForm.class);
        choose(display, "unitGroup", 1); // miles
        Phone.command(UiStrings.cancelLabel);
        Phone.await(SettingsMenuForm.class);
        // Cancel leaves the stored unit at 0, kilometres.
        assertEquals("Cancel keeps the old value", 0, stored().distanceUnit);
        open(menu, "displayCommand");
        display = Phone.await(DisplaySettingsForm.class);
        choose(display, "unitGroup", 1);
        choose(display, "cursorGroup", 1); // large cursor
        choose(display, "dashboardGroup", 0); // no dashboard
        ((ChoiceGroup) Phone.field(display, "dashboardItemsGroup")).setSelectedFlags(new boolean[] {false, true, true, true});
        choose(display, "directionGroup", 0);
        choose(display, "fullScreenGroup", 1); // full screen
        Phone.command(UiStrings.okLabel);
        Phone.await(SettingsMenuForm.class);

        open(menu, "mapsCommand");
        MapSettingsForm maps = Phone.await(MapSettingsForm.class);
        choose(maps, "mapTypeChoice", 2);
        set(maps, "maxTilesField", "80");
        Phone.command(UiStrings.okLabel);
        Phone.await(SettingsMenuForm.class);

        open(menu, "trackingCommand");
        TrackingSettingsForm tracking = Phone.await(TrackingSettingsForm.class);
        choose(tracking, "modeGroup", 0);
        set(tracking, "intervalField", "5");
        set(tracking, "trackPointsField", "100");
        Phone.command(UiStrings.okLabel);
        // A tracking change raises a notice that a restart is needed, and it must be closed before
        // the menu returns.
        assertEquals(UiStrings.restartForChangesNotice[0],
                ((StringItem) Phone.await(MessageDialog.class).get(0)).getText());
        Phone.command(UiStrings.okLabel);
        Phone.await(SettingsMenuForm.class);

        open(menu, "locationDeviceCommand");
        NavigationSettingsForm device = Phone.await(NavigationSettingsForm.class);
        choose(device, "modeGroup", 0); // the built-in location device
        Phone.command(UiStrings.okLabel);
        Phone.await(SettingsMenuForm.class);

        open(menu, "speedCamCommand");
        SpeedCamOptionsForm cams = Phone.await(SpeedCamOptionsForm.class);
        choose(cams, "checkGroup", 1);
        Phone.command(UiStrings.okLabel);
        Phone.await(SettingsMenuForm.class);
        Phone.command(UiStrings.okLabel);
        Phone.await(StartForm.class);

        // what a restart reads back from the record store
        Settings s = stored();
        assertEquals(1, s.distanceUnit);
        assertEquals(1, s.cursorStyle);
        assertEquals(0, s.showDashboard);
        assertFalse(s.showInfoBox);
        assertTrue(s.showScale && s.showCoordinates && s.showAltitude);
        assertEquals(0, s.showDirection);
        assertEquals(1, s.fullScreenMode);
        assertEquals(2, s.mapType);
        assertEquals(80, s.maxTiles);
        assertEquals(0, s.trackingMode);
        assertEquals(5, s.recordingInterval);
        assertEquals(100, s.trackPointsCount);
        // Choosing index 0 in the device form stores mode 1, the built-in location device.
        assertEquals(1, s.mode);
        assertEquals(1, s.speedCamAlarm);

        // the map: full screen, miles, dashboard toggled on with key 2
        Phone.command(UiStrings.workOfflineLabel);
        MapScreen map = Phone.await(MapScreen.class);
        Phone.until("full screen", () -> (Boolean) Phone.field(map, "fullScreenMode"));
        // Key 2 toggles the dashboard from the stored 0 to 1.
        Phone.key('2');
        assertEquals(1, AppContext.settings.showDashboard);
        MapView view = (MapView) Phone.field(map, "mapView");
        Phone.until("position from the location device", () -> AppContext.locationManager.getPosition() != null);
        // The unit texts are only checked once a position is known, and a latitude beginning with
        // "N??" means no position has been shown yet.
        Phone.until("scale and dashboard in miles", () -> ((String) Phone.field(view, "scaleText")).endsWith(" mi")
                && view.infoBox.speedText.endsWith("mi/h") && !view.infoBox.latitudeText.startsWith("N??"));
        assertTrue(view.infoBox.altitudeText, view.infoBox.altitudeText.startsWith(UiStrings.altFeetLabel[0]));

        // carousel without log in: map -> points of interest -> graph -> map, and back with 9
        Phone.key('3');
        Phone.await(ListScreen.class);
        Phone.key('3');
        Phone.await(AltitudeGraphScreen.class);
        Phone.key('3');
        Phone.await(MapScreen.class);
        Phone.key('9');
        Phone.await(AltitudeGraphScreen.class);
        Phone.key('9');
        Phone.await(ListScreen.class);
        Phone.key('9');
        MapScreen back = Phone.await(MapScreen.class);

        // the canvas menu button opens the commands: Help, its About, back to the map
        Phone.key(9993);
        assertTrue((Boolean) Phone.field(back, "menuOpen"));
        ScrollList commands = (ScrollList) Phone.field(back, "menu");
        // Steps through the menu with key code -2 until Help is the selected entry.
        while (!((CommandButton) commands.selectedItem()).command.getLabel().equals(UiStrings.helpLabel[0]))
            Phone.key(-2);
        CommandButton help = (CommandButton) commands.selectedItem();
        // The entry's position is only valid once the menu has been drawn below its top.
        Phone.until("menu drawn", () -> help.posY > commands.posY);
        // Tapping 2 pixels inside the entry's corner chooses it.
        back.pointerPressed(help.posX + 2, help.posY + 2); // a tap on the chosen entry
        back.pointerReleased(help.posX + 2, help.posY + 2);
        Phone.await(HelpForm.class);
        Phone.command(UiStrings.aboutTitle);
        Phone.await(AboutForm.class);
        Phone.command(UiStrings.okLabel);
        Phone.await(HelpForm.class);
        Phone.command(UiStrings.okLabel);
        Phone.await(MapScreen.class);

        // exit from the graph screen asks first; the map's zoom is kept
        Phone.key('1');
        Phone.until("zoomed in", () -> AppContext.settings.zoom == 11);
        Phone.key('9');
        Phone.await(AltitudeGraphScreen.class);
        Phone.command(UiStrings.exitLabel);
        Phone.await(MessageForm.class);
        // Answering No keeps the graph screen open.
        Phone.command(UiStrings.noLabel);
        Phone.await(AltitudeGraphScreen.class);
        Phone.command(UiStrings.exitLabel);
        Phone.await(MessageForm.class);
        Phone.command(UiStrings.yesLabel);
        // Status 0 means the MIDlet has ended, and the zoom has been saved by then.
        Phone.until("MIDlet end", () -> AppContext.runStatus.status == 0);
        assertEquals(11, stored().zoom);
    }
}
