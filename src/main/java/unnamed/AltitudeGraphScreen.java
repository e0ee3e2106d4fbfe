/*
 * Shows the recorded track as a graph with a cursor, plus a box giving distance, altitude and
 * speed at the cursor point. onSizeChanged builds the GraphView once the track has two or more
 * points, and drawContent paints it. runLoop polls commands, keys and drags to zoom and pan the
 * graph, and returns when the user moves to a neighbouring screen or leaves. The loop also keeps
 * the buddy tracker refreshing and recording while this screen is open.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AltitudeGraphScreen extends BaseCanvas {
  private final Command helpCommand = new Command(UiStrings.helpLabel[AppContext.languageIndex], Command.SCREEN, 9);
  private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 11);
  
  private final static Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public GraphView trackView = null;
    public CommandQueue listener;

  private int dragRemainder = 0;

  public AltitudeGraphScreen() throws Exception {
    super(true);
    listener = AppContext.commandQueue;
    setCommandListener(listener);
   	addMenuCommands();
    // Coordinate dei widget a video
    addWidget(new ImageFrame(AppContext.arrowRightIcon, Canvas.KEY_NUM3, this), 0);
    addWidget(new ImageFrame(AppContext.arrowLeftIcon, Canvas.KEY_NUM9, this), 1);
    addWidget(new ImageFrame(AppContext.zoomInIcon, Canvas.KEY_NUM1, this), 2);
    addWidget(new ImageFrame(AppContext.zoomOutIcon, Canvas.KEY_NUM7, this), 3);
    AppContext.show(this);
  }
  
  private void addMenuCommands() throws Exception {
    addCommand(helpCommand);
    addCommand(exitCommand);
  }

  // Returns 1 or -1 to switch to the neighbouring screen, 0 to leave
  public final int runLoop() throws Exception {
    Command c;

    repaintNow();
   
	for (;;) {
      c = listener.nextCommand();
      updateKeyState();

      if (AppContext.confirmExit(c == exitCommand, this) || AppContext.runStatus.status == 0) return 0;
      if (c == helpCommand) {
        // A declined help form leaves the screen with 0; otherwise this screen is shown again.
        if (!new HelpForm(UiStrings.altitudeGraphHelp[AppContext.languageIndex]).waitForAccept()) 
     	  return 0; AppContext.show(this);
      }

      switch (pressedKey) {
        case Canvas.KEY_NUM3: return 1;
        case Canvas.KEY_NUM9: return -1;
        // repaintNow runs even without a graph, since only the zoom call is guarded by the null
        // test.
        case Canvas.KEY_NUM1: if (trackView != null) trackView.zoomIn(); repaintNow(); break;
        case Canvas.KEY_NUM7: if (trackView != null) trackView.zoomOut(); repaintNow(); break;
      }

	  int action = mapKeyCode(pressedKey);
      ScreenPoint delta = takeDragDelta();
      if (delta != null && trackView != null) {
        // Drag distance accumulates across polls and is spent in steps of one hundredth of the
        // graph width. With a total width of 200 and 7 pixels stored, it pans forward 3 steps and
        // keeps 1 pixel. With -5 stored, it pans back 2 steps and keeps -1.
        dragRemainder += delta.screenX;
        if (dragRemainder > 0) {
          int number = 100 * dragRemainder / trackView.getTotalWidth();
          dragRemainder -= number * trackView.getTotalWidth() / 100;
          if (dragRemainder < 0) dragRemainder = 0;
          for (int n = 0; n < number; ++n) trackView.panForward(false);
        } else {
          int number = -100 * dragRemainder / trackView.getTotalWidth();
          dragRemainder += number * trackView.getTotalWidth() / 100;
          if (dragRemainder > 0) dragRemainder = 0;
          for (int n = 0; n < number; ++n) trackView.panBackward(false);
        }
        repaintNow();
      } else dragRemainder = 0;  

      switch (action) {
        case Canvas.RIGHT: if (trackView != null) trackView.panForward(longPress); repaintNow(); break;
        case Canvas.LEFT: if (trackView != null) trackView.panBackward(longPress); repaintNow(); break;
      }
	  // Buddy updates and track recording keep running while the graph is shown.
	  AppContext.buddyTracker.refresh();
	  AppContext.buddyTracker.tick();
      Thread.sleep(50);
    }
  }
  
  public final void onSizeChanged() {
    try {
        // With fewer than two points the current trackView, null at first, is kept, and
        // drawContent then shows the not-enough-points message.
        if (AppContext.recordedTrack.size() <= 1) return;
        trackView = new GraphView(AppContext.recordedTrack);
        trackView.setPosition(0, 0);
        trackView.width = width;
        // The graph leaves room at the bottom for three label lines plus 4 pixels, where
        // drawContent puts the info box.
        trackView.height = height - labelFont.getHeight()*3 - 4;
    } catch (Exception e) { e.printStackTrace(); }
  }

  public final void drawContent(Graphics g) {
    g.setColor(0xffffff);
    g.fillRect(0, 0, width, height);

    if (trackView == null) {
        g.setColor(0x000000);
        g.setFont(labelFont);
        g.drawString(UiStrings.notEnoughPointsGraph[AppContext.languageIndex], 0, 0, Graphics.TOP|Graphics.LEFT);
    } else {
        trackView.paint(g);

        int p = trackView.cursor;
        double speed = AppContext.recordedTrack.getSpeed(p), altitude = AppContext.recordedTrack.getElevation(p);
        double dist = AppContext.recordedTrack.distanceAt(p) * 1000.0;
        // Speed is multiplied by 3600 and distance by 1000 before formatting, and altitude is cut
        // to a whole number.
        String speedS = PositionInfo.formatSpeed(speed * 3600.0);
        String heightS = PositionInfo.formatAltitude((int)altitude);
        System.out.println("dist="+dist);
        String distS = PositionInfo.formatDistance(dist);
        System.out.println("dist_string="+distS);

        // The box is as wide as the longest of the three strings, plus 4 pixels of padding.
        int boxWidth = Math.max(Math.max(labelFont.stringWidth(distS), labelFont.stringWidth(speedS)), labelFont.stringWidth(heightS)) + 4;

        g.setColor(0x00759b);
        AppContext.drawBox(g, 0, height - labelFont.getHeight()*3 - 2, boxWidth, labelFont.getHeight()*3 + 2);
        g.setColor(0xffffff);
        g.setFont(labelFont);
        g.drawString(distS, 2, height - labelFont.getHeight()*3 - 1, Graphics.LEFT|Graphics.TOP);
        g.drawString(heightS, 2, height - labelFont.getHeight()*2 - 1, Graphics.LEFT|Graphics.TOP);
        g.drawString(speedS, 2, height - labelFont.getHeight()*1 - 1, Graphics.LEFT|Graphics.TOP);
    }
  }
}
