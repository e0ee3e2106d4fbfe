package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Invisible widget that forwards pointer presses and releases to a scroll list. It draws nothing.
 */
public final class TouchLayer
    extends Widget {

  private ScrollList scrollList;

  public TouchLayer(BaseCanvas parent, ScrollList scrollList) {
    this.listener = parent;
    // Registers itself with the parent canvas as soon as it is built.
    parent.addWidget(this);
    this.scrollList = scrollList;
  }

  public final void paint(Graphics g) {

  }

  /** Pen was pressed, start the drag. Also notify listener. */
  public final synchronized boolean press(int x, int y) {
    boolean handled = super.press(x, y);
    if (handled) {
      scrollList.onPointerPressed(new ScreenPoint(x, y));
    }
    return handled;
  }

  public final synchronized boolean drag(int x, int y) {
    // Returns true whatever the base class reports, so no other widget receives the drag.
    super.drag(x, y);
    /* Always consume the drag */
    return true;
  }

  /** Pen was released, end the drag. Also notify listener. */
  public final boolean release(int x, int y) {
    boolean handled = super.release(x, y);
    if (handled) {
      scrollList.onPointerReleased(new ScreenPoint(x, y));
    }
    return handled;
  }
}
