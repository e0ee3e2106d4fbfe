/*
 * Collects a buddy's nickname and four-digit pincode and, on the add command, hands them to the
 * buddy tracker. The constructor shows the form. awaitCommand then polls the shared command queue
 * until one of the three commands settles it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class AddBuddyForm extends Form {

  private final Command okCommand = new Command(UiStrings.addBuddyLabel[AppContext.languageIndex], Command.SCREEN, 1);
  private final Command cancelCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 3);
  private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 5);

  public TextField nicknameField;
  public TextField pincodeField;

  public AddBuddyForm() throws Exception {
    super("NavFunPro");

    addCommand(okCommand);
    addCommand(cancelCommand);
    addCommand(exitCommand);

    nicknameField = new TextField(UiStrings.buddyNicknameLabel[AppContext.languageIndex], "", 49, TextField.ANY);
    pincodeField = new TextField(UiStrings.buddyPincodeLabel[AppContext.languageIndex], "", 4, TextField.NUMERIC);
    
    append(nicknameField);
    append(pincodeField);

    setCommandListener(AppContext.commandQueue);

    AppContext.show(this);
  }
    	

  /**
   * Returns true after add or cancel so the caller goes back to its screen, and false when the app
   * is stopping or exit is confirmed. A failed add still returns true, because
   * BuddyTracker.addBuddy reports its errors as a notice itself.
   */
  public final boolean awaitCommand() throws Exception { 
	Command c;
	CommandQueue handler = AppContext.commandQueue;

    for (;;) {
      c = handler.nextCommand();

      if (AppContext.runStatus.status == 0 || AppContext.confirmExit(c == exitCommand, this)) return false;

      if (c == okCommand) { AppContext.buddyTracker.addBuddy(nicknameField.getString(), pincodeField.getString()); AppContext.pollThread.touch(); return true; }
      if (c == cancelCommand) { return true; }
      Thread.sleep(200);
    }
  }
}
