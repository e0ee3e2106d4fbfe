/*
 * The start step writes a route due east near Sydney and sets it as the position source before the
 * program starts. Test a works offline with no device, picks the built-in one on the device form,
 * and checks the map follows the moving position. It also checks the info box texts at zoom 15.
 * Test b checks the tile projection round trip at zooms 1 to 20, and that a view keeps its centre
 * through zoom steps and moves by whole pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The built-in (JSR-179) location device chosen at the start, the map following it, and the map projection. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocationTest {

    @BeforeClass
    public static void start() throws Exception {
        // a route due east south of the equator, so heading, speed and coordinates are known
        File route = File.createTempFile("route", ".txt");
        route.deleteOnExit();
        try (FileWriter w = new FileWriter(route)) {
            // The longitude rises at a fixed latitude, so heading is 090; speed 10 m/s is 36 km/h.
            w.write("speed 10\n-33.8688 151.2093 20\n-33.8688 151.4093 220\n");
        }
        // The property must be set before Phone.start for the route to be used.
        System.setProperty("navfunpro.route", route.getPath());
        Phone.start();
    }

    static GeoPoint centre() {
        MapPosition a = AppContext.settings.area;
        int z = AppContext.settings.zoom;
        // The view centre is converted back from the area's tile and pixel at the current zoom.
        return new GeoPoint(CachedPoint.toLatitude(a.tileY, a.getPixelY(), z), CachedPoint.toLongitude(a.tileX, a.getPixelX(), z), 0);
    }

    @Test
    public void a_deviceChosenAtStartMovesTheMap() throws Exception {
        // first start: no device yet, the check says "not ready" and shows the device form
        Phone.command(UiStrings.workOfflineLabel);
        MessageDialog notice = Phone.await(MessageDialog.class);
        assertEquals(UiStrings.locationDeviceNotReady[0], ((StringItem) notice.get(0)).getText());
        Phone.command(UiStrings.okLabel);
        NavigationSettingsForm form = Phone.await(NavigationSettingsForm.class);
        form.modeGroup.setSelectedIndex(0, true);
        Phone.command(UiStrings.okLabel);
        final MapScreen map = Phone.await(MapScreen.class);
        // The first entry of the device form stores mode 1.
        assertEquals(1, AppContext.settings.mode);
        Phone.until("GPS ok icon", () -> (Integer) Phone.field(map, "gpsState") == 2);

        // zoom in to a few metres a pixel, then the centre keeps up with the moving position
        for (int i = 0; i < 5; i++) Phone.key(Canvas.KEY_NUM1);
        Phone.until("zoom 15", () -> AppContext.settings.zoom == 15);
        Phone.until("centred", () -> AppContext.distance(centre(), AppContext.locationManager.getPosition()) < 10);
        final GeoPoint first = centre();
        // The centre must move over 40 m along the route and stay within 10 m of the position,
        // showing it follows rather than staying put.
        Phone.until("centre moved along", () -> AppContext.distance(first, centre()) > 40
                && AppContext.distance(centre(), AppContext.locationManager.getPosition()) < 10);

        PositionInfo info = ((MapView) Phone.field(map, "mapView")).infoBox;
        Phone.until("info box", () -> info.compassImage != null);
        // 10 m/s times 3.6 gives 36, padded to three digits.
        assertEquals("036 km/h", info.speedText);
        assertEquals("090", info.headingText);
        // 0.8688° times 60 is 52.128 minutes, so the text starts S33 52.12.
        assertTrue(info.latitudeText, info.latitudeText.startsWith("S33  52.12"));
        // 0.2093° is 12.56 minutes and grows eastward, so the minutes start with 1.
        assertTrue(info.longitudeText, info.longitudeText.startsWith("E151  1"));
        assertTrue(info.altitudeText, info.altitudeText.matches(".*002\\d"));
        assertNotNull(((Buddy) Phone.field(Phone.field(map, "mapView"), "ownMarker")).position);
    }

    @Test
    public void b_projectionRoundTripAndZoomSteps() throws Exception {
        double[][] places = {{40.763191, -73.98307}, {-33.8688, 151.2093}, {-54.8, -68.3}, {64.1, -21.9}};
        for (double[] p : places) {
            for (int z = 1; z <= 20; z++) {
                CachedPoint c = new CachedPoint(p[0], p[1], z);
                // Equator length times cos(latitude) over 256·2^z; for example, z 1 at the equator
                // gives 40075016/512, about 78272 m a pixel.
                double metresPerPixel = 40075016.0 * Math.cos(Math.toRadians(p[0])) / (256 << z);
                GeoPoint back = new GeoPoint(CachedPoint.toLatitude(c.tileY, c.offsetY, z), CachedPoint.toLongitude(c.tileX, c.offsetX, z), 0);
                // The round trip must land within two pixels of the place.
                assertTrue(z + " " + back, AppContext.distance(back, new GeoPoint(p[0], p[1], 0)) < 2 * metresPerPixel);
                if (z < 20) {
                    CachedPoint in = new CachedPoint(p[0], p[1], z);
                    in.zoomIn();
                    // zoomIn must land within 2 of the point computed directly at z+1.
                    assertTrue(in.distanceTo(new CachedPoint(p[0], p[1], z + 1)) <= 2);
                    in.zoomOut();
                    // zoomOut must undo zoomIn exactly.
                    assertEquals(0, in.distanceTo(c));
                }
            }
        }
        // the view keeps its centre through zoom steps and moves by whole pixels
        MapPosition view = new MapPosition(-33.8688, 151.2093, 10, 240, 320);
        view.setCursor(120, 160);
        // Absolute pixel coordinates are the tile times 256 plus the pixel within it.
        int x = view.tileX * 256 + view.getPixelX(), y = view.tileY * 256 + view.getPixelY();
        view.zoomIn();
        // One zoom step doubles the absolute x of the centre.
        assertEquals(2 * x, view.tileX * 256 + view.getPixelX());
        view.zoomOut();
        assertEquals(x, view.tileX * 256 + view.getPixelX());
        // A move of 300 and -5 must shift the absolute pixels by exactly those amounts.
        view.move(300, -5);
        assertEquals(x + 300, view.tileX * 256 + view.getPixelX());
        assertEquals(y - 5, view.tileY * 256 + view.getPixelY());
    }
}
