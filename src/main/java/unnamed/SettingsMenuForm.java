package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class SettingsMenuForm extends Form {

  private final Command backCommand = new Command(UiStrings.okLabel[AppContext.languageIndex], 1, 1);
  private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], 1, 12);
  private final Command helpCommand = new Command(UiStrings.logfileLabel[AppContext.languageIndex], 1, 13);
  private final Command trackCommand = new Command(UiStrings.displaySettingsTitle[AppContext.languageIndex], 1, 7);
  private final Command searchCommand = new Command(UiStrings.selectLocationDevice[AppContext.languageIndex], 1, 9);
  private final Command accountCommand = new Command(UiStrings.speedCamOptionsLabel[AppContext.languageIndex], 1, 10);
  private final Command aboutCommand = new Command(UiStrings.trackingSettingsTitle[AppContext.languageIndex], 1, 11);
  private final Command routeCommand = new Command(UiStrings.mapsSettingsTitle[AppContext.languageIndex], 1, 8);

  public SettingsMenuForm(CommandQueue handler) throws Exception {
    super("NavFunPro");

    addCommand(backCommand);
    addCommand(exitCommand);
    addCommand(helpCommand);
    
    StringItem tmp;
    tmp = new StringItem("",UiStrings.displaySettingsTitle[AppContext.languageIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(trackCommand);
    addCommand(trackCommand);
    tmp.setItemCommandListener(AppContext.commandQueue);
    append(tmp);
   	append(new Spacer(10000, 1));
      
  	tmp = new StringItem("",UiStrings.mapsSettingsTitle[AppContext.languageIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(routeCommand);
    addCommand(routeCommand);
    tmp.setItemCommandListener(AppContext.commandQueue);
    append(tmp);
   	append(new Spacer(10000, 1));
    
  	tmp = new StringItem("",UiStrings.trackingSettingsTitle[AppContext.languageIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(aboutCommand);
    addCommand(aboutCommand);
    tmp.setItemCommandListener(AppContext.commandQueue);
    append(tmp);
   	append(new Spacer(10000, 1));

	tmp = new StringItem("",UiStrings.selectLocationDevice[AppContext.languageIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(searchCommand);
    addCommand(searchCommand);
    tmp.setItemCommandListener(AppContext.commandQueue);
    append(tmp);
   	append(new Spacer(10000, 1));

  	tmp = new StringItem("",UiStrings.speedCamOptionsLabel[AppContext.languageIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(accountCommand);
    addCommand(accountCommand);
    tmp.setItemCommandListener(AppContext.commandQueue);
    append(tmp);
   	append(new Spacer(10000, 1));
    
    setCommandListener(handler);

    AppContext.show(this);
  }

  public final boolean awaitCommand() throws Exception { 
	Command c;
	CommandQueue handler = AppContext.commandQueue;

    for (;;) {
      c = handler.nextCommand();

	  if (AppContext.runStatus.status == 0 || AppContext.confirmExit(c == exitCommand, this)) return false;
      if (c == helpCommand) {  AppContext.showNotice(AppContext.getLogText()); }      if (c == backCommand) { return true; }

		if (c == searchCommand) 
    	{
			NavigationSettingsForm f;   
			if (!(f = new NavigationSettingsForm(AppContext.commandQueue)).handleCommands()) return false;
			AppContext.show(this);
		}
      
		if (c == accountCommand) 
    	{
			SpeedCamOptionsForm f;   
			if (!(f = new SpeedCamOptionsForm(AppContext.commandQueue)).awaitCommand()) return false;
			AppContext.show(this);
		}
      
		if (c == trackCommand) 
    	{
			DisplaySettingsForm f;   
			if (!(f = new DisplaySettingsForm(AppContext.commandQueue)).waitForCommand()) return false;
			AppContext.show(this);
		}
      
		if (c == routeCommand) 
    	{
			MapSettingsForm f;   
			if (!(f = new MapSettingsForm(AppContext.commandQueue)).waitForCommand()) return false;
			AppContext.show(this);
		}
		if (c == aboutCommand) 
    	{
			TrackingSettingsForm f;   
			if (!(f = new TrackingSettingsForm(AppContext.commandQueue)).awaitCommand()) return false;
			AppContext.show(this);
		}
		Thread.sleep(200);
    }
  }
}
