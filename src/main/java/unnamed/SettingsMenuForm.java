/*
 * Shows the settings menu: five links that each open a settings form, plus OK, exit and log
 * commands. awaitCommand polls the shared command queue and runs the chosen form's own command
 * loop. When that form returns true, this menu is shown again. A false from any form, or a
 * confirmed exit, ends the menu with false; OK ends it with true.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class SettingsMenuForm extends Form {

  /**
   * MIDP treats lower priority values as more important, so OK ranks before the five settings
   * entries, and exit and log rank last.
   */
  private final Command okCommand = new Command(UiStrings.okLabel[AppContext.languageIndex], Command.SCREEN, 1);
  private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 12);
  private final Command logCommand = new Command(UiStrings.logfileLabel[AppContext.languageIndex], Command.SCREEN, 13);
  private final Command displayCommand = new Command(UiStrings.displaySettingsTitle[AppContext.languageIndex], Command.SCREEN, 7);
  private final Command locationDeviceCommand = new Command(UiStrings.selectLocationDevice[AppContext.languageIndex], Command.SCREEN, 9);
  private final Command speedCamCommand = new Command(UiStrings.speedCamOptionsLabel[AppContext.languageIndex], Command.SCREEN, 10);
  private final Command trackingCommand = new Command(UiStrings.trackingSettingsTitle[AppContext.languageIndex], Command.SCREEN, 11);
  private final Command mapsCommand = new Command(UiStrings.mapsSettingsTitle[AppContext.languageIndex], Command.SCREEN, 8);

  public SettingsMenuForm(CommandQueue handler) throws Exception {
    super("NavFunPro");

    addCommand(okCommand);
    addCommand(exitCommand);
    addCommand(logCommand);
    
    StringItem tmp;
    // Each link gets its own command as default command, and that command is added to the form
    // too, so it also appears in the menu. Item commands go to the shared queue.
    tmp = new StringItem("",UiStrings.displaySettingsTitle[AppContext.languageIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(displayCommand);
    addCommand(displayCommand);
    tmp.setItemCommandListener(AppContext.commandQueue);
    append(tmp);
   	// A one-pixel-high spacer far wider than any screen puts the next link on its own row.
   	append(new Spacer(10000, 1));
      
  	tmp = new StringItem("",UiStrings.mapsSettingsTitle[AppContext.languageIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(mapsCommand);
    addCommand(mapsCommand);
    tmp.setItemCommandListener(AppContext.commandQueue);
    append(tmp);
   	append(new Spacer(10000, 1));
    
  	tmp = new StringItem("",UiStrings.trackingSettingsTitle[AppContext.languageIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(trackingCommand);
    addCommand(trackingCommand);
    tmp.setItemCommandListener(AppContext.commandQueue);
    append(tmp);
   	append(new Spacer(10000, 1));

	tmp = new StringItem("",UiStrings.selectLocationDevice[AppContext.languageIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(locationDeviceCommand);
    addCommand(locationDeviceCommand);
    tmp.setItemCommandListener(AppContext.commandQueue);
    append(tmp);
   	append(new Spacer(10000, 1));

  	tmp = new StringItem("",UiStrings.speedCamOptionsLabel[AppContext.languageIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(speedCamCommand);
    addCommand(speedCamCommand);
    tmp.setItemCommandListener(AppContext.commandQueue);
    append(tmp);
   	append(new Spacer(10000, 1));
    
    // awaitCommand reads AppContext.commandQueue, so form commands reach it only when handler is
    // that same queue.
    setCommandListener(handler);

    AppContext.show(this);
  }

  public final boolean awaitCommand() throws Exception { 
	Command c;
	CommandQueue handler = AppContext.commandQueue;

    for (;;) {
      c = handler.nextCommand();

	  if (AppContext.runStatus.status == 0 || AppContext.confirmExit(c == exitCommand, this)) return false;
      // The log text is shown as a notice, and the loop goes on afterwards.
      if (c == logCommand) {  AppContext.showNotice(AppContext.getLogText()); }      if (c == okCommand) { return true; }

		if (c == locationDeviceCommand) 
    	{
			// Each settings form shows itself when built. A false from its loop means exit and is
			// passed straight up.
			if (!new NavigationSettingsForm(AppContext.commandQueue).handleCommands()) return false;
			AppContext.show(this);
		}
      
		if (c == speedCamCommand) 
    	{
			if (!new SpeedCamOptionsForm(AppContext.commandQueue).awaitCommand()) return false;
			AppContext.show(this);
		}
      
		if (c == displayCommand) 
    	{
			if (!new DisplaySettingsForm(AppContext.commandQueue).waitForCommand()) return false;
			AppContext.show(this);
		}
      
		if (c == mapsCommand) 
    	{
			if (!new MapSettingsForm(AppContext.commandQueue).waitForCommand()) return false;
			AppContext.show(this);
		}
		if (c == trackingCommand) 
    	{
			if (!new TrackingSettingsForm(AppContext.commandQueue).awaitCommand()) return false;
			AppContext.show(this);
		}
		// Waits 200 ms between polls; commands that match none of the checks are dropped.
		Thread.sleep(200);
    }
  }
}
