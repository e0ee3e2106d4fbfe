package unnamed;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;

/** 
 * Gets GPS coordinates through the JSR 179 location API.
 */
public final class JsrLocationTracker implements Locatable {

	private LocationProvider provider;

    /** Location as reported by the JSR 179 library. */
	private Location location;

	/** Synchronize access to location variable. */
	private Object lock = new Object();

	/** Timestamp when location was last updated. */
	private long lastUpdate = 0;

	/** 
	 * Last reported speed divided by 1000, or -1 when unknown.
	 */
	public static double speed = -1;
	
	/** Measured heading 0-360 or NaN. */
	private float course = Float.NaN;
	
	/** Estimated precision in meters. */
	private int precision = 0;

	/** 
	 * Initialize this Java Specification Request 179 GPS sampler.
	 */
	public JsrLocationTracker() throws Exception {
		System.out.println("LocationImplJSR179");
		
		// Get an instance of the provider,
		// Notice the static method at the LocationProvider class
		provider = LocationProvider.getInstance(new Criteria());
		System.out.println("lp.getState()=" + provider.getState());
		
		// Set to receive callbacks
		provider.setLocationListener(new LocationCallback(this), -1, -1, -1);
	}

	/*
	 * Reset the provider and stop receiving location updates.
	 */
	public final void stop() {
		// Reset first cancels pending location requests, then the listener is removed so no
		// further callbacks arrive.
		provider.reset();
		provider.setLocationListener(null, -1, -1, -1);
	}	

	/**
	 * Get current GPS position from the Java Specification Request 179 API.
	 */
	public final GeoPoint getPosition() {
		// LocationCallback writes under this same lock, so the location, heading, speed, precision
		// and timestamp of one fix are read together.
		synchronized (this.lock) {
			if (location == null) return null;
			// A fix more than 60000 ms (one minute) old counts as no fix. lastUpdate is the fix
			// timestamp, or the wall clock when the last callback carried invalid data.
			if (System.currentTimeMillis() - this.lastUpdate > 60000) {
				return null;
			}
			Coordinates coordinates = location.getQualifiedCoordinates();
			int altitudeRounded;
			if (coordinates.getAltitude() == Float.NaN) {
				altitudeRounded = 0;
			}
			else {
				altitudeRounded = (int) Math.floor(coordinates.getAltitude());
			}
			GeoPoint point = new GeoPoint(
					coordinates.getLatitude(), 
					coordinates.getLongitude(), 
					altitudeRounded, 
					this.lastUpdate);
			
			// Copy heading, speed and estimated precision in meters
			point.heading = this.course;
			// speed is static, so every tracker instance shares the last reported value.
			point.speed = speed;
			point.precision = this.precision;
			return point;
		}
	}	
	
	/**
	 * Always true.
	 */
	public final boolean isReady() {
		return true;
	}

	/**
	 * These static accessors let LocationCallback reach private state. They take no lock
	 * themselves, so callers hold getLock while writing.
	 */
	public static Object getLock(JsrLocationTracker tracker) {
		return tracker.lock;
	}

	public static void setLocation(JsrLocationTracker tracker, Location location) {
		tracker.location = location;
	}

	public static void setCourse(JsrLocationTracker tracker, float course) {
		tracker.course = course;
	}

	public static void setPrecision(JsrLocationTracker tracker, int precision) {
		tracker.precision = precision;
	}

	public static int getPrecision(JsrLocationTracker tracker) {
		return tracker.precision;
	}

	public static Location getLocation(JsrLocationTracker tracker) {
		return tracker.location;
	}

	public static void setLastUpdate(JsrLocationTracker tracker, long lastUpdate) {
		tracker.lastUpdate = lastUpdate;
	}
}
