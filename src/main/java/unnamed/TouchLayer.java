package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TouchLayer
    extends Widget {

  private ScrollList listener2;

  public TouchLayer(BaseCanvas parent, ScrollList listener) {
    this.listener = parent;
    parent.addWidget(this);
    this.listener2 = listener;
  }

  public final void paint(Graphics g) {

  }

  /** Pen was pressed, start the drag. Also notify listener. */
  public final synchronized boolean press(int x, int y) {
    boolean parent = super.press(x, y);
    if (parent) {
      listener2.onPointerPressed(new ScreenPoint(x, y));
    }
    return parent;
  }

  public final synchronized boolean drag(int x, int y) {
    super.drag(x, y);
    /* Always consume the drag */
    return true;
  }

  /** Pen was released, end the drag. Also notify listener. */
  public final boolean release(int x, int y) {
    boolean parent = super.release(x, y);
    if (parent) {
      listener2.onPointerReleased(new ScreenPoint(x, y));
    }
    return parent;
  }
}
