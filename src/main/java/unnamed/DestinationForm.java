/*
 * Collects a waypoint name, a bearing and a distance, then projects a new waypoint from the given
 * origin along that bearing. waitForResult reads commands from the shared queue, validates the two
 * numeric fields and converts the distance to kilometres. computeDestination turns that back into
 * metres and applies Vincenty's direct formula on the WGS-84 ellipsoid. The projected point is
 * left in the public result field, and the kilometre distance in distance, for the caller to read
 * after waitForResult returns.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** A form for building a waypoint from a distance and direction from an
 * existing waypoint.
 * @see #waitForResult
 */
public final class DestinationForm extends Form {
    private final Command computeCommand = new Command(UiStrings.okLabel[AppContext.languageIndex],
            Command.SCREEN, 2);
    private final Command cancelCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex],
            Command.SCREEN, 5);
    private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex],
            Command.SCREEN, 6);

    private TextField nameField;
    private TextField bearingField;
    private TextField distanceField;
    private PlaceItem origin;
    /**
     * Stays null unless a compute succeeds; it is also null when the projection throws.
     */
    public PlaceItem result = null;
    /**
     * Distance of the last successful projection in kilometres, whichever unit was entered.
     */
    public double distance;

    public DestinationForm(PlaceItem origin)
            throws Exception {
        super("NavFunPro");
        this.origin = origin;
        // The default name is the projection label followed by the origin's title, and the maximum
        // length grows with that title.
        nameField = new TextField(
                UiStrings.waypointNameLabel[AppContext.languageIndex],
                UiStrings.projectionLabel[AppContext.languageIndex]+ " " + origin.getTitle(),
                10 + 30 + origin.getTitle().length(), TextField.ANY);
        // Three digits are enough for the accepted bearings 0 to 359.
        bearingField = new TextField(
                UiStrings.headingLabel[AppContext.languageIndex],
                "0", 3, TextField.NUMERIC);
        String distanceLabel =
                UiStrings.distanceMetresLabel[AppContext.languageIndex];
        // Unit 1 means feet here, matching the conversion in waitForResult.
        if (AppContext.settings.distanceUnit == 1) {
            distanceLabel =
                    UiStrings.distanceFeetLabel[AppContext.languageIndex];
        }
        distanceField = new TextField(distanceLabel,
                "0", 7, TextField.NUMERIC);
        append(nameField);
        append(bearingField);
        append(distanceField);
        addCommand(computeCommand);
        addCommand(cancelCommand);
        addCommand(exitCommand);
        setCommandListener(AppContext.commandQueue);
        AppContext.show(this);
    }

    /** Waits for the user to enter values and choose a command. When the
     * compute command is chosen with valid values, the waypoint built from
     * them is stored in the field result.
     *
     * Returns false if the user backs out or the application stops,
     * true otherwise.
     */
    public boolean waitForResult()
            throws Exception {
        CommandQueue commandQueue = AppContext.commandQueue;
        while (true) {
            Command command = commandQueue.nextCommand();
            // A stopped application is tested first; confirmExit is consulted only while the run
            // status is nonzero.
            if (AppContext.runStatus.status == 0
                    || AppContext.confirmExit(command == exitCommand, this)) {
                return false;
            }
            if (command == cancelCommand) {
                return true;
            }

            if (command == computeCommand) {
                // 360 lies outside the range, so an empty or unparsable bearing ends up at the
                // range notice instead of defaulting to north.
                int bearing = 360;
                try {
                    bearing = Integer.parseInt(bearingField.getString());
                } catch (Exception e) {}
                if (bearing < 0 || bearing > 359) {
                    AppContext.showNotice(UiStrings.headingRangeError[AppContext.languageIndex]);
                } else {
                    // In the same way, 0 stands for an unparsable distance and is rejected with a
                    // notice.
                    int distance = 0;
                    try {
                        distance = Integer.parseInt(distanceField.getString());
                    } catch (Exception e) {}
                    if (distance <= 0) {
                        AppContext.showNotice(
                                UiStrings.distanceRangeError[AppContext.languageIndex]);
                    } else {
                        this.distance = distance;
                        if (AppContext.settings.distanceUnit == 1) {
                            // Feet to metres: 3280 ft / 3.2808399 is about 999.75 m, which becomes
                            // 0.99975 km on the next line.
                            this.distance = this.distance / 3.2808399;
                        }
                        this.distance = this.distance / 1000;
                        this.result = computeDestination(
                                origin, bearing, this.distance, nameField.getString());
                        return true;
                    }
                }
            }
            // The loop goes on after a notice so the user can correct the fields and try again.
            Thread.sleep(100);
        }
    }

    /**
     * Any exception during the projection is printed and null is returned in place of a waypoint.
     */
    private static PlaceItem computeDestination(PlaceItem origin_, double bearingFloat,
            double distance, String name) {
        try {

            // WGS-84 semi-major axis and semi-minor axis in metres, and the flattening.
            double a = 6378137,
                    b  = 6356752.3142,
                    f = 1 / 298.257223563;

            // The distance goes back to metres; the bearing and latitude below are turned from
            // degrees into radians.
            double s = distance * 1000.0;
            double sa = Math.sin(bearingFloat / 360 * Math.PI * 2);
            double ca = Math.cos(bearingFloat / 360 * Math.PI * 2);
            // Tangent of the reduced latitude U1, derived from the geodetic latitude of the
            // origin.
            double tU1 = (1 - f) * Math.tan(origin_.getLocation().latitude / 360 * 2 * Math.PI);
            double cU1 = 1 / Math.sqrt(1 + tU1 * tU1);
            double sU1 = tU1 * cU1;
            // sig1 is the angular distance on the auxiliary sphere from the equator to the origin.
            double sig1 = MathUtils.atan2(tU1, ca);

            // sa2 is the sine of the geodesic's azimuth at the equator, and cU2 is its squared
            // cosine.
            double sa2 = cU1 * sa;
            double cU2 = 1 - sa2 * sa2;
            // uu is u squared, from which the series coefficients A and B are taken.
            double uu = cU2 * (a * a - b * b) / (b * b);
            double A = 1 + uu / 16384 * (4096 + uu * (-768 + uu * (320 - 175 * uu)));
            double B = uu / 1024 * (256 + uu * (-128 + uu * (74 - 47 * uu)));

            // First estimate of the angular distance on the sphere, refined until two successive
            // values differ by at most 1e-12 radians.
            double sig = s / (b * A);
            // Started far from sig so the loop runs at least once and fills cos2sigm, sinsig and
            // cossig.
            double sigp = Math.PI * 2;
            double cos2sigm = 1, sinsig = 0, cossig = 1;
            while (Math.abs(sig - sigp) > 1e-12) {
                cos2sigm = Math.cos(2 * sig1 + sig);
                sinsig = Math.sin(sig);
                cossig = Math.cos(sig);
                double delsigma = B * sinsig * (cos2sigm + B / 4 * (cossig *
                        (-1 + 2 * cos2sigm * cos2sigm) -
                        B / 6 * cos2sigm * (-3 + 4 * sinsig * sinsig) * (-3 + 4 * cos2sigm * cos2sigm)));
                sigp = sig;
                sig = s / (b * A) + delsigma;
            }

            double lat2 = MathUtils.atan2(sU1 * cossig + cU1 * sinsig * ca,
                    (1 - f) * Math.sqrt(sa2 * sa2 + (sU1 * sinsig - cU1 * cossig * ca)
                    * (sU1 * sinsig - cU1 * cossig * ca)));

            // lam is the longitude difference on the auxiliary sphere; L below corrects it to the
            // ellipsoid.
            double lam = MathUtils.atan2(sinsig * sa, cU1 * cossig - sU1 * sinsig * ca);

            double C = f / 16 * cU2 * (4 + f * (4 - 3 * cU2));

            double L = lam - (1 - C) * f * sa2 *
                    (sig + C * sinsig * (cos2sigm + C * cossig * (-1 + 2 * cos2sigm * cos2sigm)));

            // Radians back to degrees.
            lat2 = lat2 / Math.PI / 2 * 360;
            L = L / Math.PI / 2 * 360;
            System.out.println("L=" + L + " lat2=" + lat2);
            // Adds the origin's longitude, then wraps into the range from -180 inclusive to 180
            // exclusive; for example 170 + 15 = 185 becomes -175.
            L = origin_.getLocation().longitude + L;
            if (L >= 180) {
                L = L - 360.0;
            }
            if (L < -180) {
                L = L + 360.0;
            }
            if (lat2 > 180) {
                lat2 = lat2 - 360;
            }
            System.out.println("L=" + L + " lat2=" + lat2);
            return new UserWaypoint(
                    new GeoPoint(lat2, L, 0),
                    AppContext.settings.zoom, name);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
