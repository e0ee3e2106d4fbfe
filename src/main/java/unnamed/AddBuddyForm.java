package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class AddBuddyForm extends Form {

  private final Command okCommand = new Command(UiStrings.addBuddyLabel[AppContext.serverIndex], 1, 1);
  private final Command cancelCommand = new Command(UiStrings.cancelLabel[AppContext.serverIndex], 1, 3);
  private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.serverIndex], 1, 5);

  public TextField usernameField;
  public TextField passwordField;

  public AddBuddyForm() throws Exception {
    super("NavFunPro");

    addCommand(okCommand);
    addCommand(cancelCommand);
    addCommand(exitCommand);

    usernameField = new TextField(UiStrings.buddyNicknameLabel[AppContext.serverIndex], "", 49, TextField.ANY);
    passwordField = new TextField(UiStrings.buddyPincodeLabel[AppContext.serverIndex], "", 4, TextField.NUMERIC);
    
    append(usernameField);
    append(passwordField);

    setCommandListener(AppContext.appSettings);

    AppContext.show(this);
  }
    	

  public final boolean awaitCommand() throws Exception { 
	Command c;
	CommandQueue handler = AppContext.appSettings;

    for (;;) {
      c = handler.nextCommand();

      if (AppContext.appCallback.status == 0 || AppContext.checkAndShow(c == exitCommand, this)) return false;

      if (c == okCommand) { AppContext.mapScreenState.login(usernameField.getString(), passwordField.getString()); AppContext.routeState.touch(); return true; }
      if (c == cancelCommand) { return true; }
      Thread.sleep(200);
    }
  }
}
