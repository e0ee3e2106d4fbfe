package unnamed;

/**
 * Mutable pair of integer coordinates whose fields are read and written directly.
 */
public final class IntPoint {
  /**
   * X coordinate.
   */
  public int x;

  /**
   * Y coordinate.
   */
  public int y;

  /**
   * Constructor for integer based point.
   *
   * @param xx x coordinate
   * @param yy y coordinate
   */
  public IntPoint(int xx, int yy) {
    x = xx;
    y = yy;
  }

  private IntPoint() {
  }
}
