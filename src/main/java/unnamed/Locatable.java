package unnamed;

/**
 * Something that can be queried for a position.
 */
public interface Locatable {

  /**
   * Start the source.
   */
  public void start();

  /**
   * Return the latest location.
   */
  public GeoPoint getPosition();

  /**
   * Return true if already calculated.
   */
  public boolean isReady();
}
