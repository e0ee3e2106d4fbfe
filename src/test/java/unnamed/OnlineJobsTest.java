/*
 * Drives the running app against the local web server that Phone.startWeb installs as the HTTP
 * proxy, checking map tiles, the Find menu searches, recent queries, directions and error answers.
 * The static port and map screen are shared, and JUnit runs the tests in name order, so later
 * tests rely on earlier ones. Test e expects the queries typed in b and c, and d replaces map with
 * a newer map screen. Helpers wait on screens or conditions, choose commands by label, and read
 * private fields, because every step runs asynchronously on the app's own threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

import com.sun.net.httpserver.HttpServer;

/** Online jobs against the web stand-in: tiles, the Find menu, recent queries, directions. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineJobsTest {
    /**
     * Port of the local web server, used in test a to fetch the same tile directly through it as
     * the proxy.
     */
    static int port;
    /**
     * The map screen in use; test d reassigns it because selecting an item from the list opens a
     * new MapScreen instance.
     */
    static MapScreen map;

    /**
     * The proxy must be set before the MIDlet starts so its connections go to the local server,
     * and mode is set before Connect so that choice takes effect; the final wait is needed because
     * key presses are handled on the canvas thread.
     */
    @BeforeClass
    public static void connect() throws Exception {
        port = Phone.startWeb();
        Phone.start();
        AppContext.settings.mode = 1; // built-in location device, no buddy login (empty password)
        Phone.command(UiStrings.connectLabel);
        map = Phone.await(MapScreen.class);
        for (int i = 0; i < 5; i++) Phone.key('1'); // zoom in to street level
        Phone.until("zoom 15", () -> AppContext.settings.zoom == 15);
    }

    /**
     * Waits for the map first so the Find command is looked up on the map screen rather than on a
     * screen that is still closing.
     */
    static void find(String[] label) throws Exception {
        Phone.await(MapScreen.class);
        Phone.command(UiStrings.findLabel);
        Phone.await(FindMenuForm.class);
        Phone.command(label);
    }

    /**
     * Without the pause the form's own clearing could overwrite the text set here.
     */
    static void type(Object form, String field, String text) throws Exception {
        Thread.sleep(300); // the form clears its field once shown
        ((TextField) Phone.field(form, field)).setString(text);
    }

    /** The text of the notice shown now, which is closed. */
    static String notice() throws Exception {
        // Waits until the dialog is no longer current before returning, so the caller's next
        // command is not run against the closing dialog; the text is read from the kept dialog
        // object afterwards.
        MessageDialog dialog = Phone.await(MessageDialog.class);
        Phone.command(UiStrings.okLabel);
        Phone.until("notice closed", () -> Phone.current() != dialog);
        return ((StringItem) dialog.get(0)).getText();
    }

    /**
     * Builds a fresh list of titles on each call, so the polling lambdas see the store as it is at
     * that moment.
     */
    static Vector items(int type) {
        Vector v = new Vector();
        for (Enumeration e = AppContext.poiStore.itemsOfType(type); e.hasMoreElements();) {
            v.addElement(((PlaceItem) e.nextElement()).getTitle());
        }
        return v;
    }

    /**
     * Converts the area's tile and in-tile pixel at the current zoom into latitude and longitude,
     * returned as {lat, lon}.
     */
    static double[] centre() {
        MapPosition a = AppContext.settings.area;
        int z = AppContext.settings.zoom;
        return new double[] {CachedPoint.toLatitude(a.tileY, a.getPixelY(), z), CachedPoint.toLongitude(a.tileX, a.getPixelX(), z)};
    }

    /** Moves the cursor of a canvas list to the entry and selects it. */
    static void pick(InputCanvas screen, String list, int index, String[] command) throws Exception {
        // The loop only moves the cursor down, so the cursor must start at or above the wanted
        // index.
        Phone.until("list", () -> Phone.field(screen, list) != null);
        while (((ScrollList) Phone.field(screen, list)).cursor < index) Phone.key(screen.getKeyCode(Canvas.DOWN));
        Phone.command(command);
    }

    /** Moves the map so that its centre is at the point. */
    static void recenter(double lat, double lon) throws Exception {
        ((MapView) Phone.field(map, "mapView")).recenter(lat, lon);
    }

    /** The item menu of the item under the cursor on the map; chooses the entry. */
    static void itemMenu(String title, String[] entry) throws Exception {
        // An item under the map cursor shows up as a command labelled with its title, so the wait
        // ends once the item is selected.
        Phone.until(title + " selected", () -> Phone.find(map, title) != null);
        Phone.command(new String[] {title});
        ChoiceCanvas menu = Phone.await(ChoiceCanvas.class);
        // The entry's row is its position in the menu's items array, found by its label.
        pick(menu, "itemList", java.util.Arrays.asList((String[]) Phone.field(menu, "items")).indexOf(entry[0]), UiStrings.selectLabel);
    }

    @Test
    public void a_tilesOfEachTypeFromTheServer() throws Exception {
        // Reads the tile under the map centre at the zoom of 15 reached in connect.
        MapPosition a = AppContext.settings.area;
        int x = a.tileX, y = a.tileY, z = AppContext.settings.zoom;
        String key = "t";
        // Interleaves the x and y bits from the highest level down, each pair choosing a letter by
        // yBit*2+xBit; for x=5, y=3, z=3 the indices 1, 2, 3 give "trts".
        for (int i = z - 1; i >= 0; i--) key += "qrts".charAt(((y >> i) & 1) * 2 + ((x >> i) & 1));
        // One URL per map type 0 to 2; the zoom parameter counts the other way, so z=15 is sent as
        // 2.
        String[] urls = {"mt0.google.com/mt?n=404&v=w2.99&hl=en&x=" + x + "&y=" + y + "&zoom=" + (17 - z),
            "khm0.google.com/kh?n=404&v=32&hl=en&t=" + key,
            "mt0.google.com/mt?n=404&v=w2p.87&hl=en&x=" + x + "&y=" + y + "&zoom=" + (17 - z)};
        for (int type = 0; type < 3; type++) {
            AppContext.settings.mapType = type;
            final int t = type;
            // The tile cache loads asynchronously, so the test waits until the image for this type
            // is present.
            Phone.until("tile of type " + t, () -> AppContext.tileCache.getImage(x, y, z, t) != null);
            Image tile = AppContext.tileCache.getImage(x, y, z, type);
            // Fetches the same URL through the proxy to get the image the app should have decoded.
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + urls[type])
                    .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            BufferedImage want = ImageIO.read(c.getInputStream());
            int[] got = new int[256];
            // Compares every 15th row in full, masking off alpha, so only the colour channels must
            // match.
            for (int row = 0; row < 256; row += 15) {
                tile.getRGB(got, 0, 256, 0, row, 256, 1);
                for (int col = 0; col < 256; col++) {
                    assertEquals(urls[type], want.getRGB(col, row) & 0xffffff, got[col] & 0xffffff);
                }
            }
        }
        // Type 3 is built without the server, so it must be available at once.
        AppContext.settings.mapType = 3; // raster icons, no server
        assertNotNull(AppContext.tileCache.getImage(x, y, z, 3));
        AppContext.settings.mapType = 0;
        // beyond the edge of the world the server has no tile: the "not available" placeholder
        Phone.until("failed tile", () -> AppContext.tileCache.getImage(-1, y, z, 1) != null);
        // A tile the server cannot supply is the shared error image of Tile, compared by identity.
        assertSame(Phone.field(new Tile(), "errorImage"), AppContext.tileCache.getImage(-1, y, z, 1));
    }

    @Test
    public void b_findAddressAndTheAddressOfTheCentre() throws Exception {
        find(UiStrings.findAddressLabel);
        AddressForm form = Phone.await(AddressForm.class);
        type(form, "addressField", "Atlantis");
        Phone.command(UiStrings.okLabel);
        // An address with no match produces the unavailable notice, and the form stays open for
        // the next attempt.
        assertEquals(UiStrings.infoUnavailable[0], notice());
        type(form, "addressField", "Carnegie Hall, New York");
        Phone.command(UiStrings.okLabel);
        Phone.await(MapScreen.class);
        assertTrue(items(1).contains("881 7th Ave, New York, NY, 10019, US"));
        // Longitude is negative, so adding 73.979924 gives its distance; the sum of both distances
        // must fall under 0.002 degrees.
        Phone.until("centred", () -> Math.abs(centre()[0] - 40.765126) + Math.abs(centre()[1] + 73.979924) < 0.002);

        find(UiStrings.findReverseAddressLabel);
        Phone.until("reverse address", () -> items(4).contains("881 7th Ave"));
        // Moves the centre to a point with no nearby address, so the reverse lookup must report
        // the unavailable notice.
        recenter(40.0, -50.0); // far from every place: no address there
        find(UiStrings.findReverseAddressLabel);
        assertEquals(UiStrings.infoUnavailable[0], notice());
    }

    @Test
    public void c_findBusinessesNearby() throws Exception {
        // Recentres on the hall because test b's reverse lookup and moves left the centre
        // elsewhere.
        recenter(40.765126, -73.979924);
        // Each row holds the query, the radius in kilometres, and an expected title, or null when
        // no result is expected.
        String[][] queries = {{"pizza", "2", "Midtown Slice"}, {"fuel", "1", "Hudson Fuel"}, {"sushi", "5", null}};
        for (String[] q : queries) {
            find(UiStrings.findBusinessLabel);
            SearchForm form = Phone.await(SearchForm.class);
            type(form, "queryField", q[0]);
            ((TextField) Phone.field(form, "radiusField")).setString(q[1]);
            Phone.command(UiStrings.okLabel);
            // An empty result raises two notices in turn, and the form is left open, so it must be
            // cancelled to return to the map.
            if (q[2] == null) {
                assertEquals(UiStrings.infoUnavailable[0], notice()); // by the search
                assertEquals(UiStrings.infoUnavailable[0], notice()); // and again by the form
                Phone.await(SearchForm.class);
                Phone.command(UiStrings.cancelLabel);
            }
            Phone.await(MapScreen.class);
        }
        // local search within 2 km; "fuel" only found beyond 1 km by the mobile search
        assertEquals(3, items(2).size());
        assertTrue(items(2).contains("Joe's Pizza") && items(2).contains("Hudson Fuel"));
        // The new centre puts the fuel station under the cursor so its item menu can be opened.
        recenter(40.766, -73.9933);
        itemMenu("Hudson Fuel", UiStrings.detailsPrefix);
        Vector requests = new Vector();
        // Captures the messages the app logs, so the platform request made by the dial command can
        // be seen.
        Message.addListener((level, title, text, error) -> requests.addElement(text));
        Phone.await(MessageDialog.class);
        Phone.command(UiStrings.dialLabel); // the number offered for a call
        Phone.until("call requested", () -> requests.toString().contains("URL: tel:"));
        assertTrue(requests.toString(), requests.toString().contains("URL: tel:2125550108"));
        String details = notice();
        assertTrue(details, details.startsWith("Hudson Fuel\n718 11th Ave\nNew York, NY") && details.contains("2125550108"));
    }

    @Test
    public void d_wikipediaAndWeatherNearby() throws Exception {
        // Centres on the museum so it is the first of the five nearby articles.
        recenter(40.761433, -73.977622);
        find(UiStrings.nearbyWikipediaLabel);
        Phone.until("articles", () -> items(5).size() == 5);
        assertEquals("Museum of Modern Art", items(5).elementAt(0));
        find(UiStrings.nearbyWeatherLabel);
        Phone.until("weather", () -> items(6).contains("New York City, Central Park"));
        // The weather result moves the map to the station's position.
        Phone.until("centred on the station", () -> Math.abs(centre()[0] - 40.783333) < 0.002);
        itemMenu("New York City, Central Park", UiStrings.detailsPrefix);
        String details = notice();
        assertTrue(details, details.contains("few clouds") && details.contains("8.9"));
        // the points of interest list (key 3) shows the results; one is shown on the map from it
        MapScreen old = map;
        // Key 3 is only handled by the map canvas, so the test waits until the map is current
        // again after the notice.
        Phone.until("map", () -> Phone.current() == old);
        Phone.key('3');
        ListScreen list = Phone.await(ListScreen.class);
        Vector titles = new Vector();
        // The test takes each title's index in this enumeration as its row in the list screen.
        for (Enumeration e = AppContext.poiStore.itemsExcludingTypes(0, 10); e.hasMoreElements();) {
            titles.addElement(((PlaceItem) e.nextElement()).getTitle());
        }
        pick(list, "listView", titles.indexOf("Museum of Modern Art"), UiStrings.whereIsThisLabel);
        // A different MapScreen instance marks the map opened from the list.
        Phone.until("map again", () -> Phone.current() instanceof MapScreen && Phone.current() != old);
        map = (MapScreen) Phone.current();
        Phone.until("item shown", () -> Math.abs(centre()[0] - 40.761433) < 0.002);
        itemMenu("Museum of Modern Art", UiStrings.detailsPrefix);
        assertTrue(notice().startsWith("Museum of Modern Art\n\nArt museum"));
    }

    @Test
    public void e_recentQueriesOfferedAgainAfterARestart() throws Exception {
        // Depends on the business queries typed in test c and the address from test b.
        find(UiStrings.findBusinessLabel);
        SearchForm form = Phone.await(SearchForm.class);
        Phone.command(UiStrings.selectRecentBusiness);
        RecentSearchesScreen recent = Phone.await(RecentSearchesScreen.class);
        // The business list of recent queries is the one with key 4.
        RecentSearches business = AppContext.recentLists.find(4);
        int fuel = 0;
        while (!business.get(fuel).equals("fuel")) fuel++;
        pick(recent, "list", fuel, UiStrings.selectLabel);
        Phone.until("query filled in", () -> ((TextField) Phone.field(form, "queryField")).getString().equals("fuel"));
        Phone.command(UiStrings.cancelLabel);
        // as at the next start: the lists are read back from the record stores
        RecentList restarted = new RecentList();
        restarted.loadAll();
        Vector kept = new Vector();
        for (int i = 0; i < restarted.find(4).size(); i++) kept.addElement(restarted.find(4).get(i));
        assertTrue(kept.toString(), kept.contains("pizza") && kept.contains("fuel") && kept.contains("Pizza"));
        // Get(0) is the newest address, since Carnegie Hall was entered after Atlantis in test b.
        assertEquals("Carnegie Hall, New York", restarted.find(3).get(0));
    }

    @Test
    public void f_directionsToTheSelectedItem() throws Exception {
        Phone.await(MapScreen.class);
        find(UiStrings.findAddressLabel);
        type(Phone.await(AddressForm.class), "addressField", "Times Square");
        Phone.command(UiStrings.okLabel);
        Phone.await(MapScreen.class);
        // Directions start from the device position, so the test waits until one is known.
        Phone.until("position", () -> AppContext.locationManager.getPosition() != null);
        itemMenu("1560 Broadway, New York, NY, 10036, US", UiStrings.setTargetGoogleDirections);
        Phone.until("directions", () -> AppContext.directionsWidget != null);
        TextBox lines = (TextBox) Phone.field(AppContext.directionsWidget, "lines");
        assertTrue(lines.lineCount() >= 3);
        // A tap near the top centre, at y = 10, hits the directions widget.
        map.pointerPressed(map.getWidth() / 2, 10); // touching the directions shows the summary
        map.pointerReleased(map.getWidth() / 2, 10);
        String summary = notice();
        assertTrue(summary, summary.contains("Your destination is at 1560 Broadway") && summary.contains("Arrive at"));
        // the position moves on: the stand-in is asked again from there, and the steps follow
        String steps = Phone.field(Phone.field(AppContext.directionsWidget, "lines"), "rows").toString();
        Phone.until("steps from the new position",
                () -> !steps.equals(Phone.field(Phone.field(AppContext.directionsWidget, "lines"), "rows").toString()));
        String moved = Phone.field(Phone.field(AppContext.directionsWidget, "lines"), "rows").toString();
        // The rows print as a list, so "[Head " means the first row is a direction step.
        assertTrue(moved, moved.startsWith("[Head ")); // directions again, not the error text
    }

    @Test
    public void g_errorAnswersRaiseTheirText() throws Exception {
        try {
            // The server answers this login with an error, whose text becomes the exception
            // message.
            new HttpFetcher().fetchWithRetry(null, "/fastmaps_server/fastmaps_server?cmd=login&email=nobody@example.com",
                    false, AppContext.fastmapsServers);
            fail("no error");
        } catch (Exception e) {
            assertEquals("error 7", e.getMessage());
        }
        // a server that sends the client elsewhere: raised at once, not taken for an unreachable server
        HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        moved.createContext("/", x -> {
            byte[] b = "redirect frc2.mapservice.example".getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        moved.start();
        try {
            new HttpFetcher().fetchWithRetry(null, "/fastmaps_server/fastmaps_server?cmd=login", false,
                    new String[] {"127.0.0.1:" + moved.getAddress().getPort()});
            fail("no redirect");
        } catch (Exception e) {
            assertEquals("redirect frc2.mapservice.example", e.getMessage());
        } finally {
            // Stopped in finally, so the server does not outlive a failed assertion.
            moved.stop(0);
        }
    }
}
