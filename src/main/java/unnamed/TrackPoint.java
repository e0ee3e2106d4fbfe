package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One recorded point of a track: the position, its place on the map tiles at
 * the current zoom level, the time it was recorded and the speed.
 */
public final class TrackPoint {
  /* The recorded position (altitude in level, time of the fix in timestamp) */
  public GeoPoint geo;

  /* The position projected on the map tiles at the current zoom level */
  public CachedPoint cached;

  /* Time of the point in milliseconds, as TrackRecorder.addPoint gives it */
  private double time = 0;

  /* Speed in km/s, as the location device reports it */
  private double speed = 0;

  public TrackPoint(GeoPoint geo, int zoom) throws Exception {
    this.geo = geo;
    this.cached = new CachedPoint(geo.latitude, geo.longitude, zoom);
  }

  /**
   * Read a point written by save().
   */
  public TrackPoint(DataInputStream dis, int zoom) throws Exception {
    this.geo = new GeoPoint(dis);
    this.time = dis.readDouble();
    this.speed = dis.readDouble();
    this.cached = new CachedPoint(this.geo.latitude, this.geo.longitude, zoom);
  }

  /**
   * The layout must match the reading constructor: the GeoPoint followed by two doubles, 16 bytes.
   */
  public final void save(DataOutputStream dos) throws Exception {
    this.geo.write(dos);
    dos.writeDouble(this.time);
    dos.writeDouble(this.speed);
  }

  /**
   * Project the point again for another zoom level.
   */
  public final void setZoom(int zoom) throws Exception {
    this.cached = new CachedPoint(this.geo.latitude, this.geo.longitude, zoom);
  }

  public final double getTime() {
    return this.time;
  }

  public final void setTime(double time) {
    this.time = time;
  }

  public final double getSpeed() {
    return this.speed;
  }

  public final void setSpeed(double speed) {
    this.speed = speed;
  }

  public final String toString() {
    return new StringBuffer().append(this.geo.toString()).append(" time=").append(this.time)
        .append(" speed=").append(this.speed).toString();
  }
}
