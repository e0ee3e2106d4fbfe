/* JSR-179 stand-in (test stub, not the real API): replaces javax.microedition.location.LocationListener
 * with only what NavFunPro's LocationCallback implements. */
package javax.microedition.location;

public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);
    void providerStateChanged(LocationProvider provider, int newState);
}
