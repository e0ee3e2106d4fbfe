package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class SpeedCamOptionsForm extends Form {

  private final Command okCommand = new Command(UiStrings.okLabel[AppContext.serverIndex], 1, 1);
  private final Command backCommand = new Command(UiStrings.cancelLabel[AppContext.serverIndex], 1, 2);
  private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.serverIndex], 1, 4);
  private final Command limitsCommand = new Command(UiStrings.changeAlarmTone[AppContext.serverIndex], 1, 3);
  
  public ChoiceGroup checkGroup;
  

  public SpeedCamOptionsForm(CommandQueue handler) throws Exception
  { 
    super("NavFunPro");
    addCommand(okCommand);
    addCommand(backCommand);
    addCommand(exitCommand);
  
	StringItem tmp;
    tmp = new StringItem("",UiStrings.changeAlarmTone[AppContext.serverIndex],Item.HYPERLINK);
    
    tmp.setDefaultCommand(limitsCommand);
    addCommand(limitsCommand);
    tmp.setItemCommandListener(AppContext.appSettings);
    append(tmp);
   	append(new Spacer(10000, 1));

	checkGroup = new ChoiceGroup(UiStrings.enableSpeedCamAlarm[AppContext.serverIndex], ChoiceGroup.EXCLUSIVE);
	checkGroup.append(UiStrings.noLabel[AppContext.serverIndex], null);
	checkGroup.append(UiStrings.yesLabel[AppContext.serverIndex], null);
	checkGroup.setSelectedIndex(AppContext.settings.speedCamAlarm, true);
    append(checkGroup);    

    setCommandListener(handler);

    AppContext.show(this);
  }
  
  public final boolean awaitCommand() throws Exception 
  { 
	Command c;
	CommandQueue handler = AppContext.appSettings;

    for (;;) {
      c = handler.nextCommand();

      if (AppContext.appCallback.status == 0 || AppContext.checkAndShow(c == exitCommand, this)) return false;
      if (c == backCommand) { return true; }

      if (c == okCommand) {
		AppContext.settings.speedCamAlarm = checkGroup.getSelectedIndex();

        AppContext.settings.save();
        return true;
      }
      
      if (c == limitsCommand) { AlarmToneForm f; if (!(f = new AlarmToneForm()).awaitCommand()) return false; AppContext.show(this); }
      Thread.sleep(200);
    }
  }
}
