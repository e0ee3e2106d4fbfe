/*
 * Holds one address search result as a place item: five text fields plus a GeoPoint. It is read
 * from or written to a data stream in the same field order. It is drawn either as a list row with
 * icon and title, or as a detail panel with the distance from the current position. The projected
 * map point is cached for one zoom; the stream constructor leaves it null until setZoom is called.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AddressResult extends Widget implements PlaceItem { // общее описание меток

    private GeoPoint position;
    private CachedPoint cache;
    private String address, city, state, zip, country;

    /**
     * Reads the fields in the order save writes them, with country before zip; changing one side
     * alone would swap those two values.
     */
    public AddressResult(DataInputStream stream) throws Exception {
        address = stream.readUTF();
        city = stream.readUTF();
        state = stream.readUTF();
        country = stream.readUTF();
        zip = stream.readUTF();
        cache = null;
        position = new GeoPoint(stream);

        height = Math.max(defaultFont.getHeight(), getIcon().getHeight()) + 4;
    }

    /**
     * Maps the arguments in order onto address, city, state, zip and country, and projects the
     * point at once for the given zoom.
     */
    public AddressResult(GeoPoint position, int zoom, String title, String kind, String code, String extra, String note) throws Exception {
        this.position = position;
        this.cache = new CachedPoint(position.latitude, position.longitude, zoom);
        this.address = title;
        this.city = kind;
        this.state = code;
        this.zip = extra;
        this.country = note;
        height = Math.max(defaultFont.getHeight(), getIcon().getHeight()) + 4; // высота строки зависит от картинки
    }

    /**
     * Type 1 marks address results; Buddy reports 0, which BuddyListScreen uses to pick buddies
     * out of the store.
     */
    public final int getType() {
        return 1;
    }

    public final GeoPoint getLocation() {
        return position;
    }

    public final void setZoom(int zoom) throws Exception {
        cache = new CachedPoint(position.latitude, position.longitude, zoom);
    }

    public final void save(DataOutputStream stream) throws Exception {
        stream.writeUTF(address);
        stream.writeUTF(city);
        stream.writeUTF(state);
        stream.writeUTF(country);
        stream.writeUTF(zip);
        position.write(stream);
    }

    public final void showDetails() {
    }

    public final CachedPoint getProjected() {
        return cache;
    }

    /**
     * Empty fields still keep their separators, so the title can contain ", , " runs.
     */
    public final String getTitle() {
        return "" + address + ", " + city + ", " + state + ", " + zip + ", " + country;
    }

    public final String toGpx() {
        return "<wpt lat=\"" + position.latitude + "\" lon=\"" + position.longitude + "\">" +
                " <name>" + GpxWriter.escapeXml(getTitle()) + "</name>" + "</wpt>\n";
    }

    // панель с подробностями о метке и расстоянием до неё
    public final void paint(BaseCanvas screen, Graphics graphics, int i, int j, int w) {
        // The box is four small-font lines tall, and text is clipped to it two pixels short of the
        // right edge, so long lines are cut rather than spilling over.
        graphics.setColor(30107);
        AppContext.drawBox(graphics, i, j, w, smallFont.getHeight() * 4);
        graphics.setClip(i, j, w - 2, smallFont.getHeight() * 4);
        graphics.setFont(smallFont);
        graphics.setColor(16777215);
        graphics.drawString(address, i + 2, j, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(city + "," + state, i + 2, j + smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.drawString(zip + "," + country, i + 2, j + 2 * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        // The fourth line is the distance from the current position, taken as element 0 of
        // distanceAndBearing.
        graphics.drawString(PositionInfo.formatDistance(AppContext.distanceAndBearing(AppContext.locationManager.getPosition(), position)[0]), i + 2,
                j + 3 * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    // строка списка: значок и описание
    public final void paint(Graphics graphics) {
        graphics.drawImage(getIcon(), posX + 2, posY + height / 2, Graphics.VCENTER | Graphics.LEFT);
        // Text starts after a 2-pixel margin, the icon and a 2-pixel gap: with a 16-pixel icon it
        // begins 20 pixels in.
        int textOffset = 2 + getIcon().getWidth() + 2;
        graphics.setColor(0);
        graphics.setFont(defaultFont);
        graphics.drawString(getTitle(), posX + textOffset, posY + (height - smallFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        if (selected == 1) {
            graphics.drawRect(posX + 1, posY + 1, width - 2, height - 2);
        }
    }

    private static Image getIcon() {
        return AppContext.addressIcon;
    }

    public final void paintAt(Graphics graphics, int i, int j, boolean flag) {
        graphics.drawImage(getIcon(), i, j, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final boolean isVisible() {
        return true;
    }

    /**
     * getFlags returns this array itself; unlike Buddy's array, its last entry is true.
     */
    public boolean[] enabledActions = {
        true, false, false, true, true
    }; // то, что может делать с этим объектом

    public final boolean[] getFlags() {
        return enabledActions;
    }


    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            defaultFont = Font.getDefaultFont();

}
