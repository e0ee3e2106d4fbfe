/*
 * Represents one tracked user both as a row in the buddy list and as a marker on the map.
 * BuddyTracker creates buddies, sets their position and heading from server data, and calls update
 * with each report's age. The icon index then drops from 1 to 0 once that age, plus the time since
 * the last report, reaches the timeout plus 30 seconds. The projected point is rebuilt for each
 * new position or zoom; for a buddy made without a position it stays null until one arrives.
 */
package unnamed;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Implements a PlaceItem and an Widget to represent an online user. */
public final class Buddy extends Widget
        implements PlaceItem {
    public String name = null;
    public String key;
    public GeoPoint position = null;
    public CachedPoint marker = null;
    /**
     * Angle in radians, counterclockwise from east as paintAt uses it. BuddyTracker sets it as 90
     * degrees minus the compass heading; it holds -1000 until a heading is received.
     */
    public double heading = -1000;
    /**
     * Seconds since the buddy's last report, as sent by the server and then grown locally by
     * accumulateAge.
     */
    private int age = 100;
    private int timeout = 10;
    private long lastUpdate = System.currentTimeMillis();
    private static final Font smallFont = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Font labelFont = Font.getDefaultFont();
    private static final int iconRowHeight = Math.max(
            smallFont.getHeight(),
            AppContext.onlineIcons[0].getHeight()) + 4;
    /**
     * List row height: the taller of the default font and the first online icon, plus 4 pixels.
     */
    public static final int rowHeight = Math.max(
            labelFont.getHeight(),
            AppContext.onlineIcons[0].getHeight()) + 4;

    public Buddy(String key_, String name_, GeoPoint position_,
            int zoom) throws Exception {
        super();
        this.name = name_;
        height = rowHeight;
        key = key_;
        position = position_;
        if (position != null) {
            marker = new CachedPoint(position.latitude,
                    position_.longitude,
                    zoom);
        } else {
            marker = new CachedPoint(0, 0, zoom);
        }
    }

    public Buddy(String id, String name_)
            throws Exception {
        super();
        this.name = name_;
        height = rowHeight;
        key = id;
        position = null;
    }

    public CachedPoint getProjected() {
        return marker;
    }

    public void setPosition(GeoPoint position_,
            int zoom) throws Exception {
        position = position_;
        if (position != null) {
            marker = new CachedPoint(position.latitude,
                    position.longitude, zoom);
        }
    }

    /**
     * Synchronized with iconIndex, so age, timeout and lastUpdate are replaced together while
     * painting may be ageing them.
     */
    synchronized public void update(int age_, int timeout_) {
        System.out.println(name + ": age=" + age_ + " timeout=" +
                timeout_);
        age = age_;
        timeout = timeout_;
        lastUpdate = System.currentTimeMillis();
    }

    private void accumulateAge() {
        long now = System.currentTimeMillis();
        long delta = now - lastUpdate;
        // Only whole seconds are added to age, and lastUpdate moves by the same whole seconds.
        // Going from 1000 to 3500 ms adds 2 and leaves lastUpdate at 3000, so 500 ms carry over.
        age += (int) (delta / 1000L);
        lastUpdate += delta / 1000L * 1000L; // the part of a second not counted yet stays
    }

    synchronized private int iconIndex() {
        accumulateAge();
        int activeThresh = 30;
        // With timeout 10 the index is 1 while age is below 40 seconds, then 0.
        if (age < timeout + activeThresh) {
            return 1;
        }
        return 0;
    }

    public Image getIcon() {
        // The user's own entry, matched by key against the stored own key, uses the pencil icon
        // chosen by cursorStyle instead.
        if (key.equals(AppContext.settings.ownKey)) {
            return AppContext.pencilIcons[AppContext.settings.cursorStyle];
        }
        return AppContext.onlineIcons[iconIndex()];
    }

    public void paint(Graphics g) {
        int fx = 0;
        fx += 2;
        g.drawImage(AppContext.onlineIcons[iconIndex()],
                posX + fx, posY + height / 2,
                Graphics.VCENTER | Graphics.LEFT);
        fx += AppContext.onlineIcons[iconIndex()].getWidth();
        fx += 2;
        g.setColor(AppContext.textColor);
        g.setFont(labelFont);
        g.drawString(name,
                posX + fx,
                posY + (height - smallFont.getHeight()) / 2,
                Graphics.TOP | Graphics.LEFT);
        g.setColor(AppContext.textColor);
        if (selected == 1) {
            g.drawRect(posX + 1, posY + 1,
                    width - 2, height - 2);
        }
    }

    public int getType() {
        return 0;
    }

    public void paint(BaseCanvas canvas, Graphics g,
            int x, int y, int width_) {
        g.setColor(30107);
        // The name and the time since the position's timestamp fill two small-font lines, so
        // position must not be null here.
        AppContext.drawBox(g, x, y, width_,
                2 * (smallFont.getHeight()));
        g.setClip(x, y, width_ - 2, smallFont.getHeight() * 3);
        g.setFont(smallFont);
        g.setColor(0xFFFFFF);
        g.drawString(name, x + 2, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(AppContext.formatElapsed(position.timestamp),
                x + 2, y + smallFont.getHeight(),
                Graphics.TOP | Graphics.LEFT);
    }

    public void showDetails() {
    }

    public void save(DataOutputStream stream) throws Exception {
        Assert.check(false, "Internal error 200710141334");
    }

    public String getTitle() {
        return name;
    }

    public String toGpx() {
        return "";
    }

    public GeoPoint getLocation() {
        return position;
    }

    public void setZoom(int zoom) throws Exception {
        if (position != null) {
            marker = new CachedPoint(position.latitude,
                    position.longitude, zoom);
        }
    }

    public boolean isVisible() {
        if (position != null) {
            return true;
        }
        return false;
    }

    /**
     * getFlags returns this array itself, so a change through either reference affects this buddy.
     */
    public boolean[] flags = {true, false, false, true, false};

    public boolean[] getFlags() {
        return flags;
    }

    public void paintAt(Graphics g, int cx, int cy,
            boolean disregardHeading) {
        if (AppContext.settings.showDirection == 1) {
            double dir = heading;
            if (!disregardHeading) {
                // Unless told to ignore it, the map's rotation is subtracted so the arrow turns
                // with the map.
                dir -= AppContext.locationManager.rotation;
            }
            double radius = 16;
            // Math.floor(0.5 + v) rounds to the nearest pixel. y is negated because screen y grows
            // downward, so angle 0 points right and π/2 points up.
            int offsetX = (int) Math.floor(0.5 +
                    radius * Math.cos(dir));
            int offsetY = -(int) Math.floor(0.5 +
                    radius * Math.sin(dir));

            // Two 13-pixel barbs, 0.1π (18 degrees) either side of the 16-pixel shaft, form the
            // arrowhead and are drawn from the shaft tip.
            double dir2 = dir - 0.1 * Math.PI;
            int offsetX1 = (int) Math.floor(0.5 +
                    13 * Math.cos(dir2));
            int offsetY1 = -(int) Math.floor(0.5 +
                    13 * Math.sin(dir2));

            dir2 = dir + 0.1 * Math.PI;
            int offsetX2 = (int) Math.floor(0.5 +
                    13 * Math.cos(dir2));
            int offsetY2 = -(int) Math.floor(0.5 +
                    13 * Math.sin(dir2));
            g.setColor(0x000000);
            AppContext.drawThickLine(g, cx, cy, cx +
                    offsetX, cy + offsetY, 2);
            AppContext.drawThickLine(g, cx +
                    offsetX, cy + offsetY, cx + offsetX1,
                    cy + offsetY1, 2);
            AppContext.drawThickLine(g, cx +
                    offsetX, cy + offsetY, cx + offsetX2,
                    cy + offsetY2, 2);
        }
        g.drawImage(getIcon(), cx, cy, Graphics.HCENTER | Graphics.VCENTER);
    }
}
