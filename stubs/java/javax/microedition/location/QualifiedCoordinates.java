/* JSR-179 stand-in (test stub, not the real API): replaces javax.microedition.location.QualifiedCoordinates
 * with the accuracy getters NavFunPro's LocationCallback calls. */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {
    private final float horizontalAccuracy, verticalAccuracy;

    public QualifiedCoordinates(double latitude, double longitude, float altitude,
            float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude, altitude);
        this.horizontalAccuracy = horizontalAccuracy; this.verticalAccuracy = verticalAccuracy;
    }
    /** Metres, or Float.NaN when unknown. */
    public float getHorizontalAccuracy() { return horizontalAccuracy; }
    public float getVerticalAccuracy() { return verticalAccuracy; }
}
