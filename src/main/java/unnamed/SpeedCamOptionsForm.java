/*
 * Lets the user switch the speed-camera alarm off or on, and links to the alarm-tone form. The
 * constructor builds and shows the form with the stored choice preselected. awaitCommand then
 * reads the shared command queue until the user leaves, saves only on ok, and returns false when
 * the program should exit.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class SpeedCamOptionsForm extends Form {

  private final Command okCommand = new Command(UiStrings.okLabel[AppContext.languageIndex], Command.SCREEN, 1);
  private final Command backCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 2);
  private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 4);
  private final Command alarmToneCommand = new Command(UiStrings.changeAlarmTone[AppContext.languageIndex], Command.SCREEN, 3);
  
  public ChoiceGroup checkGroup;
  

  public SpeedCamOptionsForm(CommandQueue handler) throws Exception
  { 
    super("NavFunPro");
    addCommand(okCommand);
    addCommand(backCommand);
    addCommand(exitCommand);
  
	// The link's default command goes to AppContext.commandQueue, which is the queue awaitCommand
	// reads, so selecting the link arrives there as alarmToneCommand.
	StringItem alarmToneLink;
    alarmToneLink = new StringItem("",UiStrings.changeAlarmTone[AppContext.languageIndex],Item.HYPERLINK);
    
    alarmToneLink.setDefaultCommand(alarmToneCommand);
    addCommand(alarmToneCommand);
    alarmToneLink.setItemCommandListener(AppContext.commandQueue);
    append(alarmToneLink);
   	append(new Spacer(10000, 1));

	checkGroup = new ChoiceGroup(UiStrings.enableSpeedCamAlarm[AppContext.languageIndex], ChoiceGroup.EXCLUSIVE);
	// Index 0 is no and index 1 is yes, and that index is stored as settings.speedCamAlarm, so the
	// stored value must be 0 or 1 for setSelectedIndex.
	checkGroup.append(UiStrings.noLabel[AppContext.languageIndex], null);
	checkGroup.append(UiStrings.yesLabel[AppContext.languageIndex], null);
	checkGroup.setSelectedIndex(AppContext.settings.speedCamAlarm, true);
    append(checkGroup);    

    setCommandListener(handler);

    AppContext.show(this);
  }
  
  public final boolean awaitCommand() throws Exception 
  { 
	Command c;
	CommandQueue handler = AppContext.commandQueue;

    for (;;) {
      c = handler.nextCommand();

      // Exit is tested before any other command. Back returns true without saving anything.
      if (AppContext.runStatus.status == 0 || AppContext.confirmExit(c == exitCommand, this)) return false;
      if (c == backCommand) { return true; }

      if (c == okCommand) {
		AppContext.settings.speedCamAlarm = checkGroup.getSelectedIndex();

        AppContext.settings.save();
        return true;
      }
      
      // A false result from the tone form means exit and is passed on; otherwise this form is
      // shown again.
      if (c == alarmToneCommand) { if (!new AlarmToneForm().awaitCommand()) return false; AppContext.show(this); }
      Thread.sleep(200);
    }
  }
}
