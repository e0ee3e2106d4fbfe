/*
 * Base canvas that turns platform key events into a polled key state and hands drawing to a
 * subclass. The press and release callbacks only record the latest key and some flags.
 * updateKeyState, called repeatedly, turns these into pressedKey and longPress. It reports a key
 * on its first poll and again on every poll after the fifth while it stays down. paint picks the
 * logical size, calls onSizeChanged whenever that size differs from the last paint, and then calls
 * drawContent. The value 9999 marks no key.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// base class handling key input and repainting.
public abstract class InputCanvas extends Canvas {

	/**
	 * Size last passed to onSizeChanged; it stays 0 until the first paint.
	 */
	public int width  = 0;
	public int height = 0;
 

	public int     pressedKey;
	public boolean longPress;
	// set to 1 when the key code was one of the special codes
	public int virtualKey;


	/**
	 * Last three released keys with their times, oldest at index 0 and newest at index 2.
	 */
	private KeyRecord[] keyHistory;

	/**
	 * When true, paint uses a fixed 150 × 128 size instead of the canvas size.
	 */
	public boolean fixedSize = false;

	/**
	 * Milliseconds when a repaint was last requested and when paint last ran.
	 */
	public volatile long lastRepaintTime = 0;
	public volatile long lastPaintTime   = 0;

	private InputCanvas()
	{
	}

	private void resetKeyHistory()
	{
		for(int i=0; i < 3; ++i) {
			keyHistory[i].key = 0;
			keyHistory[i].time = 0;
		}
	}


	public InputCanvas(boolean fixedSize)
	{
		keyHistory = new KeyRecord[3];
		for(int i=0; i < 3; ++i) {
			keyHistory[i] =new KeyRecord( );
		}
		resetKeyHistory();
	}

	/**
	 * 9999 means no key is pending.
	 */
	private volatile int  lastKey = 9999;

	private volatile boolean keyHeld = false;
	private int repeatCount = 0;
	private boolean wasUpdated = false;
	private boolean released = false;

	public final synchronized void keyPressed(final int k) {
		pressKey(k);
	}

	/**
	 * A new press restarts the poll count and clears wasUpdated. A release that comes before the
	 * next poll still lets that poll report the key once.
	 */
	public final synchronized void pressKey(final int k) {
		System.out.println("mykeyPressed MyCanvas " + k);
		lastKey = k;
		keyHeld = false;
		repeatCount = 0;
		wasUpdated = false;
	}

	/**
	 * Platform repeat events are ignored; repetition comes from counting polls in updateKeyState.
	 */
	public final synchronized void keyRepeated(final int i) {
	}

	public final synchronized void keyReleased(final int i) {
		releaseKey(i);
	}

	public final synchronized void releaseKey(final int i) {
		keyHeld = false;
		repeatCount = 0;
		released = true;
		System.out.println("keyReleased " + i);
		synchronized (keyHistory) {
			// Shifts the history one place toward index 0, dropping the oldest entry.
			keyHistory[0].key  = keyHistory[1].key;
			keyHistory[0].time = keyHistory[1].time;
			keyHistory[1].key  = keyHistory[2].key;
			keyHistory[1].time = keyHistory[2].time;
			keyHistory[2].key  = i;
			keyHistory[2].time = System.currentTimeMillis();
		}
	}

	public final synchronized int mapKeyCode(final int keyCode)
	{
		int action = 0;

		/*
		 * try the canvas and see if we get a sane answer
		 */

		virtualKey = 0;

		// Codes 9993 to 9998 are handled before getGameAction and flagged in virtualKey. Code 9993
		// is returned unchanged.
		if(keyCode == 9993){
			virtualKey = 1;
			return 9993;
		}else if(keyCode == 9996){
			virtualKey = 1;
			return Canvas.FIRE;
		}else if(keyCode == 9998){
			virtualKey = 1;
			return Canvas.UP;
		}else if (keyCode == 9997){
			virtualKey = 1;
			return Canvas.DOWN;
		}else if(keyCode == 9995){
			virtualKey = 1;
			return Canvas.LEFT;
		}else if(keyCode == 9994){
			virtualKey = 1;
			return Canvas.RIGHT;
		}

		// getGameAction may throw IllegalArgumentException for an unknown code; the action then
		// stays 0.
		try {
			action = getGameAction(keyCode);
		} catch(final Exception e) {}
		return action;
	}


	public synchronized void updateKeyState() {
		// If a poll has already seen the key and the key is then released, it is cleared before
		// counting, so nothing is reported.
		if(released && wasUpdated) {
			lastKey = 9999;
		}

		if(lastKey != 9999) {
			repeatCount = repeatCount + 1;
		}

		pressedKey = 9999;
		longPress = keyHeld;

		// Counting polls from 1, the key is reported on poll 1, skipped on polls 2 to 5, then
		// reported on every poll. From poll 11 longPress is true too.
		if( 
			repeatCount == 1 ||      // key just pressed
			repeatCount > 5  ||      // or auto-repeating
			keyHeld                  // or long press
		) { 
			pressedKey = lastKey;
			if(repeatCount > 10){
				longPress = true;
			}
		}


		// Cleared after reporting, so a press and release between two polls yields exactly one
		// report.
		if(released) {
			lastKey = 9999;
			released = false;
		}

		wasUpdated = true;
	}

	public void paint(final Graphics graphics)
	{
		try {
			Thread.sleep(1);
		} catch(final Exception e) {}
		lastPaintTime = System.currentTimeMillis();

		// Applied on every paint, so a changed setting takes effect on the next frame.
		setFullScreenMode(AppContext.settings.fullScreenMode==1);

		try {
			// onSizeChanged runs before drawContent whenever the size differs, so the subclass can
			// rebuild size-dependent state first.
			if(fixedSize) {
				if(width!=150 || height!=128) {
					width  = 150;
					height = 128;
					onSizeChanged();
					drawContent(graphics);
				} else {
					drawContent(graphics);
				}
			} else {
				if(width != getWidth() || height != getHeight()) {
					width   = getWidth();
					height  = getHeight();
					onSizeChanged();
					drawContent(graphics);
				} else {
					drawContent(graphics);
				}
			}
		} catch (final Exception e) {
			// Drawing errors are printed and the frame is dropped, not passed on to the platform.
			e.printStackTrace();
		}
	}

	public abstract void onSizeChanged() throws Exception;
	public abstract void drawContent(Graphics graphics) throws Exception;


	public final void repaintNow()
	{
		lastRepaintTime = System.currentTimeMillis();
		repaint();
	}

	public final void repaintRegion(final int x1, final int y1, final int x2, final int y2)
	{
		lastRepaintTime = System.currentTimeMillis();
		repaint(x1,y1,x2,y2);
	}


}
