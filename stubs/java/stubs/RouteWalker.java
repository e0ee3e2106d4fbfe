/*
 * RouteWalker: test stand-in helper (not part of the app). Shared by the JSR-179
 * javax.microedition.location stand-in and the Bluetooth GPS receiver stand-in
 * (stubs.GpsReceiver); it replaces a real GPS by "walking" a route read from a file.
 * Route file: '#' comment lines, optional "speed <m/s>" line (default 10), and
 * "lat lon altitude" lines (decimal degrees, metres). After the last point the walker
 * goes back to the first point (closing leg) and loops.
 */
package stubs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RouteWalker {
    static final double R = 6371000.0; // earth radius, metres
    final double[] lat, lon, alt, cum; // cum[i] = distance from start to point i (cum[n] = full loop)
    public final double speed;         // m/s
    final int n;

    public RouteWalker(String file) throws IOException {
        List<double[]> pts = new ArrayList<double[]>();
        double sp = 10;
        BufferedReader r = new BufferedReader(new FileReader(file));
        try {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) continue;
                String[] f = line.split("[\\s,]+");
                if (f[0].equalsIgnoreCase("speed")) sp = Double.parseDouble(f[1]);
                else pts.add(new double[] { Double.parseDouble(f[0]), Double.parseDouble(f[1]),
                        f.length > 2 ? Double.parseDouble(f[2]) : 0 });
            }
        } finally { r.close(); }
        if (pts.isEmpty()) throw new IOException("no points in route " + file);
        n = pts.size(); speed = sp;
        lat = new double[n]; lon = new double[n]; alt = new double[n]; cum = new double[n + 1];
        for (int i = 0; i < n; i++) { double[] p = pts.get(i); lat[i] = p[0]; lon[i] = p[1]; alt[i] = p[2]; }
        for (int i = 0; i < n; i++) cum[i + 1] = cum[i] + dist(i, (i + 1) % n);
    }

    /** Route named by system property navfunpro.route, default stubs/data/route.txt. */
    public static RouteWalker fromProperty() throws IOException {
        return new RouteWalker(System.getProperty("navfunpro.route", "stubs/data/route.txt"));
    }

    /** Fix after t seconds of walking: {lat, lon, altitude m, course deg, speed m/s}. */
    public double[] at(double t) {
        if (n == 1 || cum[n] == 0) return new double[] { lat[0], lon[0], alt[0], 0, 0 };
        double d = (t * speed) % cum[n];
        int i = 0;
        while (i < n - 1 && d >= cum[i + 1]) i++;
        int j = (i + 1) % n;
        double len = cum[i + 1] - cum[i], f = len > 0 ? (d - cum[i]) / len : 0;
        // Every fix lies exactly on the straight lat/lon line between route points, at a constant
        // speed and the leg's bearing; a real GPS fix carries measurement noise.
        return new double[] { lat[i] + f * (lat[j] - lat[i]), lon[i] + f * (lon[j] - lon[i]),
                alt[i] + f * (alt[j] - alt[i]), bearing(i, j), speed };
    }

    double dist(int i, int j) { // haversine
        double p1 = Math.toRadians(lat[i]), p2 = Math.toRadians(lat[j]);
        double dp = p2 - p1, dl = Math.toRadians(lon[j] - lon[i]);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * R * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    double bearing(int i, int j) { // initial great-circle bearing, 0..360
        double p1 = Math.toRadians(lat[i]), p2 = Math.toRadians(lat[j]), dl = Math.toRadians(lon[j] - lon[i]);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
                Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        return (b + 360) % 360;
    }
}
