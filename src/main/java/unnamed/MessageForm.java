/*
 * Shows a text message with yes and no commands routed to the shared command queue. waitForOk then
 * blocks the calling thread until one of those two commands arrives.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class MessageForm extends Form {

  private final Command okCommand = new Command(UiStrings.yesLabel[AppContext.languageIndex], Command.OK, 1);
  private final Command backCommand = new Command(UiStrings.noLabel[AppContext.languageIndex], Command.CANCEL, 1);
  public StringItem messageItem;

  public MessageForm(String text) {
    super("NavFunPro");
    addCommand(okCommand);
    addCommand(backCommand);
    messageItem = new StringItem("", text);
    append(messageItem);
    setCommandListener(AppContext.commandQueue);
    AppContext.show(this);
  }

  public final boolean waitForOk() { 
	Command c;
	CommandQueue handler = AppContext.commandQueue;

    // Polls the queue every 200 ms and ignores any other command, so only yes returns true and
    // only no returns false.
    while ((c = handler.nextCommand()) != backCommand) {
	  if (c == okCommand) {
	    return true;
	   }
       try {Thread.sleep(200);} catch (Exception ee) {}
     }

    return false;
   }
}
