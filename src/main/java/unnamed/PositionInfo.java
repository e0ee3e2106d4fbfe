/*
 * Holds the display strings and compass image for the current fix. update() reads the location
 * manager, always reformats speed, rewrites latitude, longitude and altitude when a position
 * exists, and redraws heading and compass only when the position differs from the previous one.
 * The static formatters switch to miles, mph and feet when settings.distanceUnit is 1. drawCompass
 * paints into a fresh image each time and sets targetMarkerX/Y, or -1 to hide the marker.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PositionInfo {
  public PlaceItem target = null;
  public String headingText, speedText, altitudeText;
  /**
   * These placeholders are shown until the first fix. measureLabels takes fixed-length prefixes of
   * them, so they must keep at least those lengths.
   */
  public String latitudeText = "N??  ?? ???";
  public String longitudeText = "E???  ?? ???";
  public String targetDistanceText;
  private static final Font labelFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
  /**
   * Pixel widths of the hemisphere letter plus degree digits: four characters for longitude, three
   * for latitude.
   */
  public int longitudeWidth,latitudeWidth;
  public Image compassImage;
  /**
   * -1 means no target marker should be drawn.
   */
  public int targetMarkerX = -1,targetMarkerY;
  /**
   * Null until the first update that has a position, so that first call only records the point and
   * draws no compass.
   */
  private GeoPoint lastPosition = null;
  public PositionInfo() {
    speedText = formatSpeed(0.0);
    altitudeText = formatAltitude(0);
    headingText = "???";
    targetDistanceText = "";
    measureLabels();
  }
  
  private void measureLabels() {
    longitudeWidth = labelFont.stringWidth(longitudeText.substring(0,4));
    latitudeWidth = labelFont.stringWidth(latitudeText.substring(0,3));
  }
  
  // Converts a mathematical angle in radians to a compass heading in degrees.
  public static int toHeading(double radians) {
    // Adding 0.5 rounds before the angle is turned from counterclockwise-from-east to
    // clockwise-from-north. For example, PI/2 gives 90.5, floored to 90, so heading 0. PI gives
    // 180, so -90, wrapped to 270.
    double degrees = radians / Math.PI * 180.0 + 0.5;
    int heading = 90 - (int)Math.floor(degrees);
    if (heading < 0) {
      heading += 360;
    }
    if (heading > 359) {
      heading -= 360;
    }
    return heading;
  }
  
  public static double toRadians(int heading) {
    // This is the inverse of toHeading. Heading 0 gives 90 degrees, or PI/2. Heading 180 gives
    // -90, wrapped to 270, or 3PI/2.
    double angle = (90 - heading);
    if (angle < 0) {
      angle += 360;
    }
    if (angle > 359) {
      angle -= 360;
    }
    angle = angle / 180.0 * Math.PI;
    return angle;
  }
  public static String formatSpeed(double speed) {
    int speedi = (int)Math.floor(speed + 0.5);
    String unit = UiStrings.speedKmhUnit[AppContext.languageIndex];
    if (AppContext.settings.distanceUnit == 1) {
      // Rounds after the mph conversion, so 100 km/h gives 62.14, shown as 62.
      speedi = (int)Math.floor(speed / 1.609344 + 0.5);
      unit = UiStrings.speedMphUnit[AppContext.languageIndex];
    }
    return new StringBuffer().append(AppContext.padNumber(speedi,3)).append(" ").append(unit).toString();
  }
  private void updateHeading(double heading) {
    headingText = new StringBuffer().append(AppContext.padNumber(toHeading(heading),3)).toString();
  }
  public static String formatDistance(double meters) {
    double km = meters / 1000.0;
    String unit = UiStrings.kmUnit[AppContext.languageIndex];
    if (AppContext.settings.distanceUnit == 1) {
      unit = UiStrings.miUnit[AppContext.languageIndex];
      km = km / 1.609344;
    }
    // Below 10 units, three decimals are rounded. For 2345.6 m, whole is 2 and dec is
    // floor(345.6+0.5)=346, giving "2.346". If dec rounds to 1000, it carries into whole. From 10
    // units up, the value is truncated, so 15.9 gives 15.
    int whole = (int)Math.floor(km);
    if (whole < 10) {
      int dec = (int)Math.floor((km - whole) * 1000.0 + 0.5);
      if (dec == 1000) { whole++; dec = 0; }
      return new StringBuffer().append(whole).append(".").append(AppContext.padNumber(dec,3)).append(" ").append(unit).toString();
    }
    return new StringBuffer().append(whole).append(" ").append(unit).toString();
  }
  public static String formatDistanceLabel(double meters) {
    return new StringBuffer().append(UiStrings.distancePrefix[AppContext.languageIndex]).append(formatDistance(meters)).toString();
  }
  public static String formatAltitude(int alt) {
    String sign = "";
    if (alt < 0) {
      alt = -alt;
      sign = "-";
    }
    String unit = UiStrings.altMetresLabel[AppContext.languageIndex];
    if (AppContext.settings.distanceUnit == 1) {
      // Feet are rounded after taking the magnitude, so -100 m shows the sign before 328.
      alt = (int)Math.floor(alt * 3.2808 + 0.5);
      unit = UiStrings.altFeetLabel[AppContext.languageIndex];
    }
    return new StringBuffer().append(unit).append(" ").append(sign).append(AppContext.padNumber(alt,4)).toString();
  }
  private void updateFromPosition(GeoPoint point) {
 	double lat = point.latitude;
 	double lon = point.longitude;
    altitudeText = formatAltitude(point.altitude);
    if (point != null) {
      latitudeText = (lat < 0.0D) ? "S" : "N";
      double latitude = Math.abs(lat);
      // Degrees and decimal minutes to thousandths. Latitude 52.5 gives a=52, b=30, c=0, shown as
      // "N52  30.000". Longitude uses three degree digits.
      int a = (int)Math.floor(latitude);
      int b = (int)Math.floor(60 * (latitude - a));
      int c = (int)Math.floor(1000 * (60 * (latitude - a) - b));
      latitudeText = new StringBuffer().append(latitudeText).append(AppContext.padNumber(a,2)).append("  ").append(AppContext.padNumber(b,2)).append(".").append(AppContext.padNumber(c,3)).toString();
      longitudeText = (lon < 0.0D) ? "W" : "E";
      double longitude = Math.abs(lon);
      a = (int)Math.floor(longitude);
      b = (int)Math.floor(60 * (longitude - a));
      c = (int)Math.floor(1000 * (60 * (longitude - a) - b));
      longitudeText = new StringBuffer().append(longitudeText).append(AppContext.padNumber(a,3)).append("  ").append(AppContext.padNumber(b,2)).append(".").append(AppContext.padNumber(c,3)).toString();
      measureLabels();
    }
  }
  /**
   * heading is a counterclockwise-from-east angle in radians, as toHeading expects. The rose
   * radius is 6 pixels inside the icon edge and the needle radius 14. Screen y grows downward,
   * which is why the sine terms are negated.
   */
  private void drawCompass(double heading,boolean rotate,PlaceItem wpt) {      
    double initialHeading = heading;
	double f1 = Math.cos(heading);
    double a = Math.sin(heading);
    double a1 = 0,a2 = 0;        
    // the rose is fixed when rotating, the needle turns; otherwise the reverse
    if (rotate) {
      a1 = 0.0D;
      a2 = 1.0D;
    } else {
      a1 = f1;
      a2 = a;
    }
    int size = AppContext.compassIcon.getWidth();
    compassImage = Image.createImage(size,size);
    
    Graphics g = compassImage.getGraphics();
    g.drawImage(AppContext.compassIcon,0,0,Graphics.TOP|Graphics.LEFT);
    
    int rb = size / 2 - 6;
    int rx1 = -(int)Math.floor((rb * a1));
    int ry1 = -(int)Math.floor((rb * a2));
    g.setColor(0xcee5ec);
    g.drawLine(size / 2,size / 2,size / 2 + rx1,size / 2 + ry1);
    g.drawLine(size / 2,size / 2,size / 2 - rx1,size / 2 - ry1);
    // The east and west arms are the north vector turned 90 degrees, (-ry1, rx1).
    g.drawLine(size / 2,size / 2,size / 2 - ry1,size / 2 + rx1);
    g.drawLine(size / 2,size / 2,size / 2 + ry1,size / 2 - rx1);
    g.drawImage(AppContext.northIcon,size / 2 + rx1 - 1,size / 2 + ry1 - 1,Graphics.VCENTER|Graphics.HCENTER);
    g.drawImage(AppContext.southIcon,size / 2 - rx1 - 1,size / 2 - ry1 - 1,Graphics.VCENTER|Graphics.HCENTER);
    g.drawImage(AppContext.eastIcon,size / 2 - ry1 - 1,size / 2 + rx1 - 1,Graphics.VCENTER|Graphics.HCENTER);
    g.drawImage(AppContext.westIcon,size / 2 + ry1 - 1,size / 2 - rx1 - 1,Graphics.VCENTER|Graphics.HCENTER);
    
    if (rotate) {
      a1 = f1;
      a2 = a;
    } else {
      a1 = 0.0D;
      a2 = 1.0D;
      // When not rotating, the needle is fixed pointing up, the same as heading PI/2.
      heading = Math.PI/2.0;
    }
    int needleRadius = size / 2 - 14;
    int ax1 = (int)Math.floor((needleRadius * a1));
    int ay1 = -(int)Math.floor((needleRadius * a2));
    
    // The needle's tail corners sit at heading ±135 degrees, so the two triangles from the centre
    // form an arrowhead.
    double a5 = Math.cos(heading - 3.0 / 4.0 * Math.PI);
    double a6 = Math.sin(heading - 3.0 / 4.0 * Math.PI);
    double a7 = Math.cos(heading + 3.0 / 4.0 * Math.PI);
    double a8 = Math.sin(heading + 3.0 / 4.0 * Math.PI);
    int ix1 = (int)Math.floor(needleRadius * a5);
    int iy1 = -(int)Math.floor(needleRadius * a6);
    int ix2 = (int)Math.floor(needleRadius * a7);
    int iy2 = -(int)Math.floor(needleRadius * a8);
    g.setColor(0x90d9);
    g.fillTriangle(size / 2,size / 2,size / 2 + ax1,size / 2 + ay1,size / 2 + ix1,size / 2 + iy1);
    g.fillTriangle(size / 2,size / 2,size / 2 + ax1,size / 2 + ay1,size / 2 + ix2,size / 2 + iy2);
    g.setColor(0);
    g.drawLine(size / 2 + ax1,size / 2 + ay1,size / 2 + ix1,size / 2 + iy1);
    g.drawLine(size / 2 + ix1,size / 2 + iy1,size / 2,size / 2);
    g.drawLine(size / 2,size / 2,size / 2 + ix2,size / 2 + iy2);
    g.drawLine(size / 2 + ix2,size / 2 + iy2,size / 2 + ax1,size / 2 + ay1);
    if (wpt != null) {
      double distance[] = AppContext.distanceAndBearing(AppContext.locationManager.getPosition(),wpt.getLocation());
      double t_ori = 0;
      targetDistanceText = formatDistance(distance[0]);
      if (rotate) {
        t_ori = distance[1];
      } else {
        // Without rotation the rose is turned by the current heading, so the target bearing is
        // shifted by PI/2 minus heading to stay aligned with it.
        t_ori = distance[1] - initialHeading + Math.PI/2.0;
      }
      System.out.println(new StringBuffer().append("t_ori=").append(t_ori/Math.PI * 180.0).toString());
	  double t_cos = Math.cos(t_ori);
      double t_sin = Math.sin(t_ori);
      double t_x = (size / 2 - 3) * t_cos;
      double t_y = (size / 2 - 3) * t_sin;
      synchronized (this) {
        // The marker sits 3 pixels inside the icon radius, shifted 2 pixels right.
        targetMarkerX = (size / 2) + (int)Math.floor(t_x) + 2;
        targetMarkerY = (size / 2) -(int)Math.floor(t_y);
      }
    } else {
      targetMarkerX = -1;
    }
  } 
  public final synchronized void update(boolean screenRotate) {
    GeoPoint point = AppContext.locationManager.getPosition();
    double heading = AppContext.locationManager.rotation; 
    // formatSpeed labels its input as km/h, so the manager's speed is scaled by 3600 first.
    speedText = formatSpeed(AppContext.locationManager.speed * 3600.0);
	// Needs a previous position, so the compass is first drawn on the second fix that differs from
	// the last one.
	if (point != null && lastPosition != null && !point.equals(lastPosition)) {
        updateHeading(heading);           
        drawCompass(heading,screenRotate,target);
		lastPosition = point;
    }    
    if (point != null) {
      updateFromPosition(point);
      lastPosition = point;
    }
    // Losing the fix hides the marker but keeps the last text and compass image.
    if (point == null) {
      targetMarkerX = -1;
    }
  }
}
