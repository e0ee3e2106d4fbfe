/*
 * Holds one search hit: its texts, its position, and a map projection for a zoom level. It is
 * written to and read back from a data stream, drawn as a list row, as an info box and as a map
 * icon, and exported as a GPX waypoint. A hit read from a stream has no projection until setZoom
 * is called.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A business found by the local search. */
public final class PlaceResult extends Widget implements PlaceItem {

    private GeoPoint position;
    private CachedPoint marker;
    private String title, address, city, state, phone, rating, review;
    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Font defaultFont = Font.getDefaultFont();
    public boolean[] flags = new boolean[] {true, true, false, true, true};

    /**
     * Reads the fields in exactly the order save writes them: seven UTF strings, then the
     * position.
     */
    public PlaceResult(DataInputStream dis) throws Exception {
        title = dis.readUTF();
        address = dis.readUTF();
        city = dis.readUTF();
        state = dis.readUTF();
        phone = dis.readUTF();
        rating = dis.readUTF();
        review = dis.readUTF();
        marker = null;
        position = new GeoPoint(dis);
        // Row height is the taller of the default font and the icon, plus 4 pixels; for example,
        // 16 and 20 give 24.
        height = Math.max(defaultFont.getHeight(), getIcon().getHeight()) + 4;
    }

    public PlaceResult(GeoPoint p, int zoom, String title, String address, String city, String state,
            String phone, String rating, String review) throws Exception {
        this.position = p;
        this.marker = new CachedPoint(p.latitude, p.longitude, zoom);
        this.title = title;
        this.address = address;
        this.city = city;
        this.state = state;
        this.phone = phone;
        this.rating = rating;
        this.review = review;
        height = Math.max(defaultFont.getHeight(), getIcon().getHeight()) + 4;
    }

    /**
     * Must keep the same order as the stream constructor, or stored results come back with their
     * texts in the wrong fields.
     */
    public final void save(DataOutputStream dos) throws Exception {
        dos.writeUTF(title);
        dos.writeUTF(address);
        dos.writeUTF(city);
        dos.writeUTF(state);
        dos.writeUTF(phone);
        dos.writeUTF(rating);
        dos.writeUTF(review);
        position.write(dos);
    }

    public final int getType() {
        return 2;
    }

    public final String getTitle() {
        return title;
    }

    public final GeoPoint getLocation() {
        return position;
    }

    public final void setZoom(int zoom) throws Exception {
        marker = new CachedPoint(position.latitude, position.longitude, zoom);
    }

    public final CachedPoint getProjected() {
        return marker;
    }

    /** Show the details, offering the phone number for a call. */
    public final void showDetails() {
        // An empty phone string passes null, so no number is offered.
        new MessageDialog(title + "\n" + address + "\n" + city + " " + state + "\n" + phone
                + "\n" + rating + "\n" + review, -1, phone.equals("") ? null : phone);
    }

    /**
     * Draws a box three small-font lines high holding the title, address with city, and the
     * distance from the current position. Asking the location manager for that position also
     * refreshes its fixed flag, speed and heading.
     */
    public final void paint(BaseCanvas p, Graphics g, int x, int y, int w) {
        g.setColor(0x759b);
        AppContext.drawBox(g, x, y, w, smallFont.getHeight() * 3);
        g.setClip(x, y, w - 2, smallFont.getHeight() * 3);
        g.setFont(smallFont);
        g.setColor(0xffffff);
        g.drawString(title, x + 2, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(address + ", " + city, x + 2, y + smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawString(PositionInfo.formatDistanceLabel(AppContext.distanceAndBearing(AppContext.locationManager.getPosition(), position)[0]),
                x + 2, y + 2 * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    public final void paint(Graphics g) {
        // The icon sits 2 pixels from the left edge, centred on the row height. The title starts
        // after the icon width plus a further 2-pixel gap.
        g.drawImage(getIcon(), posX + 2, posY + height / 2, Graphics.VCENTER | Graphics.LEFT);
        g.setColor(0);
        g.setFont(defaultFont);
        g.drawString(title, posX + 4 + getIcon().getWidth(), posY + (height - smallFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        // Selected rows get an outline inset by 1 pixel.
        if (selected == 1) {
            g.drawRect(posX + 1, posY + 1, width - 2, height - 2);
        }
    }

    private static Image getIcon() {
        return AppContext.businessIcon;
    }

    public final boolean isVisible() {
        return true;
    }

    public final boolean[] getFlags() {
        return flags;
    }

    public final void paintAt(Graphics g, int x, int y, boolean stableColors) {
        g.drawImage(getIcon(), x, y, Graphics.VCENTER | Graphics.HCENTER);
    }

    // GPX waypoint element for this point
    public final String toGpx() {
        // Latitude and longitude are written in Java's default double format; only the title is
        // escaped.
        return "<wpt lat=\"" + position.latitude + "\" lon=\"" + position.longitude + "\"> <name>" + GpxWriter.escapeXml(title) + "</name></wpt>\n";
    }
}
