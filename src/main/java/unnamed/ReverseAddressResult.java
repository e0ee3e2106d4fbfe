/*
 * Keeps a looked-up address as a place item: name, city, postcode and two further texts, its
 * coordinates, and a projection that setZoom rebuilds for the current zoom. Reading from a stream
 * and save share one field order. Drawing covers a list row, a two-line info box with the distance
 * from the current position, and a centred map icon.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A named point with its map position; can be stored, drawn in lists and exported as a GPX waypoint
public final class ReverseAddressResult extends Widget implements PlaceItem {
    public String name;
    private String city;
    private String category;
    private String postcode;
    private String extra;
    private CachedPoint position;
    private GeoPoint coords;

    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Font defaultFont = Font.getDefaultFont();

    /**
     * Returned as is by getFlags; it differs from PlaceResult's array only in the second entry.
     */
    public boolean[] flags = new boolean[]{true, false, false, true, true};

    public final String getTitle() {
        return name;
    }

    public final int getType() {
        return 4;
    }

    /**
     * Reads name, city, category, postcode and extra, then the coordinates, matching save. The
     * projection stays null until setZoom.
     */
    public ReverseAddressResult(DataInputStream stream) throws Exception {
        name = stream.readUTF();
        city = stream.readUTF();
        category = stream.readUTF();
        postcode = stream.readUTF();
        extra = stream.readUTF();
        position = null;
        coords = new GeoPoint(stream);
        height = Math.max(defaultFont.getHeight(), getIcon().getHeight()) + 4;
    }

    public final void save(DataOutputStream stream) throws Exception {
        stream.writeUTF(name);
        stream.writeUTF(city);
        stream.writeUTF(category);
        stream.writeUTF(postcode);
        stream.writeUTF(extra);
        coords.write(stream);
    }

    /**
     * description is stored in city and notes in postcode. ReverseGeocoder passes the postcode as
     * notes and empty strings for category and extra.
     */
    public ReverseAddressResult(GeoPoint point, int zoom, String name, String description, String category, String extra, String notes) throws Exception {
        coords = point;
        position = new CachedPoint(point.latitude, point.longitude, zoom);
        this.name = name;
        this.city = description;
        this.category = category;
        this.extra = extra;
        this.postcode = notes;
        height = Math.max(defaultFont.getHeight(), getIcon().getHeight()) + 4;
    }

    public final GeoPoint getLocation() {
        return coords;
    }

    /**
     * Must run after loading from a stream before getProjected is used, since getProjected returns
     * null until then.
     */
    public final void setZoom(int zoom) throws Exception {
        position = new CachedPoint(coords.latitude, coords.longitude, zoom);
    }

    public final CachedPoint getProjected() {
        return position;
    }

    private static Image getIcon() {
        return AppContext.inverseAddressIcon;
    }

    public final boolean isVisible() {
        return true;
    }

    public final boolean[] getFlags() {
        return flags;
    }

    public final void paintAt(Graphics graphics, int x, int y, boolean highlighted) {
        graphics.drawImage(getIcon(), x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Gives the same one-line waypoint as PlaceResult.toGpx, built with a StringBuffer; only the
     * name is escaped.
     */
    public final String toGpx() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<wpt lat=\"");
        buffer.append(coords.latitude);
        buffer.append("\" lon=\"");
        buffer.append(coords.longitude);
        buffer.append("\">");
        buffer.append(" <name>");
        buffer.append(GpxWriter.escapeXml(name));
        buffer.append("</name>");
        buffer.append("</wpt>\n");
        return buffer.toString();
    }

    public final void showDetails() {
    }

    /**
     * The box is two small-font lines high: the name, then the distance from the current position.
     * Fetching that position also refreshes the location manager's fix, speed and heading.
     */
    public final void paint(BaseCanvas context, Graphics graphics, int x, int y, int itemWidth) {
        graphics.setColor(30107);
        AppContext.drawBox(graphics, x, y, itemWidth, smallFont.getHeight() * 2);
        graphics.setClip(x, y, itemWidth - 2, smallFont.getHeight() * 2);
        graphics.setFont(smallFont);
        graphics.setColor(16777215);
        graphics.drawString(name, x + 2, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(PositionInfo.formatDistance(AppContext.distanceAndBearing(AppContext.locationManager.getPosition(), coords)[0]), x + 2, y + smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    public final void paint(Graphics graphics) {
        graphics.drawImage(getIcon(), posX + 2, posY + height / 2, Graphics.VCENTER | Graphics.LEFT);
        // Text starts after a 2-pixel margin, the icon width and a 2-pixel gap; for example, a
        // 16-pixel icon gives 20.
        int textOffset = 2 + getIcon().getWidth() + 2;
        graphics.setColor(0);
        graphics.setFont(defaultFont);
        graphics.drawString(name, posX + textOffset, posY + (height - smallFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        if (selected == 1) {
            graphics.drawRect(posX + 1, posY + 1, width - 2, height - 2);
        }
    }
}
