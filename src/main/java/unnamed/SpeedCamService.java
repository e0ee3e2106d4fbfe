/*
 * Runs a low-priority background worker that, once logged in, asks a remote HTTP endpoint for
 * speed-camera positions near the current location, merges them into a shared list and prunes
 * obsolete entries as the device moves. login sends an init command, and the reply lines decide
 * loggedIn. After that, run calls refreshCams and then fetchCams every 200 ms under lock. Replies
 * are split into lines on newlines and into fields on tabs. ERR, INF and PUB lines are queued for
 * dispatchMessage to show, and KO status codes become exceptions.
 */
package unnamed;

import java.util.Vector;

public final class SpeedCamService implements Runnable {
  private static final String[] endpointUrls = {"www.foxytag.com/php/doget.php"};
  private HttpFetcher http = new HttpFetcher();
  /**
   * Held by the worker for each prune-and-fetch pass.
   */
  private Object lock = new Object();
  public volatile boolean loggedIn = false;
  /**
   * Sent as the radius parameter of every tag request, and shared by all instances.
   */
  public static int radius = 5000;
  /**
   * Moving farther than this from the position of the last successful fetch triggers a new fetch.
   */
  private static int maxDistance = 4000;
  /**
   * Set after every completed request, whether or not it succeeded.
   */
  private long lastFetchTime = 0;
  private GeoPoint lastPosition = null;
  private boolean lastRequestOk = false;
  private String username;
  private String password;
  /**
   * Guarded by synchronizing on the vector itself.
   */
  private Vector cams = new Vector();
  private GeoPoint lastCheckPosition = null;
  /**
   * First-in, first-out queue of server and exception texts; the worker fills it and each
   * dispatchMessage call drains one entry.
   */
  private Vector pendingMessages = new Vector();
  /**
   * Set on failed requests and on replies that carry messages; no fetch starts within 15 s of it.
   */
  private long lastAttemptTime = 0;
  public String lastResponse = null;

  /**
   * Shows the message outside the synchronized block, so the display call never holds the queue
   * lock.
   */
  public final void dispatchMessage() {
    String message = null;
    synchronized (pendingMessages) {
      if (pendingMessages.size() > 0) {
        String msg = (String)pendingMessages.elementAt(0);
        pendingMessages.removeElementAt(0);
        message = msg;
      }
    }
    if (message != null) {
      AppContext.showNotice(message);
    }
  }

  private void queueMessage(String text) {
    synchronized (pendingMessages) {
      pendingMessages.addElement(text);
    }
  }

  public final boolean isConnected() {
    if (this.lastRequestOk && this.loggedIn && this.lastPosition != null)
      return true;
    return false;
  }

  /**
   * The worker starts at once but does nothing until loggedIn becomes true.
   */
  public SpeedCamService() {
    Thread worker = new Thread(this);
    worker.setPriority(Thread.MIN_PRIORITY);
    worker.start();
  }

  public final void run() {
    // Loops until AppContext.runStatus.status is 0; an exception is printed and the loop goes on.
    while (AppContext.runStatus.status != 0) {
      try {
        Thread.sleep(200L);
        synchronized (this.lock) {
          if (this.loggedIn) {
            refreshCams();
            fetchCams();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void fetchCams() {
    GeoPoint currentPosition = AppContext.locationManager.getPosition();
    boolean shouldFetch = false;
    // Example: after logoff, lastFetchTime is 0, so now minus 0 exceeds 240000 and a fetch is due.
    if (System.currentTimeMillis() - this.lastFetchTime > 240000L) {
      shouldFetch = true;
    }
    if ((!shouldFetch) && (this.lastPosition != null) && (currentPosition != null) && (AppContext.distance(currentPosition, this.lastPosition) > maxDistance)) {
      shouldFetch = true;
    }
    if ((!shouldFetch) && (this.lastPosition == null) && (currentPosition != null)) {
      shouldFetch = true;
    }
    // This back-off overrides every trigger above. After a failure at time t, passes before t plus
    // 15 s are skipped.
    if (System.currentTimeMillis() - this.lastAttemptTime < 15000L) {
      shouldFetch = false;
    }
    if (!shouldFetch) {
      return;
    }
    // Without a position, the request sends 0.0 for both coordinates.
    double lat = 0.0D;
    double lon = 0.0D;
    if (currentPosition != null) {
      lat = currentPosition.latitude;
      lon = currentPosition.longitude;
    }
    try {
      String query = "?cmd=tagrequest&username=" + AppContext.urlEncode(this.username) + "&password=" + AppContext.urlEncode(this.password) + "&client=navfunpro&lat=" + lat + "&lon=" + lon + "&radius=" + radius;
      String response = new String(this.http.fetchWithRetry(null, query, true, endpointUrls), "UTF-8");
      Vector lines = parseLines(response);
      // Throws on an empty reply or a KO code, which jumps to the catch block. It returns true
      // when any message line arrived, which starts the 15 s back-off.
      if (handleResponses(lines)) {
        this.lastAttemptTime = System.currentTimeMillis();
      }
      System.out.println("lines.size()=" + lines.size());
      // Only a first line of TAG carries camera data, and camera rows are read from the third line
      // on.
      String commandLine = (String)lines.elementAt(0);
      if (commandLine.equals("TAG")) {
        synchronized (this.cams) {
          for (int index = 2; index < lines.size(); index++) {
            String fullLine = (String)lines.elementAt(index);
            Vector fields = parseFields(fullLine);
            // Rows without exactly four tab fields are skipped, and the third field is never read.
            if (fields.size() == 4) {
              double camLat = Double.parseDouble((String)fields.elementAt(0));
              double camLon = Double.parseDouble((String)fields.elementAt(1));
              int heading = Integer.parseInt((String)fields.elementAt(3));
              // -1 means no heading; values of 1000 and above are reduced by 1000
              double bearing = -1.0D;
              // Example: heading 1090 becomes 90 degrees and is then converted to radians, while
              // -1 leaves bearing at -1.0.
              if (heading != -1) {
                int headingDegrees = heading;
                if (heading >= 1000)
                  headingDegrees -= 1000;
                bearing = PositionInfo.toRadians(headingDegrees);
              }
              System.out.println("reading speedcam lati=" + camLat + " longi=" + camLon + " heading=" + heading + " ori=" + bearing);
              SpeedCam newCam = new SpeedCam(new GeoPoint(camLat, camLon, 0), bearing);
              // indexOf compares with equals, so a camera already stored is not added twice.
              if (this.cams.indexOf(newCam) == -1)
                this.cams.addElement(newCam);
            }
          }
        }
        this.lastRequestOk = true;
        // Updated only on a TAG reply, so the distance trigger measures from the last successful
        // fetch.
        this.lastPosition = currentPosition;
      } else {
        this.lastRequestOk = false;
      }
      this.lastFetchTime = System.currentTimeMillis();
    } catch (Exception e) {
      // The exception text is queued for display, and lastAttemptTime starts the 15 s wait.
      queueMessage(e.getMessage());
      e.printStackTrace();
      this.lastAttemptTime = System.currentTimeMillis();
      this.lastRequestOk = false;
    }
  }

  private void refreshCams() {
    if (!this.loggedIn) {
      return;
    }
    double speed = AppContext.locationManager.speed;
    // Example: speed 0.002 gives 7.2, below 10, so the alarm is silenced; a NaN speed silences it
    // too.
    double speedKph = speed * 3600.0D;
    if ((speedKph < 10.0D) || (Double.isNaN(speedKph))) {
      AppContext.toneAlarm.silenced = true;
    } else {
      AppContext.toneAlarm.silenced = false;
    }
    GeoPoint currentPosition = AppContext.locationManager.getPosition();
    if (currentPosition == null) {
      return;
    }
    // Pruning is skipped until the position has moved at least 10 from the last checked one.
    if ((this.lastCheckPosition != null) && (AppContext.distance(currentPosition, this.lastCheckPosition) < 10.0D)) {
      return;
    }
    this.lastCheckPosition = currentPosition;
    synchronized (this.cams) {
      System.out.println("number of cams=" + this.cams.size());
      int i = 0;
      // The index advances only when a camera is kept, because removing one shifts the next
      // element into slot i.
      while (i < this.cams.size()) {
        SpeedCam camera = (SpeedCam)this.cams.elementAt(i);
        if (camera.isObsolete()) {
          System.out.println("remove cam " + i);
          this.cams.removeElementAt(i);
        } else {
          System.out.println("keep cam " + i);
          i++;
        }
      }
    }
  }

  private static Vector parseLines(String text)
    throws Exception
  {
    Vector result = new Vector();
    Tokenizer t = new Tokenizer(text, "\n");
    while (t.hasNext())
      result.addElement(AppContext.trim(t.next()));
    return result;
  }

  private static Vector parseFields(String text)
    throws Exception
  {
    Vector result = new Vector();
    Tokenizer t = new Tokenizer(text, "\t");
    while (t.hasNext()) {
      result.addElement(t.next());
    }
    return result;
  }

  /**
   * Resetting lastFetchTime to 0 makes the first pass after the next login fetch at once.
   */
  public final void logoff() {
    System.out.println("logoff1");
    this.loggedIn = false;
    this.lastRequestOk = false;
    this.lastFetchTime = 0L;
    synchronized (this.cams) {
      for (int i = 0; i < this.cams.size(); i++) {
        SpeedCam camera = (SpeedCam)this.cams.elementAt(i);
        camera.dispose();
      }
      this.cams.removeAllElements();
    }
  }

  /**
   * Any failure is rethrown with a localized prefix added to its message.
   */
  public final void login(String username, String password)
    throws Exception
  {
    try
    {
      initSession(username, password);
    } catch (Exception error) {
      error.printStackTrace();
      throw new Exception(UiStrings.speedCamErrorPrefix[AppContext.languageIndex] + error.getMessage());
    }
  }

  private void initSession(String username, String password)
    throws Exception
  {
    this.username = username;
    this.password = password;
    String platform = null;
    try {
      // Falls back to "j2me" when reading or encoding the property throws or gives null.
      platform = AppContext.urlEncode(System.getProperty("microedition.platform"));
    } catch (Exception e) {
      platform = "j2me";
    }
    if (platform == null) {
      platform = "j2me";
    }
    String query = "?cmd=init&username=" + AppContext.urlEncode(username) + "&password=" + AppContext.urlEncode(password) + "&language=en&client=navfunpro&version=1.2.4&platform=" + platform;
    byte[] data = this.http.fetchWithRetry(null, query, true, endpointUrls);
    String response = new String(data, "UTF-8");
    Vector lines = parseLines(response);
    // An OK_INIT line sets loggedIn, and any KO line throws before the check below.
    handleResponses(lines);
    System.out.println("loggedin=" + this.loggedIn);
    if (!this.loggedIn)
      throw new Exception(UiStrings.speedCamFailedError[AppContext.languageIndex]);
  }

  /**
   * Processes the lines in two passes: all message lines are queued first, then each line is
   * checked for status. This way, server messages sent before a KO code are queued before the
   * exception. An empty list always throws.
   */
  private boolean handleResponses(Vector lines)
    throws Exception
  {
    boolean handled = false;
    if (lines.size() == 0) {
      checkStatus(null);
      return handled;
    }
    for (int i = 0; i < lines.size(); i++) {
      String line = (String)lines.elementAt(i);
      // handled is placed second so handleMessageLine runs on every line; put first, it would be
      // skipped once handled became true.
      handled = (handleMessageLine(line)) || (handled);
    }
    for (int i = 0; i < lines.size(); i++) {
      String line = (String)lines.elementAt(i);
      checkStatus(line);
    }
    return handled;
  }

  /**
   * Null throws the general failure error. OK_INIT sets both flags, each KO code throws its
   * localized text, and any other line passes. lastResponse keeps the last line checked.
   */
  private void checkStatus(String line)
    throws Exception
  {
    System.out.println("ftErrorStringToException" + line);
    this.lastResponse = line;
    String message = null;
    if (line == null)
      throw new Exception(UiStrings.speedCamFailedError[AppContext.languageIndex]);
    if (line.equals("OK_INIT")) {
      this.loggedIn = true;
      this.lastRequestOk = true;
      message = null;
    }
    if (line.equals("KO"))
      message = UiStrings.speedCamFailedError[AppContext.languageIndex];
    if (line.equals("KO_CMD"))
      message = UiStrings.unknownCommandError[AppContext.languageIndex];
    if (line.equals("KO_VERSION"))
      message = UiStrings.wrongClientVersionError[AppContext.languageIndex];
    if (line.equals("KO_LOGIN"))
      message = UiStrings.wrongFoxyTagCredentialsError[AppContext.languageIndex];
    if (message != null)
      throw new Exception(message);
  }

  private boolean handleMessageLine(String line)
    throws Exception
  {
    boolean handled = false;
    System.out.println("ftErrorStringToMessage" + line);
    this.lastResponse = line;
    if ((line.startsWith("ERR")) || (line.startsWith("INF"))
      || (line.startsWith("PUB"))) {
      if (line.startsWith("ERR")) {
        this.lastRequestOk = false;
      }
      Vector fields = parseFields(line);
      // The text is the second tab field, with each literal backslash-n turned into a newline, so
      // a line with fewer than two fields throws.
      String text = AppContext.replaceAll("\\n", "\n", (String)fields.elementAt(1));
      queueMessage(text);
      handled = true;
    }
    return handled;
  }
}
