/*
 * Tracks the map view over a grid of equal tiles as a center tile plus the pixel offset of the
 * view center inside it. It also derives the top-left tile and the screen offset that drawing
 * starts from. Positions come either from latitude, longitude and zoom through CachedPoint, or
 * from four ints read back in the order save writes them. computeStart derives the start fields
 * from the center and normalize does the reverse; the constructors, resize, move and both zoom
 * methods each call one of them so the two stay consistent.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class MapPosition {
	public int tileX;
	private int offsetX;
	public int tileY;
	private int offsetY;
	/**
	 * Top-left tile and the screen position of its edge, which computeStart makes 0 or negative
	 * unless it stops at tile 0.
	 */
	public int startTileX, startOffsetX, startTileY, startOffsetY;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Cursor position in screen pixels, read only by getPixelX and getPixelY.
	 */
	public int cursorX = 0, cursorY = 0;
	
	public MapPosition(DataInputStream stream, int viewWidth, int viewHeight) throws Exception {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.tileX = stream.readInt();
		this.offsetX = stream.readInt();
		this.tileY = stream.readInt();
		this.offsetY = stream.readInt();
		this.computeStart();
		System.out.println(new StringBuffer("start_tile_x=").append(this.startTileX).toString());
	}
	
	public MapPosition(double lat, double lon, int zoom, int viewWidth, int viewHeight) throws Exception {
		CachedPoint geo = new CachedPoint(lat, lon, zoom);
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.offsetX = geo.offsetX;
		this.tileX = geo.tileX;
		this.offsetY = geo.offsetY;
		this.tileY = geo.tileY;
		this.computeStart();
	}
	
	public final void resize(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.computeStart();
	}
	
	public final void setCursor(int x, int y) {
		this.cursorX = x;
		this.cursorY = y;
	}
	
	/**
	 * Only the center is written; the stream constructor recomputes the start fields from the view
	 * size it is given.
	 */
	public final void save(DataOutputStream stream) throws Exception {
		stream.writeInt(this.tileX);
		stream.writeInt(this.offsetX);
		stream.writeInt(this.tileY);
		stream.writeInt(this.offsetY);
	}
	
	// Walks back from the center tile to the top-left tile that still covers the view.
	private void computeStart() {
		this.startTileX = this.tileX;
		// Screen x of the center tile's left edge. With a 256-pixel tile, a 240-wide view and
		// offsetX 50: 120-50=70 is positive, so one step gives startOffsetX -186 at tileX-1.
		this.startOffsetX = this.viewWidth / 2 - this.offsetX;
		while(this.startOffsetX > 0 && this.startTileX > 0) {
			this.startOffsetX = this.startOffsetX - CachedPoint.tileWidth();
			this.startTileX = this.startTileX - 1;
		}
		this.startTileY = this.tileY;
		this.startOffsetY = this.viewHeight / 2 - this.offsetY;
		while(this.startOffsetY > 0 && this.startTileY > 0) {
			this.startOffsetY = this.startOffsetY - CachedPoint.tileHeight();
			this.startTileY = this.startTileY - 1;
		}
	}
	
	// Recomputes the center tile and offset from the top-left tile.
	private void normalize() {
		// Distance from the start tile's edge to the view center. Continuing the example,
		// 120-(-186)=306; 306/256=1 gives tileX=start+1 and offsetX=306-256=50.
		int offset = this.viewWidth / 2 - this.startOffsetX;
		this.tileX = this.startTileX + offset / CachedPoint.tileWidth();
		this.offsetX = offset - CachedPoint.tileWidth() * (this.tileX - this.startTileX);
		offset = this.viewHeight / 2 - this.startOffsetY;
		this.tileY = this.startTileY + offset / CachedPoint.tileHeight();
		this.offsetY = offset - CachedPoint.tileHeight() * (this.tileY - this.startTileY);
	}
	
	public final void move(int dx, int dy) {
		// The start offset is kept in (-tileWidth, 0] by at most one tile step per call, which
		// holds while |dx| and |dy| stay under a tile size.
		this.startOffsetX -= dx;
		if(this.startOffsetX <= -CachedPoint.tileWidth()) {
			this.startOffsetX += CachedPoint.tileWidth();
			MapPosition pos = this;
			pos.startTileX = pos.startTileX + 1;
		} else if(this.startOffsetX > 0) {
			this.startOffsetX -= CachedPoint.tileWidth();
			MapPosition pos = this;
			pos.startTileX = pos.startTileX - 1;
		}
		
		this.startOffsetY -= dy;
		if(this.startOffsetY <= -CachedPoint.tileHeight()) {
			this.startOffsetY += CachedPoint.tileHeight();
			MapPosition pos = this;
			pos.startTileY = pos.startTileY + 1;
		} else if(this.startOffsetY > 0) {
			this.startOffsetY -= CachedPoint.tileHeight();
			MapPosition pos = this;
			pos.startTileY = pos.startTileY - 1;
		}
		
		this.normalize();
	}
	
	// Each tile splits into 2x2 tiles at the next zoom level.
	public final void zoomIn() {
		MapPosition pos;
		int offset;
		// A pixel in the left half maps to the even child tile, otherwise to the odd one. With
		// 256-pixel tiles, tile 5 at offset 200 becomes tile 11 at (200-128)*2=144, since both
		// equal global pixel 2960.
		if(this.offsetX < CachedPoint.tileWidth() / 2) {
			this.tileX *= 2;
			pos = this;
			offset = pos.offsetX;
		} else {
			this.tileX = this.tileX * 2 + 1;
			pos = this;
			offset = this.offsetX - CachedPoint.tileWidth() / 2;
		}
		pos.offsetX = offset * 2;
		if(this.offsetY < CachedPoint.tileHeight() / 2) {
			this.tileY *= 2;
			pos = this;
			offset = pos.offsetY;
		} else {
			this.tileY = this.tileY * 2 + 1;
			pos = this;
			offset = this.offsetY - CachedPoint.tileHeight() / 2;
		}
		pos.offsetY = offset * 2;
		this.computeStart();
	}
	
	public final String toString() {
		return (new StringBuffer("tile_x_center=")).append(this.tileX).append("\n").append("tile_x_center_offset=").append(this.offsetX).append("\n").append("tile_y_center=").append(this.tileY).append("\n").append("tile_y_center_offset=").append(this.offsetY).append("\n").toString();
	}
	
	public final void zoomOut() {
		MapPosition pos;
		// Odd tiles were right halves, so half a tile is added back: tile 11 at offset 144 returns
		// to tile 5 at 128+72=200. Halving drops odd pixels.
		if(this.tileX % 2 == 0) {
			pos = this;
			pos.offsetX /= 2;
		} else {
			pos = this;
			pos.offsetX = CachedPoint.tileWidth() / 2 + this.offsetX / 2;
		}
		
		this.tileX /= 2;
		if(this.tileY % 2 == 0) {
			pos = this;
			pos.offsetY /= 2;
		} else {
			pos = this;
			pos.offsetY = CachedPoint.tileHeight() / 2 + this.offsetY / 2;
		}
		
		this.tileY /= 2;
		this.computeStart();
	}
	
	public final int getPixelX() {
		// Maps the cursor into center-tile pixel coordinates; the result can be negative or exceed
		// the tile width when the cursor lies over a neighbouring tile.
		return this.offsetX + this.cursorX - this.viewWidth / 2;
	}
	
	public final int getPixelY() {
		return this.offsetY + this.cursorY - this.viewHeight / 2;
	}
}
