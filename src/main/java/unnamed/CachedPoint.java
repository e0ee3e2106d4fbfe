package unnamed;

/**
 * A position projected on the map tiles (Google Mercator): at zoom level z the
 * world is 2^z by 2^z tiles of 256 by 256 pixels, tile 0/0 at the north-west
 * corner, as MapPosition and Tile use them.
 */
public final class CachedPoint {
	private static final int TILE_SIZE = 256;

	/** Latitudes beyond this have no place on the square Mercator map. */
	private static final double MAX_LATITUDE = 85.0511287798;

	public int tileX;
	public int tileY;
	public int offsetX;
	public int offsetY;

	public CachedPoint(double latitude, double longitude, int zoom) throws Exception {
		double size = (double) TILE_SIZE * MathUtils.intPow(2, zoom);
		if (latitude > MAX_LATITUDE) {
			latitude = MAX_LATITUDE;
		} else if (latitude < -MAX_LATITUDE) {
			latitude = -MAX_LATITUDE;
		}
		double x = (longitude + 180.0) / 360.0 * size;
		double sinLat = Math.sin(Math.toRadians(latitude));
		double y = (0.5 - MathUtils.ln((1.0 + sinLat) / (1.0 - sinLat)) / (4.0 * Math.PI)) * size;
		setPixels((long) Math.floor(x), (long) Math.floor(y));
	}

	private void setPixels(long x, long y) {
		this.tileX = (int) (x / TILE_SIZE);
		this.offsetX = (int) (x - (long) this.tileX * TILE_SIZE);
		this.tileY = (int) (y / TILE_SIZE);
		this.offsetY = (int) (y - (long) this.tileY * TILE_SIZE);
	}

	private long pixelX() {
		return (long) this.tileX * TILE_SIZE + this.offsetX;
	}

	private long pixelY() {
		return (long) this.tileY * TILE_SIZE + this.offsetY;
	}

	/** Moves the point to the next zoom level: every tile splits into 2x2 tiles. */
	public final void zoomIn() {
		setPixels(pixelX() * 2, pixelY() * 2);
	}

	/** Moves the point to the previous zoom level. */
	public final void zoomOut() {
		setPixels(pixelX() / 2, pixelY() / 2);
	}

	/** Distance in pixels to another point at the same zoom level. */
	public final int distanceTo(CachedPoint other) {
		double dx = (double) (other.pixelX() - pixelX());
		double dy = (double) (other.pixelY() - pixelY());
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	public static int tileWidth() {
		return TILE_SIZE;
	}

	public static int tileHeight() {
		return TILE_SIZE;
	}

	/** Number of tile rows of the whole map at the zoom level. */
	public static int tileRows(int zoom) {
		return MathUtils.intPow(2, zoom);
	}

	/** Number of tile columns of the whole map at the zoom level. */
	public static int tileColumns(int zoom) {
		return MathUtils.intPow(2, zoom);
	}

	/** Longitude of the pixel column offsetX of tile column tileX. */
	public static double toLongitude(int tileX, int offsetX, int zoom) {
		double size = (double) TILE_SIZE * MathUtils.intPow(2, zoom);
		double x = (double) tileX * TILE_SIZE + offsetX;
		return x / size * 360.0 - 180.0;
	}

	/** Latitude of the pixel row offsetY of tile row tileY. */
	public static double toLatitude(int tileY, int offsetY, int zoom) {
		double size = (double) TILE_SIZE * MathUtils.intPow(2, zoom);
		double y = (double) tileY * TILE_SIZE + offsetY;
		double n = Math.PI * (1.0 - 2.0 * y / size);
		return Math.toDegrees(2.0 * MathUtils.atan(MathUtils.exp(n)) - Math.PI / 2.0);
	}
}
