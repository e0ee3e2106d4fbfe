package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A described place shown with the waypoint icon, with type 7 instead of 5.
 */
public final class GpxWaypoint
    extends DescribedPlace {

  /**
   * Construct a marker item
   */
  public GpxWaypoint(GeoPoint loc, int zoom, String name, String description)
      throws Exception {
    super(loc, zoom, name, description);
  }

  /**
   * Return the symbol that identifies this waypoint
   */
  public final Image getIcon() {
    // The base constructor calls this, so it also sets the row height.
    return AppContext.wptIcon;
  }

  /**
   * Return the item type
   */
  public final int getType() {
    return 7;
  }
}
