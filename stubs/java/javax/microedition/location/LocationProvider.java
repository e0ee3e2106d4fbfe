/* JSR-179 stand-in (test stub, not the real API): replaces javax.microedition.location.LocationProvider.
 * getInstance returns a provider that walks the route file named by system property navfunpro.route
 * (default stubs/data/route.txt, see stubs.RouteWalker) and, on its own thread, reports a fix to the
 * registered LocationListener every interval seconds (default 1). setLocationListener(null, ...) stops it. */
package javax.microedition.location;

import stubs.RouteWalker;

public class LocationProvider {
    public static final int AVAILABLE = 1;

    private final RouteWalker route;
    private final long start = System.currentTimeMillis();
    private volatile Thread worker;

    private LocationProvider(RouteWalker route) { this.route = route; }

    /** Throws java.io.IOException when the route file cannot be read (the real API throws LocationException). */
    public static LocationProvider getInstance(Criteria criteria) throws java.io.IOException {
        return new LocationProvider(RouteWalker.fromProperty());
    }

    public int getState() { return AVAILABLE; }

    /** Current fix on the route (time counted from getInstance). */
    private Location fix() {
        long now = System.currentTimeMillis();
        double[] f = route.at((now - start) / 1000.0);
        return new Location(new QualifiedCoordinates(f[0], f[1], (float) f[2], 5f, 10f),
                (float) f[4], (float) f[3], now, true);
    }

    /** interval in seconds, -1 = default (1 s); timeout and maxAge are ignored. */
    public synchronized void setLocationListener(final LocationListener listener, int interval, int timeout, int maxAge) {
        if (worker != null) worker.interrupt();
        worker = null;
        if (listener == null) return;
        final long period = interval > 0 ? interval * 1000L : 1000L;
        worker = new Thread("JSR-179 stand-in") {
            public void run() {
                try {
                    while (worker == this) {
                        listener.locationUpdated(LocationProvider.this, fix());
                        Thread.sleep(period);
                    }
                } catch (InterruptedException e) { /* stopped */ }
            }
        };
        worker.setDaemon(true);
        worker.start();
    }

    public void reset() { }
}
