/*
 * Identifies a map tile by column, row, zoom level and type, for use as a hash key.
 */
package unnamed;

public final class TileKey {
  public int zoom;
  /**
   * The tile column
   */
  public int x;
  public int y;
  public int type;

  public TileKey(int xx, int yy, int zz, int tt) {
    this.x = xx;
    this.y = yy;
    this.zoom = zz;
    this.type = tt;
  }

  public final String toString() {
    return new StringBuffer().append("x=").append(x)
        .append(" y=").append(y)
        .append(" zoom=").append(zoom)
        .append(" type=").append(type).toString();
  }

  public final int hashCode() {
    // Gives a row-major index in a grid 2^zoom tiles wide: zoom 3, y 2 and x 5 give 8*2+5 = 21.
    // Type is left out, so equals separates keys that differ only in type.
    return (int)MathUtils.pow(2.0d, zoom)* y + x;
  }

  public final boolean equals(Object o) {
    if (o instanceof TileKey) {
      TileKey other = (TileKey) o;
      return other.zoom == zoom
          && other.x == x
          && other.y == y
          && other.type == type;
    } else {
      return false;
    }
  }
}
