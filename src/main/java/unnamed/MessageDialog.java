package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Modal form that blocks the calling thread. It closes after a fixed sleep, or when the OK command
 * arrives from the shared command queue.
 */
public final class MessageDialog
    extends Form {
  /** This menu option closes the dialog. */
  private final Command closeCommand = new Command(UiStrings.okLabel[AppContext.languageIndex], Command.OK, 1);
  /** This menu option dials the given number. */
  private final Command callCommand = new Command(UiStrings.dialLabel[AppContext.languageIndex], Command.SCREEN, 2);

  /**
   * Show a message dialog.
   *
   * @param displayText The text to display.
   * @param timeout if the timeout is -1, then the dialog isn't closed, the dialog is closed by pressing ok
   * @param call number offered for dialing, or null
   */
  public MessageDialog(String displayText, int timeout, String phoneNumber) {

    super("NavFunPro");

    // Only a dialog without a timeout gets an OK command, because a timed dialog closes itself.
    if (timeout == -1) {
      addCommand(closeCommand);
    }
    if (phoneNumber != null) {
      addCommand(callCommand);
    }

    /* Add text item */
    StringItem message = new StringItem("", displayText);
    message.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    this.append(message);

    /* Save the current screen so that it can
     * be restored after the message is shown.
     */
    Displayable dReturn = AppContext.display.getCurrent();

    // Commands go to the shared queue, which the loop below polls instead of a callback on this
    // form.
    this.setCommandListener(AppContext.commandQueue);

    /* Render the form. */
    AppContext.show(this);

    CommandQueue cq = AppContext.commandQueue;
    if (timeout != -1) {
      try {
        // Blocks the caller for the whole timeout in milliseconds. An interruption only ends the
        // wait early, and the previous screen is restored either way.
        Thread.sleep(timeout);
      } catch (Exception ex) {
      }
      AppContext.show(dReturn);
    } else {
      /*if timeout==-1, then we don't close the dialog, the dialog is closed by pressing the ok button */
      while (true) {
        Command c = cq.nextCommand();
        if (c == closeCommand) {
          AppContext.show(dReturn);
          break;
        } else if (c == callCommand) {
          try {
            /* Displays a note or a prompt that allows the user to call this number via the phone service numbers */
            System.out.println("tel:" + phoneNumber);
            AppContext.midlet.platformRequest("tel:" + phoneNumber);
          } catch (Exception e) {
          }
        }
        // Pause between polls of the command queue.
        try {
          Thread.sleep(200);
        } catch (Exception ex) {
        }
      }
    }
  }
}
