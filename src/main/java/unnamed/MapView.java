/*
 * Composes the map screen in one off-screen image and returns it from render. Tiles, tracks, the
 * own marker, place items, status icons, scale bar, details, an overlay and the cursor are painted
 * in that order, so later layers cover earlier ones. Zooming and panning change the shared area
 * and zoom level in AppContext.settings, then bring the projected points of the items, tracks and
 * own marker to the new level. Panning, zooming, recentring and cursor access lock the poi store
 * object. drawItems picks the item near the cursor or near the position, and getSelected returns
 * that pick.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * draws the map with its tiles, items and overlays
 */
public final class MapView {
	
  private int width;

  private int height;

  /**
   * Image of the view size, created once. Every draw step paints into it, and render returns this
   * same image.
   */
  private Image buffer;

  /**
   * Its line height sets the height of every text box.
   */
  private static final Font font = Font.getFont(Font.FACE_SYSTEM, 
						Font.STYLE_PLAIN,
						 Font.SIZE_SMALL);

  /**
   * Item picked by the last drawItems, read under the poi store lock. render clears it after
   * drawing the overlay.
   */
  private PlaceItem selectedItem = null;

  private Buddy ownMarker;

  private BaseCanvas parent;

  /**
   * Counts zoom-ins since the last full reload. zoomLayersOut lowers it, possibly below zero, and
   * zoomLayersIn resets a negative count to 0.
   */
  private int updateCounter = 0;

  /**
   * Set by drawInfoBox and cleared in each render before the overlay, so drawCompass draws only
   * when the last render reached the info box.
   */
  private boolean compassVisible = false;

  /**
   * Zoom and tile row for which scaleText and scaleLength were computed; -1 forces a
   * recomputation.
   */
  private int scaleZoom = -1;

  private int scaleTileY = -1;

  private String scaleText = "";

  private int scaleLength = 1;

  /**
   * Rounded distance the bar stands for, in km or miles, used as the base when previewing another
   * zoom.
   */
  public double scaleValue = 1.0;

  public PositionInfo infoBox = new PositionInfo();


  public MapView(int aWidth, int aHeight, BaseCanvas aParent)
	throws Exception
  {
	this.parent = aParent;
	width = aWidth;
	height = aHeight;
	// The buffer size is fixed here for the life of this view.
	buffer = Image.createImage(width, height);
	ownMarker = new Buddy(AppContext.settings.ownKey, AppContext.settings.nickname, 
					 AppContext.locationManager.getPosition(),
					 AppContext.settings.zoom);

	// Brings every item, both tracks and the own marker to the saved zoom before the first render.
	reloadLayers();

	AppContext.recordedTrack.setZoom(AppContext.settings.zoom);
	AppContext.loadedTrack.setZoom(AppContext.settings.zoom);

	// The target starts as the shared selected item.
	infoBox.target = AppContext.selectedItem;
  }


  /*
   * draw the compass overlay if visible.
   */
  public final void drawCompass(Graphics g)
  {
    int x = -1;
    int y = 0;
    // Reads both coordinates under the infoBox lock so they come from the same update; x = -1
    // means there is no marker position.
    synchronized (infoBox) {
      x = infoBox.targetMarkerX;
      y = infoBox.targetMarkerY;
    }
     
    if(x != -1 && compassVisible) {
      System.out.println("compass_x="+x);
      g.drawImage(AppContext.target2Icon, x, y, Graphics.VCENTER | Graphics.HCENTER);
    }
  }

  // update the route layer with the current position
  public final void refresh()
    throws Exception
  {
    // Only the own marker moves, to the current location at the current zoom.
    ownMarker.setPosition(AppContext.locationManager.getPosition(), AppContext.settings.zoom);
  }


  private void reloadLayers()
    throws Exception
  {
    // Unlike the step methods, this reprojects every item, visible or not.
    synchronized (AppContext.poiStore) {
      for (Enumeration iter = AppContext.poiStore.allItems(); iter.hasMoreElements(); ) {
	PlaceItem item = (PlaceItem)iter.nextElement();
	item.setZoom(AppContext.settings.zoom);
      }
    }

    AppContext.recordedTrack.setZoom(AppContext.settings.zoom);
    AppContext.loadedTrack.setZoom(AppContext.settings.zoom);

    ownMarker.setZoom(AppContext.settings.zoom);
  }


  private void zoomLayersIn()
    throws Exception
  {
    // Starting from 0, calls 1 and 2 step by one level and call 3 resets the count and reloads
    // everything. Invisible items are never stepped, so only such a reload brings them to the
    // current level.
    if(updateCounter < 0)
      updateCounter = 0;
    updateCounter = updateCounter + 1;
    if(updateCounter > 2) {
      updateCounter = 0;
      reloadLayers();
      System.out.println("Complete update");
      return;
    }

    synchronized (AppContext.poiStore) {
      for (Enumeration iter = AppContext.poiStore.allItems(); iter.hasMoreElements(); ) {
	PlaceItem item = (PlaceItem)iter.nextElement();
	if(item.isVisible()) {
	  item.getProjected().zoomIn();
	}
      }
    }

    AppContext.recordedTrack.zoomIn();
    AppContext.loadedTrack.zoomIn();

    if(ownMarker.isVisible()) {
      ownMarker.marker.zoomIn();
    }
  }


  private void zoomLayersOut()
    throws Exception
  {
    // Zooming out never triggers a reload; the count only drops.
    updateCounter = updateCounter - 1;

    synchronized (AppContext.poiStore) {
      for (Enumeration iter = AppContext.poiStore.allItems(); iter.hasMoreElements(); ) {
	PlaceItem item = (PlaceItem)iter.nextElement();
	if(item.isVisible()) {
	  item.getProjected().zoomOut();
	}
      }
    }

    AppContext.recordedTrack.zoomOut();
    AppContext.loadedTrack.zoomOut();

    if(ownMarker.isVisible()) {
      ownMarker.marker.zoomOut();
    }
  }


  // re-centre the map on the given coordinates.
  public final void recenter(double lat, double lng)
    throws Exception
  {
    synchronized (AppContext.poiStore) {
      // Keeps the cursor's screen coordinates across the rebuild, so only the map moves under it.
      int panX = AppContext.settings.area.cursorX;
      int panY = AppContext.settings.area.cursorY;
      AppContext.settings.area = new MapPosition(lat, lng, AppContext.settings.zoom, width, height);
      AppContext.settings.area.setCursor(panX, panY);
    }
  }

  public static void panMap(int dX, int dY)
  {
    synchronized (AppContext.poiStore) {
      AppContext.settings.area.move(dX, dY);
    }
  }

  public static boolean canZoomBy(int deltaLevel)
  {
    // Zoom must stay within 1 to 20: at 19, +1 is allowed and +2 is not.
    int newLevel = AppContext.settings.zoom + deltaLevel;
    if(newLevel >= 1 && newLevel <= 20)
      return true;
    return false;
  }

  public final int zoomIn()
    throws Exception
  {
    if(AppContext.settings.zoom < 20) {
      System.out.println("zoom in");
      synchronized (AppContext.poiStore) {
	// Zoom is raised before zoomLayersIn because a full reload there reads settings.zoom. At 20
	// nothing changes and 20 is returned.
	AppContext.settings.zoom++;
	AppContext.settings.area.zoomIn();
	zoomLayersIn();
      }
    }
    return AppContext.settings.zoom;
  }

  public final int zoomOut()
    throws Exception
  {
    if(AppContext.settings.zoom > 1) {
      System.out.println("zoom out");
      synchronized (AppContext.poiStore) {
	AppContext.settings.zoom--;
	AppContext.settings.area.zoomOut();
	zoomLayersOut();
      }
    }
    return AppContext.settings.zoom;
  }


  private void drawOverlay(final boolean directionsHidden)
  {
    DirectionsWidget dw;
    // Directions replace the info box unless the caller hides them.
    if((dw = AppContext.directionsWidget) != null && !directionsHidden) {
      dw.paint(buffer.getGraphics(), 0, 0);
    } else {
      drawInfoBox();
    }
  }

  private void drawInfoBox()
  {
    // Set before the compass image check, so it is true even when the box is skipped.
    compassVisible = true;

    Graphics g = buffer.getGraphics();
    g.setColor(0x759b);
    g.setFont(font);

    if (infoBox.compassImage == null)
      return;

    // The compass square is the image width plus a 1-pixel border on each side. The text boxes
    // start 2 pixels to its right.
    int compassSize = 2 + infoBox.compassImage.getWidth();
    AppContext.drawBox(g, 0, 0, compassSize, compassSize);

    g.drawImage(infoBox.compassImage, 1, 1, Graphics.TOP | Graphics.LEFT); 

    String tmp = infoBox.speedText;

    AppContext.drawBox(g, compassSize + 2, 0, font.stringWidth(tmp) + 4, font.getHeight() * 2);
    g.setColor(0xffffff);
    g.drawString(tmp, compassSize + 4, 0, Graphics.TOP | Graphics.LEFT);

    tmp = infoBox.headingText;

    g.drawString(tmp, compassSize + 4, font.getHeight(), Graphics.TOP | Graphics.LEFT);

    AppContext.drawDegreeSign(g, compassSize + 4 + 1 + font.stringWidth(tmp), font.getHeight() + 1);

    if(infoBox.target != null) {

      // The target line sits below the two text lines: with a font height of 12, y = 3 + 24 = 27.
      int y  = 1 + 2 + font.getHeight() * 2;
      tmp = infoBox.targetDistanceText;
      int w = font.stringWidth(tmp) + 6 + AppContext.target2Icon.getWidth();

      g.setColor(0x759b);
      AppContext.drawBox(g, compassSize + 2, y, w, font.getHeight());

      g.setColor(0xffffff);
      g.drawString(tmp, compassSize + 4, y, Graphics.TOP | Graphics.LEFT);

      // The icon sits at the right end of the distance box, centred vertically on the line.
      g.drawImage(AppContext.target2Icon, (compassSize + w - AppContext.target2Icon.getWidth()), 
		  y + font.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
    }
  }


  private void drawDetails(PositionInfo info, int bottomOffset)
  {
    Graphics g = buffer.getGraphics();
    int h = 0;

    // The box width comes from a fixed sample coordinate, so it does not shift as values change.
    int textWidth = 4 + font.stringWidth("N 000 00.000  ");
    // One line is added for altitude and two for the coordinates. With both shown and a font
    // height of 10, h = 30 and the box top is height - bottomOffset - 30.
    if(AppContext.settings.showAltitude)
      h = h + font.getHeight();
    if(AppContext.settings.showCoordinates)
      h = h + 2 * font.getHeight();
    g.setColor(0x759b);
    int y = height - bottomOffset - h;
    AppContext.drawBox(g, width - textWidth - 4, y, textWidth + 4, h);
    g.setColor(0xffffff);
    g.setFont(font);

    if(AppContext.settings.showAltitude) {
      g.drawString(info.altitudeText,(width - textWidth) + 2, y, Graphics.TOP | Graphics.LEFT);
      y = y + font.getHeight();
    }
    if(AppContext.settings.showCoordinates) {
      g.drawString(info.latitudeText,(width - textWidth) + 2, y, Graphics.TOP | Graphics.LEFT);
      // The degree sign goes after the text, placed with widths taken from the info object.
      AppContext.drawDegreeSign(g, info.latitudeWidth + (width - textWidth) + 2, y + 1);
      y = y + font.getHeight();
      g.drawString(info.longitudeText,(width - textWidth) + 2, y, Graphics.TOP | Graphics.LEFT);
      AppContext.drawDegreeSign(g, info.longitudeWidth + (width - textWidth) + 2, y + 1);
    }
  }

  // paint the image tiles to form the background map image.
  private void drawTiles()
  {
    Graphics g = buffer.getGraphics();
    g.setColor(0xffffff);
    g.fillRect(0, 0, width, height);


    int tileY = AppContext.settings.area.startTileY;
    int pixY = AppContext.settings.area.startOffsetY;
    int maxHTiles = CachedPoint.tileRows(AppContext.settings.zoom);
    int maxWTiles = CachedPoint.tileColumns(AppContext.settings.zoom);
    AppContext.tileCache.clearQueue();
    // Rows and columns stop at the screen edge or after the number of tiles the zoom level has, so
    // a world smaller than the screen is not repeated.
    while (pixY < height && tileY < AppContext.settings.area.startTileY + maxHTiles) {
      int tileX = AppContext.settings.area.startTileX;
      int pixX = AppContext.settings.area.startOffsetX;
      while (pixX < width && tileX <  AppContext.settings.area.startTileX + maxWTiles) {
	Image img = AppContext.tileCache.getImage(tileX, tileY,
					  AppContext.settings.zoom,
					  AppContext.settings.mapType);
	if(img == null) {
	  img = Tile.getLoadingImage();
	  g.drawImage(img, pixX, pixY, Graphics.TOP | Graphics.LEFT);
	} else {
	  g.drawImage(img, pixX, pixY, Graphics.TOP | Graphics.LEFT);
	}
	pixX =  pixX + CachedPoint.tileWidth();
	tileX = tileX + 1;
      }
      pixY = pixY + CachedPoint.tileHeight();
      tileY = tileY + 1;
    }
  }


  public final PlaceItem getSelected()
  {
    synchronized (AppContext.poiStore) {
      return selectedItem;
    }
  }

  private boolean drawItems(boolean followPosition)
  {
    PlaceItem ti = null;
    Graphics g = buffer.getGraphics();
    int pixY = AppContext.settings.area.startOffsetY;
    int tileY = AppContext.settings.area.startTileY;
    int pixX = AppContext.settings.area.startOffsetX;
    int tileX = AppContext.settings.area.startTileX;

    synchronized (AppContext.poiStore) {
      for (Enumeration iter = AppContext.poiStore.allItems(); iter.hasMoreElements(); ) {
	PlaceItem item = (PlaceItem)iter.nextElement();
	if(item.isVisible()) {
	  CachedPoint point = item.getProjected();
	  // Screen position is the start offset, plus the whole tiles between the point and the start
	  // tile, plus the offset inside the tile. A start offset of -40, one tile right, an offset of
	  // 30 and a tile width of 256 give x = 246.
	  int y = pixY + (point.tileY - tileY) * CachedPoint.tileHeight() + point.offsetY;
	  int x = pixX + (point.tileX - tileX) * CachedPoint.tileWidth() + point.offsetX;
	  // Points on or beyond an edge are skipped, including those at exactly 0.
	  if(x > 0 && x < width && y > 0 && y < height) {
	    item.paintAt(g, x, y, true);
	    if(item == infoBox.target) {
	      // Items of type 8 get no target icon even when they are the target.
	      if(item.getType() != 8) {
		g.drawImage(AppContext.targetIcon, x + 6, y - 6, Graphics.VCENTER | Graphics.HCENTER);
	      }
	    }
	    // When several items are near the cursor, the last one enumerated wins.
	    if(isNear(x, y)) {
	      ti = item;
	    }
	  }
	}
      }
    }

    boolean paintOverlay = true;
    boolean selectionChanged = false;

    PlaceItem ti1 = findNearest();
    // While following the position, the nearest type-10 item replaces the cursor pick.
    if(followPosition && ti1 != null) {
      ti = ti1;
      selectionChanged = true;
    } 

    // The item panel is painted for a cursor pick when not following, or for a nearest item when
    // following. The return value then tells render to skip the overlay.
    if(ti != null && (!followPosition || selectionChanged)) {
      ti.paint(parent, g, 0, 0, width - AppContext.gpsOkIcon.getWidth() - 8);
      paintOverlay = false;
    }

    // The pick is stored even when its panel was not painted.
    synchronized (AppContext.poiStore) {
      selectedItem = ti;
    }
    return !paintOverlay;
  }


  private boolean drawOwnMarker()
  {
    Graphics g = buffer.getGraphics();
    if(ownMarker.position != null) {
      int pixY = AppContext.settings.area.startOffsetY;
      int tileY = AppContext.settings.area.startTileY;
      int pixX = AppContext.settings.area.startOffsetX;
      int tileX = AppContext.settings.area.startTileX;
      CachedPoint point = ownMarker.marker;
      int y = pixY + (point.tileY - tileY) * CachedPoint.tileHeight() + point.offsetY;
      int x = pixX + (point.tileX - tileX) * CachedPoint.tileWidth() + point.offsetX;
      g.drawImage(ownMarker.getIcon(), x, y, Graphics.VCENTER | Graphics.HCENTER);
      isNear(x, y);
    }
    synchronized (this) {
    }
    return false;
  }


  private int drawGpsIcon(int gpsState, int y)
  {
    // State 0 draws nothing, 1 draws the red icon, and any other value draws the ok icon.
    if(gpsState == 0)
      return y;

    Image img;
    if(gpsState == 1)
      img = AppContext.gpsRedIcon;
    else
      img = AppContext.gpsOkIcon;

    Graphics g = buffer.getGraphics();
    // Icons are right-aligned at the right edge. Each one returns the y for the next icon, 2
    // pixels below itself.
    g.drawImage(img, width, y, Graphics.RIGHT | Graphics.TOP);
    return y + img.getHeight() + 2;
  }



  private int drawRecordingIcon(int y)
  {
    Graphics g = buffer.getGraphics();
    Image img;

    // The active icon needs the tracker active and a blank status; otherwise the off icon is
    // drawn.
    if(AppContext.buddyTracker.active && AppContext.buddyTracker.getStatus().equals(""))
      img = AppContext.recordingIcon;
    else
      img = AppContext.recordingOffIcon;

    g.drawImage(img, width, y, Graphics.RIGHT | Graphics.TOP);
    return y + img.getHeight() + 2;
  }


  private int drawSpeedCamIcon(int y)
  {
    Graphics g = buffer.getGraphics();
    // Nothing is drawn and y stays the same unless logged in.
    if(AppContext.speedCamService.loggedIn) {
      Image img = null;
      if(AppContext.speedCamService.isConnected()) {
	img = AppContext.speedCamIcon;
      } else {
	img = AppContext.speedCamErrorIcon;
      }
      g.drawImage(img, width, y, Graphics.RIGHT | Graphics.TOP);
      y = y + img.getHeight() + 2;
    }
    return y;
  }


  /**
   * Switch the main screen to another item and load google directions as
   * needed.
   */
  public final void setTarget(PlaceItem item , int targetMode)
  {
    // Mode 2 with an item builds a directions widget. If that fails, a notice is shown and the
    // previous widget stays.
    if(targetMode == 2 && item != null) {
      try {
	AppContext.directionsWidget = new 
	  DirectionsWidget(parent, width - AppContext.gpsOkIcon.getWidth() - 8, item.getLocation());
      } catch (Exception e) {
	AppContext.showNotice("Error setting up google directions " + e.getMessage());
	e.printStackTrace();
      }
    }
    // A null item or mode 1 removes directions; other modes leave the widget as it is.
    if(item == null || targetMode == 1) {
      AppContext.directionsWidget = null;
    }
    synchronized (this) {
      // The target is kept both in the shared selection and in infoBox.
      AppContext.selectedItem = item;
      infoBox.target = item;
    }
  }


  public final PlaceItem getTarget()
  {
    return infoBox.target;
  }


  // for UI purposes, search roughly for nearby items
  private static PlaceItem findNearest() 
  {
    PlaceItem candidate = null;
    double shortestDistance = Double.MAX_VALUE;
    GeoPoint ref;
    if((ref = AppContext.locationManager.getPosition()) != null) {
      // Search radius is speed × 10000 but at least 50: speed 0.002 gives 50 and 0.01 gives 100.
      double maxThreshold = Math.max(50, AppContext.locationManager.speed * 1000 * 10);
      double maxSquared = maxThreshold * maxThreshold;
      // Flat approximation in metres. Degrees of latitude use the meridian circumference, and
      // degrees of longitude use the equator length scaled by cos(latitude).
      double latToMetres = 40007.0 * 1000 / 360; 
      double lonToMetres = 
	40075.0 * 1000 * Math.cos(ref.latitude / 180 * Math.PI) / 360;

      // Only items of type 10 are candidates.
      for (Enumeration iter = AppContext.poiStore.itemsOfType(10); iter.hasMoreElements(); ) {
	PlaceItem candidate0 = (PlaceItem)iter.nextElement();
	double latDifference =
	  (candidate0.getLocation().latitude - ref.latitude) * latToMetres;
	double lonDifference =
	  (candidate0.getLocation().longitude - ref.longitude) * lonToMetres;
	double distanceSquared = (lonDifference * lonDifference + latDifference * latDifference);
	// Squared distances are compared directly, which keeps their order without square roots.
	if(distanceSquared < maxSquared && distanceSquared < shortestDistance) {
	  shortestDistance = distanceSquared;
	  candidate = candidate0;
	}
      }
    }
    return candidate;
  }



  // compose and return the map image.
  public final Image render(int footerOffset, int gpsState, boolean withScale, boolean followPosition, boolean directionsHidden)
    throws Exception
  {
    drawTiles();
    AppContext.loadedTrack.drawTrack(buffer.getGraphics(), width, height, parent);

    if(!(AppContext.settings.trackStoreName.equals(""))) {
      AppContext.recordedTrack.drawTrack(buffer.getGraphics(), width, height, parent);
    }

    // The own marker is drawn only when not following the position.
    if(!followPosition)
      drawOwnMarker();

    boolean otherPaintOnTop = drawItems(followPosition);

    // Status icons stack down the top right corner, starting at y = 0.
    drawSpeedCamIcon(drawRecordingIcon(drawGpsIcon(gpsState, 0)));

    if(withScale && AppContext.settings.showScale && AppContext.settings.showDashboard == 1)
      drawScale(footerOffset, buffer.getGraphics(), 0);

    // Info texts are refreshed before the details and the overlay read them.
    infoBox.update(false);

    if((AppContext.settings.showCoordinates || AppContext.settings.showAltitude)
	  && AppContext.settings.showDashboard == 1)
      drawDetails(infoBox, footerOffset);

    compassVisible = false;

    // The overlay needs directions or a dashboard info box, and is skipped when drawItems already
    // painted an item panel.
    if((AppContext.directionsWidget != null || AppContext.settings.showInfoBox && AppContext.settings.showDashboard == 1)
	&& ! otherPaintOnTop) {
      drawOverlay(directionsHidden);
      selectedItem = null;
    }

    int pX; 
    int pY; 
    synchronized (AppContext.poiStore) {
      pX = AppContext.settings.area.cursorX;
      pY = AppContext.settings.area.cursorY;
    }

    
    Image crosshair;

    Graphics g;
    // Following uses a centred cursor image; otherwise an alternate image is anchored by its
    // bottom-left corner at the cursor.
    if(followPosition) {
      g = buffer.getGraphics();
      crosshair = AppContext.pencilIcons[AppContext.settings.cursorStyle];
      g.drawImage(crosshair, pX, pY, Graphics.VCENTER | Graphics.HCENTER);
    } else {
      g = buffer.getGraphics();
      crosshair = AppContext.pencilIconsAlt[AppContext.settings.cursorStyle];
      g.drawImage(crosshair, pX, pY, Graphics.BOTTOM | Graphics.LEFT); 
    }
	
    return buffer;
  }



  // add a new item at the current cursor position.
  public static boolean addPoint()
    throws Exception
  {
    // The cursor tile and pixel are converted to coordinates at the current zoom.
    double lng =
	CachedPoint.toLongitude(AppContext.settings.area.tileX, 
				       AppContext.settings.area.getPixelX(), 
				       AppContext.settings.zoom);
    double lat =
	CachedPoint.toLatitude(AppContext.settings.area.tileY, 
				       AppContext.settings.area.getPixelY(), 
				       AppContext.settings.zoom);

    // The default name uses the count of existing user waypoints plus one: with 3 existing, the
    // suffix is 4.
    int index = 1;

    synchronized (AppContext.poiStore) {
      for (Enumeration iter = AppContext.poiStore.allItems(); iter.hasMoreElements(); ) {
	PlaceItem layerItem = (PlaceItem)iter.nextElement();
	if(layerItem instanceof UserWaypoint) {
	  index = index + 1;
	}
      }
    }
    String desc = UiStrings.waypointPrefix[AppContext.languageIndex] + index;

    WaypointEditor editor = 
      new WaypointEditor(lng, lat, desc);

    // A false result is returned at once and nothing is added.
    boolean more = editor.waitForResult();
    if(!more)
      return more;

    // A new item is stored, saved and projected at the current zoom before true is returned.
    if(editor.result != null) {
      AppContext.poiStore.addItem(editor.result);
      AppContext.poiStore.save();
      editor.result.setZoom(AppContext.settings.zoom);
    }
    return true;
  }


  private static void drawLabel(Graphics g, int x, int y, int lineWidth, String txt)
  {
    int lineY = y;
    // Draws a baseline with 3-pixel ticks up at both ends; the text ends 4 pixels above it.
    g.drawLine(x, lineY, x + lineWidth, lineY);
    g.drawLine(x, lineY, x, lineY - 3);
    g.drawLine(x + lineWidth, lineY, x + lineWidth, lineY - 3);
    g.drawString(txt, x, lineY - 4, Graphics.BOTTOM | Graphics.LEFT); 
  }


  private void drawScaleBar(int bottomOffset, Graphics g, int lineWidth, String txt)
  {
    // A white copy one pixel right and down goes under the black one, so the bar stays readable on
    // both dark and light tiles.
    g.setColor(0xffffff);
    drawLabel(g, 4, height - 3 - bottomOffset, lineWidth, txt);
    g.setColor(0x000000);
    drawLabel(g, 3, height - 4 - bottomOffset, lineWidth, txt);
  }

  public final void resetScaleZoom()
  {
    scaleZoom = -1;
  } 


  public final void drawScale(int footerOffset, Graphics g, int zoomDifference)
    throws Exception
  {
    int lineWidth = scaleLength;
    String txt = scaleText;
    // Previewing another zoom halves or doubles the cached value per level and keeps the bar
    // length: 2 km with zoomDifference 1 reads 1.0 km.
    if(zoomDifference != 0) {
      double x = scaleValue;
      String unit = UiStrings.kmUnit[AppContext.languageIndex];
      if(AppContext.settings.distanceUnit == 1)
      unit = UiStrings.miUnit[AppContext.languageIndex];
      if(zoomDifference > 0) {
	x = x / MathUtils.pow(2, zoomDifference);
      } else {
	x = x * MathUtils.pow(2, -zoomDifference);
      }
      txt = x + " " + unit;
      lineWidth = scaleLength;
    } else {

      // Recomputed only when the tile row or zoom changes, since the scale depends on latitude and
      // zoom.
      if(AppContext.settings.area.tileY != scaleTileY || 
	 AppContext.settings.zoom != scaleZoom) {
	scaleTileY = AppContext.settings.area.tileY;
	scaleZoom = AppContext.settings.zoom;
	// Km per pixel = equator length × |cos(latitude at the middle of the tile row)| / (2^zoom ×
	// tile width).
	double scaleSpread = 40075 * Math.abs(Math.cos(CachedPoint.toLatitude(scaleTileY, CachedPoint.tileHeight() / 2, scaleZoom) / 180 * Math.PI)) /
	             (MathUtils.pow(2, scaleZoom + zoomDifference) * CachedPoint.tileWidth());
	String unit = UiStrings.kmUnit[AppContext.languageIndex];
	if(AppContext.settings.distanceUnit == 1) {
	  scaleSpread = scaleSpread / 1.609344;
	  unit = UiStrings.miUnit[AppContext.languageIndex];
	}

	// Half the view width is rounded down to a neat value, and the bar length follows from it.
	// With 0.01 km per pixel and a width of 240 this gives 1.2, rounded to 1, which makes a
	// 100-pixel bar.
	double scaleMetricSpread = scaleSpread * (width / 2);
	double scaleCandidate = 
	    roundScale(scaleMetricSpread);
	scaleLength = (int) (scaleCandidate / scaleSpread);
	scaleText = scaleCandidate + " " + unit;
	scaleValue = scaleCandidate;
      }
      txt = scaleText;
      lineWidth = scaleLength;
    }
    drawScaleBar(footerOffset, g, lineWidth, txt);
  }

  // rounds down to 5, 2 or 1 times a power of ten.
  private static double roundScale(double aMeasurement)
    throws Exception
  {
    // Picks 5, 2 or 1 times the power of ten at or below the value: 730 gives 500, and 150 gives
    // 100 because 500 and 200 both exceed it.
    double factor = MathUtils.pow(10, (int) Math.floor(MathUtils.log10(aMeasurement)));
    double x = 5 * factor;
    double y = 2 * factor;
    if(x <= aMeasurement)
      return x;
    if(y <= aMeasurement)
      return y;
    else 
      return factor;
  }


  public static void setCursor(int pixelsX, int pixelsY)
  {
    synchronized (AppContext.poiStore) {
      AppContext.settings.area.setCursor(pixelsX, pixelsY);
    }
  }


  public static ScreenPoint getCursor()
  {
    synchronized (AppContext.poiStore) {
      // Returns a new point, a snapshot taken under the lock.
      return new ScreenPoint(AppContext.settings.area.cursorX, AppContext.settings.area.cursorY);
    }
  }


  private static boolean isNear(int x, int y)
  {
    synchronized (AppContext.poiStore) {
      int pX = AppContext.settings.area.cursorX;
      int pY = AppContext.settings.area.cursorY;
      // Near means within 10 pixels on each axis, edges included. With the cursor at (100,80),
      // (110,70) is near and (111,80) is not.
      return (x >= pX - 10) && (x <= pX + 10)
	&& (y >= pY - 10) && (y <= pY + 10);
    }
  }

}
