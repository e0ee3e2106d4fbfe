/*
 * Drives the whole application through Phone to check the speed camera feature. It covers the
 * alarm tone and options forms in the settings, the server notices on connect, cameras appearing
 * around the position with the alarm, switching off and on from the map, and a refused login. Each
 * step waits with Phone.await or Phone.until for the screen or shared AppContext state it expects,
 * so the steps must run in the order written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Speed cameras (FoxyTag stand-in): options and alarm tone, at start, on the map, alarm, on and off. */
public class SpeedCamTest {

    /**
     * Waits for the next message dialog, closes it with OK and waits until another screen is
     * current, so two calls in a row read two dialogs in turn; the text comes from the dialog's
     * first item.
     */
    static String notice() throws Exception {
        MessageDialog dialog = Phone.await(MessageDialog.class);
        Phone.command(UiStrings.okLabel);
        Phone.until("notice closed", () -> Phone.current() != dialog);
        return ((StringItem) dialog.get(0)).getText();
    }

    /**
     * Copies the items of type 9 from the shared poiStore into a new Vector so their count can be
     * checked and they can be walked more than once.
     */
    static Vector cameras() {
        Vector v = new Vector();
        for (Enumeration e = AppContext.poiStore.itemsOfType(9); e.hasMoreElements();) v.addElement(e.nextElement());
        return v;
    }

    @Test
    public void speedCamerasNearThePosition() throws Exception {
        Phone.startWeb();
        Phone.start();
        // settings: speed camera options with the alarm tone form
        Phone.command(UiStrings.settingsLabel);
        SettingsMenuForm menu = Phone.await(SettingsMenuForm.class);
        // The command is taken from the menu's speedCamCommand field and run through the command
        // queue directly, instead of being chosen by its label.
        AppContext.commandQueue.runCommand((Command) Phone.field(menu, "speedCamCommand"));
        SpeedCamOptionsForm options = Phone.await(SpeedCamOptionsForm.class);
        Phone.command(UiStrings.changeAlarmTone);
        AlarmToneForm tone = Phone.await(AlarmToneForm.class);
        ((Gauge) Phone.field(tone, "volumeGauge")).setValue(7);
        ((Gauge) Phone.field(tone, "frequencyGauge")).setValue(90);
        Phone.command(UiStrings.okLabel);
        Phone.until("options again", () -> Phone.current() == options);
        // Gauge value 7 comes back as volume 70, while frequency 90 stays 90.
        assertEquals(70, AppContext.toneAlarm.volume);
        assertEquals(90, AppContext.toneAlarm.tone);
        // A freshly loaded Settings shows the values were saved, not only held in memory.
        Settings saved = new Settings();
        saved.load();
        assertEquals(70, saved.alarmVolume);
        assertEquals(90, saved.alarmTone);
        ((ChoiceGroup) Phone.field(options, "checkGroup")).setSelectedIndex(1, true);
        Phone.command(UiStrings.okLabel);
        Phone.until("menu again", () -> Phone.current() == menu);
        Phone.command(UiStrings.okLabel);
        Phone.await(StartForm.class);

        // at start: logged in, the server's welcome (INF) shown; without a position the server answers ERR
        AppContext.settings.mode = 3;
        Phone.command(UiStrings.connectLabel);
        assertTrue(notice().startsWith("Welcome navfunpro: FoxyTag knows"));
        assertTrue(notice().startsWith("No GPS position yet"));
        Phone.await(MapScreen.class);
        assertTrue(AppContext.speedCamService.loggedIn);

        // with a position the cameras within 5 km appear on the map; approaching one raises the alarm
        AppContext.settings.mode = 1;
        AppContext.locationManager.reload();
        Phone.until("cameras", () -> cameras().size() == 6);
        for (Enumeration e = cameras().elements(); e.hasMoreElements();) {
            SpeedCam cam = (SpeedCam) e.nextElement();
            // Only the cameras at these two latitudes are checked: one must carry a bearing of 20
            // degrees in radians, the other -1.
            if (cam.getLocation().latitude == 40.7723) assertEquals(PositionInfo.toRadians(20), cam.bearing, 1e-9);
            if (cam.getLocation().latitude == 40.7598) assertEquals(-1, cam.bearing, 0);
        }
        Phone.until("alarm", () -> (Boolean) Phone.field(AppContext.toneAlarm, "active"));
        assertTrue(!AppContext.toneAlarm.silenced);

        // off and on again from the map menu
        Phone.command(UiStrings.disableSpeedCams);
        // Disabling must both log off and clear every camera item from the store.
        Phone.until("off", () -> !AppContext.speedCamService.loggedIn && cameras().isEmpty());
        Phone.command(UiStrings.speedCamsLabel);
        assertTrue(notice().startsWith("Welcome"));
        Phone.until("cameras again", () -> cameras().size() == 6);

        // wrong account: KO_LOGIN
        AppContext.speedCamService.logoff();
        // The wrong password must make login throw, with the first entries of the error prefix and
        // the credentials error joined as its message.
        try {
            AppContext.speedCamService.login("demo", "wrong");
            fail("logged in");
        } catch (Exception e) {
            assertEquals(UiStrings.speedCamErrorPrefix[0] + UiStrings.wrongFoxyTagCredentialsError[0], e.getMessage());
        }
        assertEquals("KO_LOGIN", AppContext.speedCamService.lastResponse);
        AppContext.speedCamService.login("rally", "fast&furious"); // characters of the query in the password
        assertTrue(AppContext.speedCamService.loggedIn);
    }
}
