/*
 * Receives JSR 179 location callbacks for one JsrLocationTracker and copies each fix into it.
 * Every write happens under the tracker's lock, the same lock getPosition reads under, so a reader
 * never sees half an update.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public final class LocationCallback implements LocationListener {
	public final JsrLocationTracker owner;
	
	/** Constructor. */
	LocationCallback(JsrLocationTracker tracker) {
		owner = tracker;
	}
	
	public final void locationUpdated(LocationProvider provider, 
			Location location) {
		synchronized (JsrLocationTracker.getLock(owner)) {
			long timestamp;
			if (location != null && location.getQualifiedCoordinates() != null &&
					location.isValid()) {
				JsrLocationTracker.setLocation(owner, location);

				JsrLocationTracker.setCourse(owner, location.getCourse());

				JsrLocationTracker.setPrecision(owner, 0);
				float horizontalAccuracy = location.getQualifiedCoordinates().getHorizontalAccuracy();
				float verticalAccuracy = location.getQualifiedCoordinates().getVerticalAccuracy();
				if (!Float.isNaN(horizontalAccuracy)) {
					// Precision ends as the larger of the rounded horizontal and vertical
					// accuracies, starting from 0, and a NaN accuracy is skipped. For example,
					// 12.4 and 20.6 give 12, then 21.
					JsrLocationTracker.setPrecision(owner, Math.max((int) (horizontalAccuracy + 0.5), JsrLocationTracker.getPrecision(owner)));
				}
				if (!Float.isNaN(verticalAccuracy)) {
					JsrLocationTracker.setPrecision(owner, Math.max((int) (verticalAccuracy + 0.5), JsrLocationTracker.getPrecision(owner)));
				}
				float speed = location.getSpeed();
				// Speed goes into the static field shared by all trackers, with -1 standing for an
				// unknown (NaN) speed.
				JsrLocationTracker.speed = Float.isNaN(speed) ? -1.0 : location.getSpeed() / 1000.0F;
				System.out.println("speed=" + JsrLocationTracker.speed + 
						" precision=" + JsrLocationTracker.getPrecision(owner));
				timestamp = JsrLocationTracker.getLocation(owner).getTimestamp();
			}
			else {
				// Without a usable fix, the previous location is kept but stamped with the current
				// time.
				timestamp = System.currentTimeMillis();
			}
			JsrLocationTracker.setLastUpdate(owner, timestamp);
		}
	}
	public final void providerStateChanged(LocationProvider provider, int newState) {
		System.out.println("providerStateChanged");
	} 
}
