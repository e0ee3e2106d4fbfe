package unnamed;

/**
 * Something that can be queried for a position.
 */
public interface Locatable {

  /**
   * Stop the source and release what it holds.
   */
  public void stop();

  /**
   * Return the latest location.
   */
  public GeoPoint getPosition();

  /**
   * Return true if already calculated.
   */
  public boolean isReady();
}
