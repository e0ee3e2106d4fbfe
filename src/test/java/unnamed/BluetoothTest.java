/*
 * Runs its tests in name order because the second one kills the receiver process. Before the
 * tests, a free local port is picked and stubs.GpsReceiver is started in another JVM on BlueCove's
 * emulator stack, with its RMI registry on that port. Its first output line is awaited so the
 * receiver is up before the phone starts. This JVM is then pointed at the same registry, and
 * Phone.start launches the MIDlet. The first test parses NMEA sentences directly; the second
 * drives the screens from the offline notice through device search to the map and on to a lost
 * signal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A Bluetooth GPS found by search (the receiver stand-in in its own JVM), its NMEA sentences, the signal lost. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothTest {
    static Process receiver;

    @BeforeClass
    public static void start() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            // Port 0 makes the system choose a free port; the socket is closed again so the child
            // JVM can bind it.
            port = s.getLocalPort(); // BlueCove's emulator registry, apart from any other receiver on this machine
        }
        receiver = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Dbluecove.stack=emulator",
                "-Dbluecove.emu.rmiRegistry=true", "-Dbluecove.emu.rmiRegistryPort=" + port, "stubs.GpsReceiver")
                .redirectErrorStream(true).start();
        // Blocks until the receiver prints its first line.
        String line = new BufferedReader(new InputStreamReader(receiver.getInputStream())).readLine();
        assertTrue(line, line.startsWith("GPS receiver"));
        // Set before Phone.start so the MIDlet's BlueCove finds the receiver's registry.
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", "" + port);
        Phone.start();
    }

    @AfterClass
    public static void stop() {
        receiver.destroy();
    }

    /**
     * Returns the first item text of the message dialog and closes the dialog with OK.
     */
    static String notice() throws Exception {
        String text = ((StringItem) Phone.await(MessageDialog.class).get(0)).getText();
        Phone.command(UiStrings.okLabel);
        return text;
    }

    @Test
    public void a_nmeaSentences() throws Exception {
        GeoPoint rmc = GpsParser.parseSentence("$GPRMC,123519.00,A,4807.0380,N,01131.0000,E,022.4,084.4,230394,,,A*6");
        // Minutes are divided by 60: 4807.0380 N is 48 + 7.038 / 60, about 48.1173.
        assertEquals(48 + 7.038 / 60, rmc.latitude, 1e-9);
        assertEquals(11 + 31.0 / 60, rmc.longitude, 1e-9);
        // Speed in knots is stored as 22.4 × 1.852 / 3600, about 0.01152.
        assertEquals(22.4 * 1.852 / 3600, rmc.speed, 1e-12);
        assertEquals(84.4, rmc.heading, 1e-4);
        GeoPoint gga = GpsParser.parseSentence("$GPGGA,123520.00,3352.1280,S,07358.9000,W,1,08,0.9,545.6,M,46.9,M,,*4");
        // South and west give negative values.
        assertEquals(-(33 + 52.128 / 60), gga.latitude, 1e-9);
        assertEquals(-(73 + 58.9 / 60), gga.longitude, 1e-9);
        // The altitude of 545.6 is stored rounded to 546.
        assertEquals(546, gga.altitude);
        // The GGA sentence carries no speed, yet the point has the RMC speed, so the parser
        // carries speed from one sentence to the next.
        assertEquals(rmc.speed, gga.speed, 0);
        GeoPoint nearZero = GpsParser.parseSentence("$GPRMC,123521,A,0000.6000,S,00001.2000,W,0.0,0.0,230394,,,A*1");
        // The sign is applied even with zero degrees: 0000.6000 S is -(0.6 / 60) = -0.01.
        assertEquals(-0.01, nearZero.latitude, 1e-9);
        assertEquals(-0.02, nearZero.longitude, 1e-9);
        // A void RMC, a GGA with fix quality 0 and a GSV sentence each give no position.
        assertNull("void", GpsParser.parseSentence("$GPRMC,123522,V,4807.038,N,01131.000,E,,,230394,,,N*5"));
        assertNull("no fix", GpsParser.parseSentence("$GPGGA,123523,4807.038,N,01131.000,E,0,00,99.9,545.4,M,46.9,M,,*4"));
        assertNull("other", GpsParser.parseSentence("$GPGSV,3,1,11,03,03,111,00,04,15,270,00,06,01,010,00,13,06,292,00*7"));
    }

    @Test
    public void b_deviceFoundByServiceSearchUntilSignalLost() throws Exception {
        Phone.command(UiStrings.workOfflineLabel);
        // Working offline without a location device gives the not-ready notice, followed by the
        // navigation settings form.
        assertEquals(UiStrings.locationDeviceNotReady[0], notice());
        Phone.await(NavigationSettingsForm.class).modeGroup.setSelectedIndex(1, true);
        Phone.command(UiStrings.okLabel);
        DeviceScanForm scan = Phone.await(DeviceScanForm.class);
        Phone.command(UiStrings.searchLabel);
        // Polls the scan form's private state until it is 2, which this test names devices found.
        Phone.until("devices found", () -> (Integer) Phone.field(scan, "state") == 2);
        Phone.command(UiStrings.selectLabel);
        MapScreen map = Phone.await(MapScreen.class);
        // Choosing the found device sets mode 2 and a btspp URL.
        assertEquals(2, AppContext.settings.mode);
        assertTrue(AppContext.settings.serviceUrl, AppContext.settings.serviceUrl.startsWith("btspp://"));
        Phone.until("GPS ok icon", () -> (Integer) Phone.field(map, "gpsState") == 2);
        GeoPoint p = AppContext.locationManager.getPosition();
        assertTrue(p.toString(), AppContext.distance(p, new GeoPoint(40.7632, -73.9831, 0)) < 2000);

        // Killing the receiver ends the Bluetooth stream; the test then expects the signal-lost
        // notice and GPS state 1.
        receiver.destroy();
        assertEquals(UiStrings.locationSignalLost[0], notice());
        Phone.until("GPS red icon", () -> (Integer) Phone.field(map, "gpsState") == 1);
    }
}
