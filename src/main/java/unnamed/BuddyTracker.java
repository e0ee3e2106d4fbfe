package unnamed;

import java.util.Vector;

/**
 * The buddy-tracking client and the recording of the own track. Talks to
 * the tracking server on the traffic servers; every answer is
 * "ok ..." or "error N" with N as in AppContext.errorMessage.
 */
public final class BuddyTracker implements Runnable {

	/**
	 * Each command is appended here, followed by the own email and password.
	 */
	private static final String path = "/fastmaps_server/fastmaps_server?cmd=";

	/** True after a successful log in. */
	public boolean loggedIn = false;

	/** True while the track is recorded. */
	public boolean active = true;

	/** Message of the last failed upload, "" when fine. */
	private String status = "";

	/** Time of the last recorded point. */
	private long lastTick = 0;

	/** Buddy lines fetched by the worker, not yet in the store. */
	private Vector fetched = null;

	/** True when the store changed since hasUpdates was asked. */
	private boolean changed = false;

	/** Messages fetched and not yet read. */
	private final Vector inbox = new Vector();

	private String email = "";
	private String password = "";

	public BuddyTracker() {
		new Thread(this).start();
	}

	/** Send a command with the own credentials; returns the answer after "ok". */
	private String command(String cmd, String args) throws Exception {
		// Tried against the traffic servers in turn; the answer is decoded as UTF-8.
		String answer = new String(new HttpFetcher().fetchWithRetry(null, path + cmd
				+ "&email=" + AppContext.urlEncode(email)
				+ "&password=" + AppContext.urlEncode(password) + args,
				false, AppContext.fastmapsServers), "UTF-8");
		// Drops the leading "ok ". For example, "ok 42" gives "42", and an answer of three
		// characters or fewer gives "".
		return answer.length() > 3 ? answer.substring(3) : "";
	}

	/** The error number of a server answer, -1 for other failures. */
	private static int errorCode(Exception e) {
		// "error 7" gives 7. A null, unparsable or other message gives -1.
		String s = e.getMessage();
		if (s != null && s.startsWith("error ")) {
			try {
				return Integer.parseInt(s.substring(6).trim());
			} catch (Exception ex) {
			}
		}
		return -1;
	}

	/** Throw the notice for a failed command. */
	private static Exception notice(Exception e, String nick, String pin) {
		// Failures that are not server errors pass on unchanged. Server errors become a readable
		// message.
		int code = errorCode(e);
		if (code < 0) return e;
		return new Exception(AppContext.errorMessage(code, AppContext.settings.username,
				AppContext.settings.password, pin, nick));
	}

	/** Register a new user with the nickname and pincode of the settings. */
	public final void registerUser(String mail, String pass) throws Exception {
		email = mail;
		password = pass;
		try {
			command("register", "&nick=" + AppContext.urlEncode(AppContext.settings.nickname)
					+ "&pin=" + AppContext.urlEncode(AppContext.settings.pincode));
		} catch (Exception e) {
			throw notice(e, AppContext.settings.nickname, AppContext.settings.pincode);
		}
	}

	/**
	 * Log in; false when the user does not exist yet.
	 */
	public final boolean loginUser(String mail, String pass, String key) throws Exception {
		email = mail;
		password = pass;
		try {
			// The login answer is the own key. Error 7 means no such user, reported as false so
			// the caller can register.
			AppContext.settings.ownKey = command("login", "").trim();
		} catch (Exception e) {
			if (errorCode(e) == 7) return false;
			throw notice(e, AppContext.settings.nickname, AppContext.settings.pincode);
		}
		checkCredentials(key, mail);
		AppContext.settings.save();
		// Set only after login and the key check are done, and the worker uploads only when it is
		// true.
		loggedIn = true;
		return true;
	}

	/**
	 * Check the licence key. No key is valid: a key that is given is
	 * refused and the pincode is reset.
	 */
	public final void checkCredentials(String key, String mail) {
		if (!key.equals("")) {
			AppContext.showNotice(UiStrings.licenseKeyInvalid[AppContext.languageIndex]);
			AppContext.settings.pincode = "0000";
			AppContext.settings.save();
		}
	}

	/** Add a buddy by nickname and pincode. */
	public final void addBuddy(String nick, String pin) {
		try {
			command("addbuddy", "&nick=" + AppContext.urlEncode(nick) + "&pin=" + AppContext.urlEncode(pin));
			// Added to the store only after the server accepts. Both key and name are the
			// nickname.
			AppContext.poiStore.addItem(new Buddy(nick, nick));
			changed = true;
		} catch (Exception e) {
			AppContext.showNotice(notice(e, nick, pin).getMessage());
		}
	}

	/** Delete a buddy on the server and from the store. */
	public final void deleteBuddy(Buddy buddy) {
		try {
			command("delbuddy", "&nick=" + AppContext.urlEncode(buddy.key));
			AppContext.poiStore.removeItem(buddy);
			synchronized (this) {
				fetched = null; // fetched before the delete, it still holds the buddy
			}
		} catch (Exception e) {
			AppContext.showNotice(notice(e, buddy.key, "").getMessage());
		}
	}

	/** Send a message to a buddy. */
	public final void send(String text, Buddy buddy) {
		try {
			command("send", "&to=" + AppContext.urlEncode(buddy.key) + "&text=" + AppContext.urlEncode(text));
		} catch (Exception e) {
			AppContext.showNotice(notice(e, buddy.key, "").getMessage());
		}
	}

	/** The next incoming message, or null. */
	public final String readMessage() throws Exception {
		if (!loggedIn) return null;
		// Fetch only when the inbox is empty. Each "sender|text" line becomes one message, and a
		// line with nothing before the bar is dropped. A literal \n in the text becomes a newline.
		if (inbox.isEmpty()) {
			Tokenizer lines = new Tokenizer(command("messages", ""), "\n");
			while (lines.hasNext()) {
				String line = lines.next();
				int bar = line.indexOf('|');
				if (bar > 0) {
					inbox.addElement("<<" + line.substring(0, bar) + ": " + TextBox.BODY_START
							+ AppContext.replaceAll("\\n", "\n", line.substring(bar + 1)) + " " + TextBox.BODY_END);
				}
			}
		}
		if (inbox.isEmpty()) return null;
		// Messages are read oldest first.
		String message = (String) inbox.elementAt(0);
		inbox.removeElementAt(0);
		return message;
	}

	/**
	 * Every recording interval: record the own position and let the
	 * worker upload it and fetch the buddies.
	 */
	public final void tick() throws Exception {
		long now = System.currentTimeMillis();
		// recordingInterval is in seconds. For example, 5 means at most one point per 5000 ms.
		if (now - lastTick >= AppContext.settings.recordingInterval * 1000L) {
			lastTick = now;
			GeoPoint position = AppContext.locationManager.getPosition();
			if (active && position != null) {
				AppContext.recordedTrack.addPoint(new TrackPoint(position, AppContext.settings.zoom),
						position.timestamp, position.speed);
				// notify wakes the worker early so the upload follows the new point. Otherwise the
				// wait ends after the interval anyway.
				synchronized (this) {
					notify();
				}
			}
		}
		if (AppContext.directionsWidget != null) AppContext.directionsWidget.refresh();
		refresh();
	}

	/** Put the fetched buddies into the store of points of interest. */
	public final void refresh() throws Exception {
		Vector lines;
		// Swap the vector out under the lock, so the worker can store a new one while this one is
		// parsed.
		synchronized (this) {
			lines = fetched;
			fetched = null;
		}
		if (lines == null) return;
		for (int i = 0; i < lines.size(); i++) {
			// Line format: nick|lat|lon|alt|age|heading. An empty lat keeps the old position, and
			// an empty heading keeps the old heading.
			Tokenizer t = new Tokenizer((String) lines.elementAt(i), "|");
			String nick = t.next();
			String lat = t.next();
			String lon = t.next();
			int alt = (int) Double.parseDouble(t.next());
			int age = Integer.parseInt(t.next());
			String heading = t.next();
			Buddy buddy = AppContext.poiStore.findByName(nick);
			if (buddy == null) {
				buddy = new Buddy(nick, nick);
				AppContext.poiStore.addItem(buddy);
				changed = true;
			}
			if (!lat.equals("")) {
				buddy.setPosition(new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lon), alt,
						System.currentTimeMillis() - age * 1000L),
						AppContext.settings.zoom);
				if (!heading.equals("")) {
					// Compass degrees, clockwise from north, become radians counter-clockwise from
					// east. North (0) gives π/2, and 90 gives 0.
					buddy.heading = Math.toRadians(90 - Double.parseDouble(heading));
				}
			}
			// The timeout is the recording interval, so Buddy.iconIndex shows online while age is
			// below the interval plus 30.
			buddy.update(age, AppContext.settings.recordingInterval);
		}
	}

	/** True once after the store changed. */
	public final boolean hasUpdates() {
		// Read and clear: true only for the first call after a change.
		boolean result = changed;
		changed = false;
		return result;
	}

	/** "" while uploads succeed, else the last error. */
	public final String getStatus() {
		return status;
	}

	/** Start a new track. */
	public final void startTrack() {
		AppContext.settings.trackStoreName = "NavFunProtracks";
		AppContext.settings.save();
		active = true;
	}

	public final void pause() {
		active = false;
	}

	public final void resume() {
		active = true;
	}

	/** Upload the own position and fetch the buddies after each recorded point. */
	public final void run() {
		while (AppContext.runStatus.status != 0) {
			try {
				synchronized (this) {
					// Woken by tick after a recorded point, or after one interval.
					wait(AppContext.settings.recordingInterval * 1000L);
				}
				GeoPoint p = AppContext.locationManager.getPosition();
				// args starts with "&". A NaN heading is sent as an empty value.
				String args = p == null ? "" : "&lat=" + p.latitude + "&lon=" + p.longitude + "&alt=" + p.altitude
						+ "&speed=" + p.speed + "&heading=" + (Double.isNaN(p.heading) ? "" : "" + p.heading);
				if (p != null && AppContext.settings.trackingMode == 2) {
					// Mode 2 sends to the own URL. Its leading "&" is replaced by "?" for a URL
					// without a query, or kept as "&" when the URL already has one.
					new HttpFetcher().httpRequest(null, null, AppContext.settings.ownUrl
							+ (AppContext.settings.ownUrl.indexOf('?') < 0 ? "?" : "&") + args.substring(1));
				}
				// Mode 2 works without login; the server calls below need it.
				if (!loggedIn) continue;
				if (p != null && AppContext.settings.trackingMode == 1) {
					command("pos", args);
				}
				Vector lines = new Vector();
				Tokenizer t = new Tokenizer(command("buddies", ""), "\n");
				while (t.hasNext()) {
					String line = t.next();
					// Keep only lines with a nick before the bar.
					if (line.indexOf('|') > 0) lines.addElement(line);
				}
				synchronized (this) {
					fetched = lines;
				}
				// Cleared only after a full successful round. A failure keeps its message until
				// then.
				status = "";
			} catch (Exception e) {
				// The "" + makes a null message show as "null".
				status = "" + e.getMessage();
			}
		}
	}
}
