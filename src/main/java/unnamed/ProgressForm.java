/*
 * Shows an animated progress gauge, with an optional logo under it, and sends cancel and exit
 * presses to the shared command queue. close waits out the gauge's minimum duration and then
 * restores the screen that was current before this form. stopProgress waits the same way but
 * leaves this form on screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public final class ProgressForm extends Form {

  private final Command cancelCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 1);
  private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 2);
  private ProgressGauge progressGauge;

  public Displayable previous;

  public ProgressForm(String label, int ms, Image logo) {
    super("NavFunPro");
    progressGauge = new ProgressGauge(label, ms, null);
    append(progressGauge);
    if (logo != null)
		append(new ImageItem("", logo, ImageItem.LAYOUT_CENTER, "powered by Yahoo and Google"));
    
    addCommand(cancelCommand);
    addCommand(exitCommand);

    // This is captured before show replaces the current screen, so close can return to it.
    previous = AppContext.display.getCurrent();
    AppContext.show(this);
    setCommandListener(AppContext.commandQueue);
  }

  public final void close() {
	progressGauge.waitUntilDone();
    AppContext.show(previous);
  }
  public final void stopProgress() {
	progressGauge.waitUntilDone();
  }
}
