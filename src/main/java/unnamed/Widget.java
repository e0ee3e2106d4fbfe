package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget {

	/** Screen position of top left of widget. */
	public int posX = 0;
	public int posY = 0;
	
	/** Widget size in pixels. */
	public int width = 0;
	public int height = 0;

	/** Recorded clip for onscreen buttons and the like. */
	private int clipX = 0;
	private int clipY = 0;
	private int clipWidth = 0;
	private int clipHeight = 0;

	/**
	 * Stored as 1 or 0, and paint and isSelected test for 1.
	 */
	public int selected = 0;
	
	/** Action sent to the listener when pressed or released. */
	public int actionId = 0;
	
	/** Button is currently pressed. */
	public boolean pressed = false;

	/** Receives action events when state changes. */
	public BaseCanvas listener = null;
	
    /** Last position for dragging. */
	private int lastDragX;
	private int lastDragY;

	/** Position where the press started. */
	private int pressX;
	private int pressY;

	/** Latest touch position. */
	private int touchX;
	private int touchY;

	/**
	 * Constructor, initialize position and size.
	 */
	public Widget() {
		super();
	}

	/**
	 * Constructor, initialize position, size, and event listener.
	 */
	public Widget(int newX, int newY, int w, int h, BaseCanvas newListener) {
		super();
		listener = newListener;
		posX = newX;
		posY = newY;
		width = w;
		height = h;
	}

	public final void setPosition(int newX, int newY) {
		posX = newX;
		posY = newY;
	}
	
	public void setSelected(boolean value) {
		selected = value ? 1: 0;
	}
	
	public final boolean isSelected() {
		return selected == 1;
	}
	
	/**
	 * Get width, including any menu items.
	 */
	public int getTotalWidth() {
		return width;
	}

	/**
	 * Get height, including any menu items.
	 */
	public int getTotalHeight() {
		return height;
	}

	public void paint(Graphics g) {
		// Draw selection border
		if (selected == 1) {
			g.setColor(AppContext.textColor);
			g.drawRect(
					posX, 
					posY, 
					width - 1,
					height - 1);
		}
	}
	
	public final void saveClip(Graphics g) {
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
		clipX = g.getClipX();
		clipY = g.getClipY();
	}

	public final void restoreClip(Graphics g) {
		// Restores the clip recorded by the last saveClip. Before any save, this is an empty clip
		// at 0,0.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * Return true if x and y are strictly inside this button, false otherwise.
	 */
	public boolean contains(int x, int y) {
		// The test is strict, so points on the border count as outside, for example x == posX.
		if (x > posX && x < posX + width &&
				y > posY && y < posY + height) {
			// contains
			return true;
		}
		return false;
	}

	/**
	 * Start button action, by selecting it and if applicable adding the action.
	 * 
	 * @return True if contains x, y; false otherwise.
	 */
	public synchronized boolean press(int x, int y) {
		// The drag start point is recorded even when the press misses, but getDragDelta returns a
		// delta only while selected.
		boolean result = false;
		if (contains(x, y)) {
			setSelected(true);
			result = true;

			// If event listener, send the action
			if (listener != null && actionId != 0) {
				System.out.println("press " + actionId);
				listener.pressKey(actionId);
			}
			pressed = true;
		}
		// Start dragging
		pressX = x;
		pressY = y;
		touchX = x;
		touchY = y;
		lastDragX = x;
		lastDragY = y;
		return result;
	}

	public final synchronized ScreenPoint getPressPoint() {
		return new ScreenPoint(pressX, pressY);
	}

	/**
	 * @return Always false.
	 */
	public synchronized boolean drag(int x, int y) {
		touchX = x;
		touchY = y;
		
		return false;
	}
	
	public final synchronized ScreenPoint getTouchPoint() {
		return new ScreenPoint(touchX, touchY);
	}
	
	/** Return drag including current pixel. */
	public final ScreenPoint getDragDelta() {
		// Returns null unless selected. Each call uses up the movement since the previous call;
		// for example, a touch moving from x 10 to 25 gives 15 once, then 0.
		ScreenPoint result = null;
		if (isSelected()) {
			synchronized (this) {
				result = new ScreenPoint(touchX - lastDragX, touchY - lastDragY);
				System.out.println("getDraggingDelta x=" + (touchX - lastDragX) +
						" y=" + (touchY - lastDragY));
				lastDragX = touchX;
				lastDragY = touchY;
			}
		}
		return result;
	}
	
	/**
	 * Release current selection and end action.
	 * 
	 * @return True if currently selected; false otherwise.
	 */
	public boolean release(int x, int y) {
		// The final position is stored as the touch point before the selection is cleared.
		drag(x, y);
		boolean result = false;
		if (isSelected()) {
			setSelected(false);
			result = true;
			
			if (listener != null && actionId != 0) {
				System.out.println("release " + actionId);
				listener.releaseKey(actionId);
			}
		}
		// pressed is cleared even when the release finds nothing selected.
		pressed = false;
		return result;
	}
}
