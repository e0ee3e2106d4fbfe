package unnamed;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A speed camera from the FoxyTag database, shown on the map. It raises
 * the alarm while the user approaches it.
 */
public final class SpeedCam extends Widget implements PlaceItem {

    /** Distance in metres at which the alarm starts. */
    private static final int alarmDistance = 500;

    private final GeoPoint position;
    private CachedPoint marker;

    /** Direction the camera watches, radians, -1 when unknown. */
    public final double bearing;

    /** Distance at the previous check. */
    private double lastDistance = Double.MAX_VALUE;

    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public boolean[] flags = new boolean[] {true, false, false, false, false};

    /**
     * A new camera registers itself in poiStore at once, and dispose removes it. The marker is
     * projected at the current zoom.
     */
    public SpeedCam(GeoPoint p, double bearing) throws Exception {
        this.position = p;
        this.bearing = bearing;
        this.marker = new CachedPoint(p.latitude, p.longitude, AppContext.settings.zoom);
        AppContext.poiStore.addItem(this);
    }

    /**
     * Equality uses position only, so the same camera reported twice compares equal.
     */
    public final boolean equals(Object other) {
        return other instanceof SpeedCam && ((SpeedCam) other).position.equals(position);
    }

    /**
     * Latitude and longitude truncated to thousandths, e.g. 46.5197 and 6.6323 give 46519 ^ 6632.
     */
    public final int hashCode() {
        return (int) (position.latitude * 1000) ^ (int) (position.longitude * 1000);
    }

    /**
     * Sound the alarm while the user comes nearer; true when the camera
     * is out of range and was taken off the map.
     */
    public final boolean isObsolete() {
        double distance = AppContext.distanceAndBearing(AppContext.locationManager.getPosition(), position)[0];
        // Alarm sounds only within 500 m while getting closer than at the last check. lastDistance
        // starts at MAX_VALUE, so the first check in range counts as closer.
        if (distance < alarmDistance && distance < lastDistance) {
            AppContext.toneAlarm.addListener(this);
        } else {
            AppContext.toneAlarm.removeListener(this);
        }
        lastDistance = distance;
        // Beyond the service radius the camera removes itself, and true tells the caller to drop
        // it.
        if (distance > SpeedCamService.radius) {
            dispose();
            return true;
        }
        return false;
    }

    /** Stop the alarm and take the camera off the map. */
    public final void dispose() {
        AppContext.toneAlarm.removeListener(this);
        AppContext.poiStore.removeItem(this);
    }

    public final int getType() {
        return 9;
    }

    public final CachedPoint getProjected() {
        return marker;
    }

    public final void setZoom(int zoom) throws Exception {
        marker = new CachedPoint(position.latitude, position.longitude, zoom);
    }

    public final void paint(BaseCanvas p, Graphics g, int x, int y, int w) {
        g.setColor(0x759b);
        AppContext.drawBox(g, x, y, w, smallFont.getHeight() * 2);
        g.setClip(x, y, w - 2, smallFont.getHeight() * 2);
        g.setFont(smallFont);
        g.setColor(0xffffff);
        g.drawString(getTitle(), x + 2, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(PositionInfo.formatDistanceLabel(AppContext.distanceAndBearing(AppContext.locationManager.getPosition(), position)[0]),
                x + 2, y + smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    public final void showDetails() {
    }

    public final void save(DataOutputStream dos) throws Exception {
        // Saving is not supported, and calling it fails the assertion.
        Assert.check(false, "speed cameras are not stored");
    }

    public final GeoPoint getLocation() {
        return position;
    }

    public final boolean isVisible() {
        return true;
    }

    public final boolean[] getFlags() {
        return flags;
    }

    public final void paintAt(Graphics g, int x, int y, boolean stableColors) {
        g.drawImage(AppContext.speedCamIcon2, x, y, Graphics.VCENTER | Graphics.HCENTER);
    }

    public final String getTitle() {
        return UiStrings.speedCamsLabel[AppContext.languageIndex];
    }

    public final String toGpx() {
        // Contributes nothing to a GPX export.
        return "";
    }
}
