/*
 * GpsReceiver: test stand-in (not part of the app) that replaces a real Bluetooth GPS receiver.
 * Run in its own JVM on BlueCove's emulated stack:
 *   java -cp bluecove-2.1.0.jar:bluecove-emu-2.1.0.jar:<compiled stubs> -Dbluecove.stack=emulator
 *        -Dbluecove.emu.rmiRegistry=true stubs.GpsReceiver [routeFile]
 * It makes its device discoverable (GIAC), registers an SPP service (UUID 0x1101, name "GPS Receiver")
 * and streams $GPRMC + $GPGGA sentences (CR LF terminated, with checksums) once a second to each
 * client, positions walked along the route (default: property navfunpro.route or stubs/data/route.txt).
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class GpsReceiver {
    public static void main(String[] args) throws Exception {
        final RouteWalker route = args.length > 0 ? new RouteWalker(args[0]) : RouteWalker.fromProperty();
        final long start = System.currentTimeMillis();
        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        String url = "btspp://localhost:" + new UUID(0x1101L).toString() + ";name=GPS Receiver;authenticate=false;encrypt=false";
        StreamConnectionNotifier server = (StreamConnectionNotifier) Connector.open(url);
        System.out.println("GPS receiver " + local.getBluetoothAddress() + " serving " + url);
        while (true) {
            final StreamConnection conn = server.acceptAndOpen();
            System.out.println("client connected");
            new Thread() {
                public void run() {
                    OutputStream out = null;
                    try {
                        out = conn.openOutputStream();
                        while (true) {
                            long now = System.currentTimeMillis();
                            double[] f = route.at((now - start) / 1000.0);
                            out.write((rmc(now, f) + gga(now, f)).getBytes("US-ASCII"));
                            out.flush();
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        System.out.println("client gone: " + e);
                    } finally {
                        try { if (out != null) out.close(); conn.close(); } catch (IOException e) { } // GCF: close stream too
                    }
                }
            }.start();
        }
    }

    /** $GPRMC: time, status A, lat, N/S, lon, E/W, speed knots, course, date, magnetic variation (empty), mode A. */
    static String rmc(long now, double[] f) {
        return sentence("GPRMC," + utc("HHmmss", now) + String.format(".%02d", now % 1000 / 10) + ",A," + latLon(f[0], f[1])
                + String.format(Locale.US, ",%.1f,%.1f,", f[4] * 3600 / 1852, f[3]) + utc("ddMMyy", now) + ",,,A");
    }

    /** $GPGGA: time, lat, N/S, lon, E/W, fix quality 1, satellites, HDOP, altitude M, geoid separation M. */
    static String gga(long now, double[] f) {
        // Fix quality 1, 08 satellites, HDOP 0.9 and a geoid separation of -32.5 m are fixed here;
        // a real receiver reports measured values.
        return sentence("GPGGA," + utc("HHmmss", now) + String.format(".%02d", now % 1000 / 10) + "," + latLon(f[0], f[1])
                + String.format(Locale.US, ",1,08,0.9,%.1f,M,-32.5,M,,", f[2]));
    }

    /** "ddmm.mmmm,N,dddmm.mmmm,W" */
    static String latLon(double lat, double lon) {
        return dm(Math.abs(lat), 2) + (lat < 0 ? ",S," : ",N,") + dm(Math.abs(lon), 3) + (lon < 0 ? ",W" : ",E");
    }

    static String dm(double deg, int width) {
        long tenThousandths = Math.round(deg * 60 * 10000); // minutes * 10^4, rounded once
        long d = tenThousandths / 600000, m = tenThousandths % 600000;
        return String.format(Locale.US, "%0" + width + "d%02d.%04d", d, m / 10000, m % 10000);
    }

    static String sentence(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) sum ^= body.charAt(i);
        return String.format("$%s*%02X\r\n", body, sum);
    }

    static String utc(String pattern, long t) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }
}
