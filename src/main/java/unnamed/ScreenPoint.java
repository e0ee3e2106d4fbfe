/*
 * Holds a mutable pixel position and tests whether another position lies within an 8-pixel square
 * tolerance.
 */
package unnamed;

// Represents a screen position
public final class ScreenPoint {
    public int screenX;
    public int screenY;

    public ScreenPoint(int x, int y) {
        screenX = x;
        screenY = y;
    }

    public final boolean isNear(ScreenPoint other) {
        if (other == null) {
            return false;
        } else if (Math.abs(screenX - other.screenX) <= 8 && Math.abs(screenY - other.screenY) <= 8) {
            return true;
        } else {
            return false;
        }
    }

    public final String toString() {
        return "x=" + screenX + " y=" + screenY;
    }
}
