/*
 * Holds one geographic fix: latitude and longitude as doubles, an integer altitude and a
 * millisecond timestamp, plus public speed, heading and precision fields. The stream constructor
 * and write share one 28-byte layout (latitude, longitude, altitude, timestamp), so points
 * round-trip through Data streams without speed, heading or precision. The static min, max and
 * midpoint helpers build new points from two inputs coordinate by coordinate.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GeoPoint
{
    public double latitude = 0;
    public double longitude = 0;
    public int altitude = 0;
    public long timestamp = System.currentTimeMillis();
    public double speed;
    /**
     * NaN marks an unset heading; no constructor assigns it.
     */
    public float heading = Float.NaN;
    public int precision = 0;

    private GeoPoint()
    {
    }

    public final boolean equals(
        final Object obj)
    {
        if (obj instanceof GeoPoint)
        {
            GeoPoint other = (GeoPoint)obj;

            // Only the two coordinates are compared, so fixes at one place with different altitude
            // or time are equal.
            if ((other.latitude == latitude) &&
                (other.longitude == longitude))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        return false;
    }

    public static GeoPoint min(
        final GeoPoint a, final GeoPoint b)
    {
        // A null argument returns the other point itself, not a copy; two nulls give null.
        if (a == null && b == null)
        {
            return null;
        }
        else if (a == null)
        {
            return b;
        }
        else if (b == null)
        {
            return a;
        }

        // Each coordinate is reduced on its own, so (52.1, 4.3) and (51.9, 4.5) give (51.9, 4.3),
        // with altitude 0 and the current time.
        return new GeoPoint(
            Math.min(a.latitude, b.latitude),
            Math.min(a.longitude, b.longitude), 0);
    }

    public static GeoPoint max(
        final GeoPoint a, final GeoPoint b)
    {
        if (a == null && b == null)
        {
            return null;
        }
        else if (a == null)
        {
            return b;
        }
        else if (b == null)
        {
            return a;
        }

        return new GeoPoint(
            Math.max(a.latitude, b.latitude),
            Math.max(a.longitude, b.longitude), 0);
    }

    public static GeoPoint midpoint(
        GeoPoint left, GeoPoint right)
    {
        // A plain arithmetic mean, so longitudes 170 and -170 give 0.
        return new GeoPoint(
            (left.latitude + right.latitude) / 2,
            (left.longitude + right.longitude) / 2, 0);
    }

    public GeoPoint(final DataInputStream dis)
        throws Exception
    {
        speed = -1;

        // Reads fields in exactly the order write emits them; a stream ending early throws from
        // the read.
        latitude = dis.readDouble();
        longitude = dis.readDouble();
        altitude = dis.readInt();
        timestamp = dis.readLong();
    }

    public GeoPoint(
        final double latitude,
        final double longitude,
        final int altitude,
        final long timestamp)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.timestamp = timestamp;
        speed = -1;
    }

    public GeoPoint(
        final double latitude,
        final double longitude,
        final int altitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.timestamp = System.currentTimeMillis();
        speed = -1;
    }

    public GeoPoint(
        final double latitude,
        final double longitude,
        final int altitude, final int secsAgo)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        // secsAgo becomes milliseconds, so 90 puts the fix 90000 ms before now.
        this.timestamp = System.currentTimeMillis() - 1000 * secsAgo;
        speed = -1;
    }

    public final String toString()
    {
        return latitude + "," + longitude;
    }

    public final void write(
        final DataOutputStream dos)
        throws Exception
    {
        dos.writeDouble(latitude);
        dos.writeDouble(longitude);
        dos.writeInt(altitude);
        dos.writeLong(timestamp);
    }
}
