/* JSR-179 stand-in (test stub, not the real API): replaces javax.microedition.location.Location
 * with the getters NavFunPro's JsrLocationTracker / LocationCallback call. */
package javax.microedition.location;

public class Location {
    private final QualifiedCoordinates coordinates;
    private final float speed, course;
    private final long timestamp;
    private final boolean valid;

    public Location(QualifiedCoordinates coordinates, float speed, float course, long timestamp, boolean valid) {
        this.coordinates = coordinates; this.speed = speed; this.course = course;
        this.timestamp = timestamp; this.valid = valid;
    }
    public QualifiedCoordinates getQualifiedCoordinates() { return coordinates; }
    /** Ground speed in m/s, or Float.NaN. */
    public float getSpeed() { return speed; }
    /** Course over ground in degrees from true north, or Float.NaN. */
    public float getCourse() { return course; }
    /** Milliseconds since 1970. */
    public long getTimestamp() { return timestamp; }
    public boolean isValid() { return valid; }
}
