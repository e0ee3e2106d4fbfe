package unnamed;

/**
 * The location source chosen in the settings: 1 the built-in JSR 179
 * location API, 2 a Bluetooth GPS receiver, 3 none.
 */
public final class LocationManager {

	/** The device in use, or null. */
	private Locatable device = null;

	/** Last reported speed in km/s, -1 when unknown. */
	public double speed = -1;

	/** Last reported heading, radians counterclockwise from east. */
	public double rotation = 0;

	/** True when the device has a current fix. */
	public boolean fixed = false;

	/** Open the chosen device unless one is open already. */
	public final void prepare() throws Exception {
		if (device == null) {
			reload();
		}
	}

	/** Close the device in use and open the one chosen now. */
	public final synchronized void reload() throws Exception {
		// The old device is stopped before it is dropped, so two devices never run at once.
		if (device != null) {
			device.stop();
		}
		device = null;
		fixed = false;
		// Mode 3 or any other value leaves device null. Then getPosition returns null and isReady
		// returns false.
		switch (AppContext.settings.mode) {
			case 1:
				device = new JsrLocationTracker();
				break;
			case 2:
				device = new GpsReader(AppContext.settings.serviceUrl);
				break;
		}
	}

	/** True when the device has delivered data. */
	public final boolean isReady() {
		return device != null && device.isReady();
	}

	/** True when a device is in use; updates {@link #fixed}. */
	public final boolean hasDevice() {
		// getPosition is called only for its side effects on fixed, speed and rotation.
		getPosition();
		return device != null;
	}

	/**
	 * The current position, or null without a fix.
	 */
	public final synchronized GeoPoint getPosition() {
		GeoPoint position = device == null ? null : device.getPosition();
		fixed = position != null;
		if (position != null) {
			speed = position.speed;
			if (!Double.isNaN(position.heading)) {
				// Compass heading to math angle: heading 0 (north) gives 90 degrees (pi/2),
				// heading 90 (east) gives 0. A NaN heading keeps the previous rotation.
				rotation = Math.toRadians(90 - position.heading);
			}
		}
		return position;
	}
}
