/*
 * Drives waypoint handling through Phone on one application started offline. It covers adding
 * waypoints at the map cursor, the item menu for target, projection and delete, and the
 * points-of-interest list, then directly checks the store's save and load, the destination
 * computation and the coordinate editor. Tests run in name order and a_ to c_ build on each other:
 * a_ leaves two waypoints, b_ adds one and deletes one, c_ removes the rest. Counts always come
 * from a freshly loaded store via stored, while the screens use the shared AppContext state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Waypoints at the cursor, the item menu, the points-of-interest list and their store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WaypointTest {
    /**
     * Key codes sent with Phone.key to press fire and to move down in the screens below.
     */
    static final int FIRE = -5, DOWN = -2;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.workOffline();
    }

    /**
     * Loads a new PointOfInterestStore instead of reading AppContext.poiStore, so the result is
     * what the store saved.
     */
    static Vector<PlaceItem> stored() throws Exception {
        PointOfInterestStore store = new PointOfInterestStore();
        store.load();
        Vector<PlaceItem> v = new Vector<>();
        for (Enumeration<?> e = store.allItems(); e.hasMoreElements();) v.add((PlaceItem) e.nextElement());
        return v;
    }

    /**
     * Linear search by exact title over a fresh load; returns null when no item has that title.
     */
    static PlaceItem find(String title) throws Exception {
        for (PlaceItem p : stored()) if (p.getTitle().equals(title)) return p;
        return null;
    }

    /** Choose the entry with this label in the item menu. */
    static void choose(String label) throws Exception {
        // Waits for the item list, finds the label's index in items and presses DOWN that many
        // times before Select, so index 2 takes two presses. A label missing from the menu runs
        // past the end and throws ArrayIndexOutOfBoundsException.
        ChoiceCanvas menu = Phone.await(ChoiceCanvas.class);
        Phone.until("menu list", () -> Phone.field(menu, "itemList") != null);
        String[] items = (String[]) Phone.field(menu, "items");
        int i = 0;
        while (!items[i].equals(label)) i++;
        for (int k = 0; k < i; k++) Phone.key(DOWN);
        Phone.command(UiStrings.selectLabel);
    }

    /** Pan away and back: in the free mode the item under the cursor is selected. */
    static PlaceItem selectAtCursor(MapView view) throws Exception {
        Phone.key(-3);
        Phone.key(-4);
        // Polls until the map view reports a selected item, then returns it from a second
        // getSelected call.
        Phone.until("item under the cursor", () -> view.getSelected() != null);
        return view.getSelected();
    }

    static void setText(Object form, String field, String text) throws Exception {
        ((TextField) Phone.field(form, field)).setString(text);
    }

    @Test
    public void a_addWaypointAtCursor() throws Exception {
        Phone.await(MapScreen.class);
        // The first editor is only cancelled, so nothing must reach the store.
        Phone.key(FIRE);
        WaypointEditor editor = Phone.await(WaypointEditor.class);
        Phone.until("editor list", () -> Phone.field(editor, "list") != null);
        Phone.command(UiStrings.cancelLabel);
        Phone.await(MapScreen.class);
        assertEquals("Cancel stores nothing", 0, stored().size());

        // name "Home", latitude S 51 30.xxx, longitude hemisphere toggled to E
        Phone.key(FIRE);
        Phone.await(WaypointEditor.class);
        Phone.key(FIRE);
        TextInputForm name = Phone.await(TextInputForm.class);
        setText(name, "textField", "Home");
        Phone.command(UiStrings.okLabel);
        Phone.await(WaypointEditor.class);
        Phone.key(DOWN);
        // '#' flips the latitude hemisphere to S and 5, 1, 3, 0 set 51 degrees 30 minutes. The
        // later minute digits keep the cursor's value, and up to 0.999 extra minutes is about
        // 0.017 degrees, within the 0.02 tolerance checked below.
        for (int k : new int[] {'#', '5', '1', '3', '0'}) Phone.key(k);
        Phone.key(DOWN);
        Phone.key('*');
        Phone.command(UiStrings.okLabel);
        Phone.await(MapScreen.class);
        GeoPoint p = find("Home").getLocation();
        assertEquals(-51.5, p.latitude, 0.02);
        assertTrue(p.longitude > 73);

        // an empty name is accepted as it is; the waypoint at the cursor is kept too
        Phone.key(FIRE);
        Phone.await(WaypointEditor.class);
        Phone.key(FIRE);
        setText(Phone.await(TextInputForm.class), "textField", "");
        Phone.command(UiStrings.okLabel);
        Phone.await(WaypointEditor.class);
        Phone.command(UiStrings.okLabel);
        Phone.await(MapScreen.class);
        // Home and the unnamed waypoint are the two stored items.
        assertEquals(2, stored().size());
        assertTrue(AppContext.poiStore.itemsOfType(3).hasMoreElements());
    }

    @Test
    public void b_itemMenu() throws Exception {
        MapScreen map = Phone.await(MapScreen.class);
        MapView view = (MapView) Phone.field(map, "mapView");
        PlaceItem item = selectAtCursor(view);

        Phone.key(FIRE);
        // Setting the target from the menu must make this exact object the selected item.
        choose(UiStrings.setTargetStraightLine[0]);
        Phone.await(MapScreen.class);
        assertSame(item, AppContext.selectedItem);

        // projection: a heading of 400 is refused, then 90 degrees and 1000 m east
        selectAtCursor(view);
        Phone.key(FIRE);
        ChoiceCanvas menu = Phone.await(ChoiceCanvas.class);
        // Once a target is set, the menu's first entry is the one that unsets it.
        assertEquals("the target can be unset", UiStrings.noTargetLabel[0], ((String[]) Phone.field(menu, "items"))[0]);
        choose(UiStrings.projectionLabel[0]);
        DestinationForm form = Phone.await(DestinationForm.class);
        setText(form, "nameField", "East");
        setText(form, "bearingField", "400");
        setText(form, "distanceField", "1000");
        // The 400 heading is rejected with a message dialog and the same form comes back, so only
        // the bearing field is set again.
        Phone.command(UiStrings.okLabel);
        Phone.await(MessageDialog.class);
        Phone.command(UiStrings.okLabel);
        Phone.await(DestinationForm.class);
        setText(form, "bearingField", "90");
        Phone.command(UiStrings.okLabel);
        Phone.await(MapScreen.class);
        GeoPoint east = find("East").getLocation();
        // The projected point must lie 1000 m away within 10 m, and heading 90 keeps its latitude
        // within 1e-4 degrees, about 11 m.
        assertEquals(1000, AppContext.distance(item.getLocation(), east), 10);
        assertEquals(item.getLocation().latitude, east.latitude, 1e-4);

        // delete asks first; No keeps it, Yes removes it from the store
        selectAtCursor(view);
        Phone.key(FIRE);
        choose(UiStrings.deletePrefix[0]);
        Phone.await(MessageForm.class);
        Phone.command(UiStrings.noLabel);
        Phone.await(MapScreen.class);
        // Answering No leaves Home, the unnamed waypoint and East stored.
        assertEquals(3, stored().size());
        // The title is noted first because the deleted item is whichever one selectAtCursor finds.
        String title = selectAtCursor(view).getTitle();
        Phone.key(FIRE);
        choose(UiStrings.deletePrefix[0]);
        Phone.await(MessageForm.class);
        Phone.command(UiStrings.yesLabel);
        Phone.await(MapScreen.class);
        assertNull(find(title));
        assertEquals(2, stored().size());
    }

    @Test
    public void c_pointsOfInterestList() throws Exception {
        Phone.await(MapScreen.class);
        Phone.key('3');
        ListScreen list = Phone.await(ListScreen.class);
        Phone.until("list", () -> Phone.field(list, "listView") != null);
        Phone.command(UiStrings.whereIsThisLabel);
        MapScreen map = Phone.await(MapScreen.class);
        MapView view = (MapView) Phone.field(map, "mapView");
        // find loads a separate store, so besides the same object the check accepts any selected
        // item titled Home.
        Phone.until("shown item at the cursor", () -> view.getSelected() == find("Home") || view.getSelected() != null
                && view.getSelected().getTitle().equals("Home"));

        Phone.key('3');
        ListScreen list2 = Phone.await(ListScreen.class);
        Phone.until("list", () -> Phone.field(list2, "listView") != null);
        // After Yes, the list's delete removes Home and leaves one of the waypoints from the
        // earlier tests.
        Phone.command(UiStrings.deletePrefix);
        Phone.await(MessageForm.class);
        Phone.command(UiStrings.yesLabel);
        Phone.await(ListScreen.class);
        assertNull(find("Home"));
        assertEquals(1, stored().size());
        Phone.command(UiStrings.deleteAllLabel);
        Phone.await(MessageForm.class);
        Phone.command(UiStrings.yesLabel);
        Phone.await(ListScreen.class);
        assertEquals(0, stored().size());
        Phone.command(UiStrings.deletePrefix); // nothing left to delete: the list stays
        // With nothing to delete no dialog opens, so half a second later the same list must still
        // be current.
        Thread.sleep(500);
        assertSame(list2, Phone.current());
    }

    @Test
    public void d_storeKeepsEachType() throws Exception {
        GeoPoint p = new GeoPoint(52.5, 13.4, 0);
        // One item of each of five kinds, all at p, so type, title, GPX text and location can be
        // compared after the round trip.
        PlaceItem[] items = {new AddressResult(p, 10, "t", "k", "c", "e", "n"),
                new PlaceResult(p, 10, "Cafe", "Main St 1", "Berlin", "BE", "030", "4", "good"),
                new UserWaypoint(p, 10, "W"), new ReverseAddressResult(p, 10, "R", "d", "c", "e", "n"),
                new DescribedPlace(p, 10, "Wiki", "article")};
        PointOfInterestStore store = new PointOfInterestStore();
        for (PlaceItem i : items) store.addItem(i);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        store.save(new DataOutputStream(bytes));
        PointOfInterestStore back = new PointOfInterestStore();
        // Save and load go through in-memory byte streams, so no record store is touched.
        back.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        Enumeration<?> e = back.allItems();
        // Items are expected back in insertion order, and GeoPoint must compare equal by value.
        for (PlaceItem i : items) {
            PlaceItem r = (PlaceItem) e.nextElement();
            assertEquals(i.getType(), r.getType());
            assertEquals(i.getTitle(), r.getTitle());
            assertEquals(i.toGpx(), r.toGpx());
            assertEquals(p, r.getLocation());
        }
    }

    @Test
    public void e_projectionRule() throws Exception {
        // Reflection reaches the private computeDestination; it is invoked with a null target
        // because it is static.
        Method m = DestinationForm.class.getDeclaredMethod("computeDestination", PlaceItem.class,
                double.class, double.class, String.class);
        m.setAccessible(true);
        // Vincenty's example: Flinders Peak, 306 52 05.37 degrees, 54972.271 m to Buninyong
        PlaceItem flinders = new UserWaypoint(new GeoPoint(-(37 + 57 / 60.0 + 3.7203 / 3600),
                144 + 25 / 60.0 + 29.5244 / 3600, 0), 10, "Flinders Peak");
        // The distance argument is in kilometres: 54972.271 m is passed as 54.972271, and 10 km
        // below as 10.0.
        GeoPoint b = ((PlaceItem) m.invoke(null, flinders, 306 + 52 / 60.0 + 5.37 / 3600, 54.972271, "B"))
                .getLocation();
        assertEquals(-(37 + 39 / 60.0 + 10.1561 / 3600), b.latitude, 1e-4);
        assertEquals(143 + 55 / 60.0 + 35.3839 / 3600, b.longitude, 1e-4);
        // due north on the equator: 10 km are 0.0904 degrees of latitude
        GeoPoint n = ((PlaceItem) m.invoke(null, new UserWaypoint(new GeoPoint(0, 10, 0), 10, "o"), 0.0, 10.0, "N"))
                .getLocation();
        assertEquals(0.09044, n.latitude, 1e-4);
        assertEquals(10, n.longitude, 1e-6);
    }

    @Test
    public void f_coordinateEditorKeys() throws Exception {
        CoordinateEditor lat = new CoordinateEditor(0, 40.5);
        lat.setSelected(true);
        // On the hemisphere position '#' flips N to S, so 40.5 becomes -40.5.
        assertTrue(lat.handleKey('#'));
        assertEquals(-40.5, lat.getValue(), 1e-6);
        // The two digits replace the degrees and keep the 30 minutes, giving -52.5.
        lat.handleKey('5');
        lat.handleKey('2');
        assertEquals(-52.5, lat.getValue(), 1e-6);
        lat.handleKey('*'); // minutes tens digit 3 -> 4
        assertEquals(-52 - 40 / 60.0, lat.getValue(), 1e-6);
        // On the minutes tens digit '*' steps up and '#' steps down, so 4 becomes 2: 52 degrees 20
        // minutes south.
        lat.handleKey('#');
        lat.handleKey('#');
        assertEquals(-52 - 20 / 60.0, lat.getValue(), 1e-6);
        // handleNavigation(5) is accepted and moves the cursor so that the next digit sets the
        // minutes units, turning 20 into 29.
        assertTrue(lat.handleNavigation(5));
        lat.handleKey('9');
        assertEquals(-52 - 29 / 60.0, lat.getValue(), 1e-6);
        for (int i = 0; i < 5; i++) lat.handleNavigation(2);
        lat.handleKey('1'); // back on the hemisphere: S -> N
        assertEquals(52 + 29 / 60.0, lat.getValue(), 1e-6);

        CoordinateEditor lon = new CoordinateEditor(1, -73.75);
        lon.setSelected(true);
        // The first key turns W into E on the hemisphere position, and 1, 2, 3 fill the three
        // degree digits while the 45 minutes stay, so -73.75 becomes 123.75.
        lon.handleKey('0');
        lon.handleKey('1');
        lon.handleKey('2');
        lon.handleKey('3');
        assertEquals(123.75, lon.getValue(), 1e-6);
    }

    @Test
    public void g_coordinateEditorPaintsItsOwnArea() throws Exception {
        Image screen = Image.createImage(120, 80);
        Graphics g = screen.getGraphics();
        // The red fill marks every pixel the editor leaves untouched.
        g.setColor(0xff0000);
        g.fillRect(0, 0, 120, 80);
        CoordinateEditor below = new CoordinateEditor(0, 40.5); // below the name box, as in the editor screen
        below.setPosition(2, 40);
        below.paint(g);
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, 1, 1, 1, 1);
        // A pixel above the editor's top at y 40 must stay red; & 0xffffff drops the alpha byte
        // before comparing.
        assertEquals("above it", 0xff0000, rgb[0] & 0xffffff);
        // The pixel one in from the editor's bottom-right corner must carry
        // AppContext.defaultColor, so the editor fills its own area at the position it was given.
        screen.getRGB(rgb, 0, 1, 2 + below.width - 2, 40 + below.height - 2, 1, 1);
        assertEquals("its own corner", AppContext.defaultColor, rgb[0] & 0xffffff);
    }
}
