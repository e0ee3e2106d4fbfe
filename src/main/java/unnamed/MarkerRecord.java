package unnamed;

import javax.microedition.lcdui.Image;

public final class MarkerRecord
    extends Waypoint3 {

  /**
   * Construct a marker item
   */
  public MarkerRecord(GeoPoint loc, int position, String key, String comment)
      throws Exception {
    super(loc, position, key, comment);
  }

  /**
   * Return the symbol that identifies this waypoint
   */
  public final Image getIcon() {
    return AppContext.wptIcon;
  }

  /**
   * Return the item type
   */
  public final int getIndex() {
    return 7;
  }
}
