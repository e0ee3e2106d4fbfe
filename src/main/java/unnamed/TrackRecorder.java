/*
 * Records a GPS track as TrackPoint objects in two lists. The full list is capped at maxPoints.
 * The sparse list is the one drawTrack paints, and it drops points within 9 pixels of the
 * previously kept one. New points go to both lists and, while a record store is open, are appended
 * to it as one record each; the zoom constructor reloads those records in id order. Zoom changes
 * update each point's cached screen position and rebuild the sparse list. The trackPoints monitor
 * guards both lists and lock guards the store; the two are taken one after the other, never
 * nested. Index-based getters give time, elevation, distance and speed per point.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class TrackRecorder {
  /* TrackPoint item stored in memory */
  public Vector trackPoints = new Vector();

  /* This optimized collection of track points is used for drawing optimization */
  private Vector sparsePoints = new Vector();

  /**
   * Track record to flash
   */
  public RecordStore store = null;
  /**
   * Guards every read and change of store in close, openStore and addPoint.
   */
  public Object lock = new Object();
  /**
   * RGB colour for drawTrack; the recording constructor keeps red, while the no-argument
   * constructor switches to green.
   */
  public int color = 0xff0000;
  /**
   * When true and the sparse list has at most 20 points, drawTrack ignores screen-edge exits and
   * draws the whole track.
   */
  public boolean simplified = false;

  /**
   * Maximum number of points to keep in memory.
   */
  public int maxPoints;
  /**
   * The first index while drawing the track. any previous points are hidden
   * because they are outside the screens
   */
  private int drawIndex = Integer.MAX_VALUE;

  /**
   * Creates a memory-only recorder: store stays null, so addPoint never persists, and the point
   * count is unbounded.
   */
  public TrackRecorder() {
    this.color = 0x00ff00;
    this.maxPoints = Integer.MAX_VALUE;
    this.simplified = true;
  }

  /**
   * Construct a new flash recorder plus load the existing points from rms.
   */
  public TrackRecorder(int zoom) {
    // The limit comes from the settings, so only the newest trackPointsCount points survive the
    // reload.
    this.maxPoints = AppContext.settings.trackPointsCount;
    trackPoints.removeAllElements();
    sparsePoints.removeAllElements();
    try {
      // Records are read by id from 1 up to getNextRecordID() - 1, so points come back in the
      // order they were added. Any exception, whether from opening the store or from reading an
      // id, discards every loaded point.
      this.store = RecordStore.openRecordStore("NavFunProtracks", true);
      // in the order recorded (an enumeration's order is undefined)
      for (int id = 1; id < store.getNextRecordID(); id++) {
        ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(id));
        DataInputStream dis = new DataInputStream(bis);
        TrackPoint tp = new TrackPoint(dis, zoom);
        System.out.println("bb add trackpoint");
        this.trackPoints.addElement(tp);
        // Dropping the first element whenever the list exceeds the limit keeps the newest
        // maxPoints entries; with a limit of 3 and 5 records, points 3, 4 and 5 remain.
        if (this.trackPoints.size() > this.maxPoints) {
          if (this.trackPoints.size() > 0) {
            this.trackPoints.removeElementAt(0);
          }
        }
        dis.close();
      }
    } catch (Exception e) {
      trackPoints.removeAllElements();
    }
    // Runs even after a failure, so the sparse list matches whatever trackPoints holds.
    rebuildSparse();
  }

  /**
   * Close the track recorder.
   */
  public final void close() {
    // Clears the in-memory points and the type 10 items of the point store before closing.
    // Afterwards store is null, so addPoint stops writing until openStore is called.
    this.clearAll();
    synchronized (lock) {
      if (this.store != null) {
        try {
          this.store.closeRecordStore();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      this.store = null;
    }
  }

  public final void clearAll() {
    // clear it from the variable.
    synchronized (trackPoints) {
      trackPoints.removeAllElements();
      sparsePoints.removeAllElements();
    }
    Enumeration e1;
    // itemsOfType collects the matching items into a separate vector, so removing them during the
    // enumeration does not disturb it.
    synchronized (AppContext.poiStore) {
      e1 = AppContext.poiStore.itemsOfType(10);
    }
    while (e1.hasMoreElements()) {
      PlaceItem item = (PlaceItem) e1.nextElement();
      AppContext.poiStore.removeItem(item);
    }
  }

  /**
   * Open the record store again so that new points are kept.
   */
  public final void openStore() {
    synchronized (lock) {
      try {
        if (this.store == null) {
          // Creates the store if it does not exist, and does nothing while a store is already
          // open.
          this.store = RecordStore.openRecordStore("NavFunProtracks", true);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Delete the track stored in record store.
   */
  public final void deleteStore() throws Exception {
    // The store is closed first because the record store API refuses to delete a store that is
    // still open; a failed delete is ignored.
    close();
    try {
      System.out.println("bb remove flash");
      RecordStore.deleteRecordStore("NavFunProtracks");
    } catch (Exception e) {
    }
  }

  /**
   * Add a point to the sparse list if it is far enough from the last one.
   */
  private void addToSparse(TrackPoint r) {
    // Called with the trackPoints monitor already held, by addPoint and by rebuildSparse.
    boolean add = true;
    /* Determine whether the new point is far enough from the recent
     * points to be drawn on the screen.
     */
    if (this.sparsePoints.size() > 0) {
      TrackPoint rLast = (TrackPoint) this.sparsePoints.lastElement();
      /* Find distance in pixels */
      int px = rLast.cached.distanceTo(r.cached);
      // At the current zoom, a point 9 pixels or less from the last kept point is skipped, and one
      // at 10 pixels is kept; the first point is always kept.
      if (px <= 9) {
        /* Too close, don't add */
        add = false;
      }
    }

    if (add) {
      this.sparsePoints.addElement(r);

    }
    // Trims the sparse list to maxPoints by dropping its oldest entry, whether or not the new
    // point was added.
    if (this.sparsePoints.size() > this.maxPoints) {
      if (this.sparsePoints.size() > 0) {
        this.sparsePoints.removeElementAt(0);
      }
    }
  }

  /**
   * Add a new point to the repository
   */
  public final void addPoint(TrackPoint r, double time, double speed) {
    synchronized (trackPoints) {
      // The same object goes into both lists, so the time and speed set next are also seen through
      // the sparse list.
      addToSparse(r);
      this.trackPoints.addElement(r);
      r.setTime(time);
      r.setSpeed(speed);
      if (this.trackPoints.size() > this.maxPoints) {
        if (this.trackPoints.size() > 0) {
          this.trackPoints.removeElementAt(0);
        }
      }
    }
    try {
      synchronized (lock) {
        // Persisting happens after the list monitor is released. Each point is serialized by its
        // own save method and appended as a new record with the next record id, which gives the
        // reload order.
        if (this.store != null) {
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          DataOutputStream dos = new DataOutputStream(bos);
          r.save(dos);
          dos.flush();
          byte[] data = bos.toByteArray();
          this.store.addRecord(data, 0, data.length);
          System.out.println("bb add point to lash");
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public final void rebuildSparse() {
    synchronized (trackPoints) {
      // Replays every full-list point through addToSparse in order, so the 9-pixel filter is
      // applied afresh to the current cached positions.
      this.sparsePoints.removeAllElements();
      final int size = this.trackPoints.size();
      for (int index = 0; index < size; index++) {
        addToSparse((TrackPoint) this.trackPoints.elementAt(index));
      }
    }
  }

  public final void zoomIn() {
    synchronized (trackPoints) {
      for (int i = 0; i < this.trackPoints.size(); i++) {
        TrackPoint t = (TrackPoint) this.trackPoints.elementAt(i);
        // Cached pixel positions change with zoom, and so do the pixel gaps between points, which
        // is why the sparse list is rebuilt afterwards.
        t.cached.zoomIn();
      }
      rebuildSparse();
    }
  }

  /**
   * Update the cached position of every point.
   */
  public final void zoomOut() {
    synchronized (trackPoints) {
      for (int i = 0; i < this.trackPoints.size(); i++) {
        TrackPoint t = (TrackPoint) this.trackPoints.elementAt(i);
        t.cached.zoomOut();
      }
      rebuildSparse();
    }
  }

  public final void setZoom(int zoom) {
    try {
      // An exception from any point's setZoom ends the loop silently and skips rebuildSparse.
      synchronized (trackPoints) {
        for (int i = 0; i < this.trackPoints.size(); i++) {
          TrackPoint t = (TrackPoint) this.trackPoints.elementAt(i);
          t.setZoom(zoom);
        }
        rebuildSparse();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Lists the sparse points first and then the full list, each section preceded by its count line.
   */
  public final String toString() {
    StringBuffer buff = new StringBuffer();
    /* Show the optimized */
    buff.append(new StringBuffer().append("size_optimized=").append(this.sparsePoints.size()).append("\n").toString());
    for (int index = 0; index < this.sparsePoints.size(); index++) {
      TrackPoint ll = (TrackPoint) this.sparsePoints.elementAt(index);
      buff.append(new StringBuffer().append(ll.toString()).append("\n").toString());
    }
    buff.append(new StringBuffer().append("size_complete=").append(this.trackPoints.size()).append("\n").toString());
    for (int index = 0; index < this.trackPoints.size(); index++) {
      TrackPoint ll = (TrackPoint) this.trackPoints.elementAt(index);
      buff.append(new StringBuffer().append(ll.toString()).append("\n").toString());
    }
    return buff.toString();
  }

  public final String toGpx() {
    StringBuffer buff = new StringBuffer();
    synchronized (trackPoints) {
      for (int index = 0; index < this.trackPoints.size(); index++) {
        TrackPoint r = (TrackPoint) this.trackPoints.elementAt(index);
        // The timestamp is broken down in GMT, matching the Z written after the seconds.
        Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        ca.setTime(new Date(r.geo.timestamp));
        //== 1-based
        int month = ca.get(Calendar.MONTH) + 1;

        // Writes one trkpt element per line, with latitude and longitude attributes, the
        // elevation, and a year-month-dayThour:minute:second time whose two-digit fields come from
        // padNumber.
        buff.append(new StringBuffer().append("<trkpt")
            .append(" lat=\"").append(  r.geo.latitude).append("\"")
            .append(" lon=\"").append(r.geo.longitude).append("\">")
            .append("<ele>").append(r.geo.altitude).append("</ele>")
            .append("<time>").append(ca.get(Calendar.YEAR))
            .append("-").append(AppContext.padNumber(month, 2))
            .append("-").append(AppContext.padNumber(ca.get(Calendar.DATE), 2))
            .append("T").append(AppContext.padNumber(ca.get(Calendar.HOUR_OF_DAY), 2))
            .append(":").append(AppContext.padNumber(ca.get(Calendar.MINUTE), 2))
            .append(":").append(AppContext.padNumber(ca.get(Calendar.SECOND), 2))
            .append("Z").append("</time>")
            .append("</trkpt>\n").toString());
      }
    }
    return buff.toString();
  }

  /**
   * Draw the track on the screen.
   */
  public final void drawTrack(Graphics g, int width, int height, InputCanvas inputCanvas) {
    synchronized (trackPoints) {
      if (this.sparsePoints.size() == 0) {
        return;
      }
      // A screen position is the start offset, plus the tile difference times the tile size, plus
      // the offset inside the tile. If tileWidth() were 256, then startOffsetX -100, tileX 257,
      // startTileX 256 and offsetX 40 would give x = -100 + 256 + 40 = 196.
      int startOffsetY = AppContext.settings.area.startOffsetY;
      int mapY = AppContext.settings.area.startTileY;
      int startOffsetX = AppContext.settings.area.startOffsetX;
      int mapX = AppContext.settings.area.startTileX;
      // drawIndex keeps a sparse index near the visible part from the previous paint. When it
      // starts at Integer.MAX_VALUE or lies past a shrunken list, it is clamped to the newest
      // point.
      if (drawIndex > this.sparsePoints.size() - 1) {
        drawIndex = this.sparsePoints.size() - 1;
      }
      CachedPoint first = ((TrackPoint) sparsePoints.elementAt(drawIndex)).cached;
      int last_y = startOffsetY + (first.tileY - mapY) * CachedPoint.tileHeight() + first.offsetY;
      int last_x = startOffsetX + (first.tileX - mapX) * CachedPoint.tileWidth() + first.offsetX;
      boolean in1 = true;
      if (last_x < 0 || last_x >= width || last_y < 0 || last_y >= height) {
        in1 = false;
      }
      boolean lastLineVisible = false;
      g.setColor(this.color);
      int i;
      // The first pass walks from drawIndex toward the oldest point, drawing each segment; in1
      // tells whether the segment's newer end is on screen and in2 whether its older end is.
      for (i = drawIndex - 1; i >= 0; i--) {
        // Returns early once a repaint has been requested after lastPaintTime and more than 250 ms
        // have passed since then, leaving the rest of the track undrawn for this frame.
        if (inputCanvas.lastRepaintTime > inputCanvas.lastPaintTime
            && System.currentTimeMillis() - inputCanvas.lastPaintTime > 250) {
          return;
        }
        CachedPoint loc = ((TrackPoint) sparsePoints.elementAt(i)).cached;
        int y = startOffsetY + (loc.tileY - mapY) * CachedPoint.tileHeight() + loc.offsetY;
        int x = startOffsetX + (loc.tileX - mapX) * CachedPoint.tileWidth() + loc.offsetX;
        AppContext.drawThickLine(g, last_x, last_y, x, y, 2);
        last_x = x;
        last_y = y;
        boolean in2 = true;
        if (last_x < 0 || last_x >= width || last_y < 0 || last_y >= height) {
          in2 = false;
        }
        // The first on-screen point met in this pass becomes the new drawIndex, so the next paint
        // starts there.
        if (in1 && !lastLineVisible) {
          drawIndex = i + 1;
          /* Only once */
          lastLineVisible = true;
        }
        // Stops where the track leaves the screen, except for a simplified track of at most 20
        // sparse points, which is drawn in full.
        if (in1 && !in2) {
          if (!this.simplified || sparsePoints.size() > 20) {
            break;
          }
        }
        in1 = in2;
      }
      // If the pass reached the oldest point and that point is off screen, drawIndex resets to the
      // newest point.
      if (i == -1 && !in1) {
        drawIndex = this.sparsePoints.size() - 1;
      }
      in1 = true;
      first = ((TrackPoint) sparsePoints.elementAt(drawIndex)).cached;
      last_y = startOffsetY + (first.tileY - mapY) * CachedPoint.tileHeight() + first.offsetY;
      last_x = startOffsetX + (first.tileX - mapX) * CachedPoint.tileWidth() + first.offsetX;
      // The second pass walks from drawIndex to the newest point and treats the first segment's
      // start as visible. The first exit from the screen is stored as drawIndex before the pass
      // stops.
      for (i = drawIndex + 1; i <= this.sparsePoints.size() - 1; i++) {
        if (inputCanvas.lastRepaintTime > inputCanvas.lastPaintTime
            && System.currentTimeMillis() - inputCanvas.lastPaintTime > 250) {
          return;
        }
        CachedPoint loc = ((TrackPoint) sparsePoints.elementAt(i)).cached;
        int y = startOffsetY + (loc.tileY - mapY) * CachedPoint.tileHeight() + loc.offsetY;
        int x = startOffsetX + (loc.tileX - mapX) * CachedPoint.tileWidth() + loc.offsetX;
        AppContext.drawThickLine(g, last_x, last_y, x, y, 2);
        last_x = x;
        last_y = y;
        boolean in2 = true;
        if (last_x < 0 || last_x >= width || last_y < 0 || last_y >= height) {
          in2 = false;
        }
        if (in1 && !in2) {
          if (!this.simplified || sparsePoints.size() > 20) {
            drawIndex = i;
            break;
          }
        }
        in1 = in2;
      }
    }
  }

  public final int size() {
    int size = 0;
    synchronized (trackPoints) {
      size = this.trackPoints.size();
    }
    return size;
  }

  public final GeoPoint getLocation(int i) {
    GeoPoint loc;
    synchronized (trackPoints) {
      // Returns the stored GeoPoint object itself; an index outside the list throws from
      // elementAt.
      TrackPoint r = (TrackPoint) this.trackPoints.elementAt(i);
      loc = r.geo;
    }
    return loc;
  }

  public final double getTimeSeconds(int i) {
    double millis = 0;
    synchronized (trackPoints) {
      TrackPoint r = (TrackPoint) this.trackPoints.elementAt(i);
      // Time is measured from the first point and divided by 1000, so values of 1000 and 6000 give
      // 5.0.
      millis = r.getTime() - ((TrackPoint) this.trackPoints.elementAt(0)).getTime();
    }
    return millis / 1000.0;
  }

  public final double getElevation(int i) {
    double level = 0;
    synchronized (trackPoints) {
      TrackPoint r = (TrackPoint) this.trackPoints.elementAt(i);
      level = r.geo.altitude;
    }
    return level;
  }

  /**
   * Distance in km along the track from the first point to point i.
   */
  public final double distanceAt(int i) {
    double meters = 0;
    synchronized (trackPoints) {
      // Sums the segment lengths from point 0 to point i, so each call costs i distance
      // computations, and i = 0 gives 0. Segments of 600 and 900 give 1.5.
      for (int index = 1; index <= i; index++) {
        TrackPoint from = (TrackPoint) this.trackPoints.elementAt(index - 1);
        TrackPoint to = (TrackPoint) this.trackPoints.elementAt(index);
        meters += AppContext.distance(from.geo, to.geo);
      }
    }
    return meters / 1000.0;
  }

  public final double getSpeed(int i) {
    double speed = 0;
    synchronized (trackPoints) {
      TrackPoint r = (TrackPoint) this.trackPoints.elementAt(i);
      speed = r.getSpeed();
    }
    return speed;
  }
}
