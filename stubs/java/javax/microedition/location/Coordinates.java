/* JSR-179 stand-in (test stub, not the real API): replaces javax.microedition.location.Coordinates
 * with the getters NavFunPro's JsrLocationTracker calls. */
package javax.microedition.location;

public class Coordinates {
    private final double latitude, longitude;
    private final float altitude;

    public Coordinates(double latitude, double longitude, float altitude) {
        this.latitude = latitude; this.longitude = longitude; this.altitude = altitude;
    }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    /** Metres, or Float.NaN when unknown. */
    public float getAltitude() { return altitude; }
}
