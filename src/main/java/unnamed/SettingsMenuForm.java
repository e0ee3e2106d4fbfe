package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class SettingsMenuForm extends Form {

  private final Command backCommand = new Command(UiStrings.okLabel[AppContext.serverIndex], 1, 1);
  private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.serverIndex], 1, 12);
  private final Command helpCommand = new Command(UiStrings.logfileLabel[AppContext.serverIndex], 1, 13);
  private final Command trackCommand = new Command(UiStrings.displaySettingsTitle[AppContext.serverIndex], 1, 7);
  private final Command searchCommand = new Command(UiStrings.selectLocationDevice[AppContext.serverIndex], 1, 9);
  private final Command accountCommand = new Command(UiStrings.speedCamOptionsLabel[AppContext.serverIndex], 1, 10);
  private final Command aboutCommand = new Command(UiStrings.trackingSettingsTitle[AppContext.serverIndex], 1, 11);
  private final Command routeCommand = new Command(UiStrings.mapsSettingsTitle[AppContext.serverIndex], 1, 8);

  public SettingsMenuForm(CommandQueue handler) throws Exception {
    super("NavFunPro");

    addCommand(backCommand);
    addCommand(exitCommand);
    addCommand(helpCommand);
    
    StringItem tmp;
    tmp = new StringItem("",UiStrings.displaySettingsTitle[AppContext.serverIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(trackCommand);
    addCommand(trackCommand);
    tmp.setItemCommandListener(AppContext.appSettings);
    append(tmp);
   	append(new Spacer(10000, 1));
      
  	tmp = new StringItem("",UiStrings.mapsSettingsTitle[AppContext.serverIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(routeCommand);
    addCommand(routeCommand);
    tmp.setItemCommandListener(AppContext.appSettings);
    append(tmp);
   	append(new Spacer(10000, 1));
    
  	tmp = new StringItem("",UiStrings.trackingSettingsTitle[AppContext.serverIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(aboutCommand);
    addCommand(aboutCommand);
    tmp.setItemCommandListener(AppContext.appSettings);
    append(tmp);
   	append(new Spacer(10000, 1));

	tmp = new StringItem("",UiStrings.selectLocationDevice[AppContext.serverIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(searchCommand);
    addCommand(searchCommand);
    tmp.setItemCommandListener(AppContext.appSettings);
    append(tmp);
   	append(new Spacer(10000, 1));

  	tmp = new StringItem("",UiStrings.speedCamOptionsLabel[AppContext.serverIndex],Item.HYPERLINK);
    tmp.setDefaultCommand(accountCommand);
    addCommand(accountCommand);
    tmp.setItemCommandListener(AppContext.appSettings);
    append(tmp);
   	append(new Spacer(10000, 1));
    
    setCommandListener(handler);

    AppContext.show(this);
  }

  public final boolean awaitCommand() throws Exception { 
	Command c;
	CommandQueue handler = AppContext.appSettings;

    for (;;) {
      c = handler.nextCommand();

	  if (AppContext.appCallback.status == 0 || AppContext.checkAndShow(c == exitCommand, this)) return false;
      if (c == helpCommand) {  AppContext.showNotice(AppContext.getCachedText()); }      if (c == backCommand) { return true; }

		if (c == searchCommand) 
    	{
			NavigationSettingsForm f;   
			if (!(f = new NavigationSettingsForm(AppContext.appSettings)).handleCommands()) return false;
			AppContext.show(this);
		}
      
		if (c == accountCommand) 
    	{
			SpeedCamOptionsForm f;   
			if (!(f = new SpeedCamOptionsForm(AppContext.appSettings)).awaitCommand()) return false;
			AppContext.show(this);
		}
      
		if (c == trackCommand) 
    	{
			DisplaySettingsForm f;   
			if (!(f = new DisplaySettingsForm(AppContext.appSettings)).waitForCommand()) return false;
			AppContext.show(this);
		}
      
		if (c == routeCommand) 
    	{
			MapSettingsForm f;   
			if (!(f = new MapSettingsForm(AppContext.appSettings)).waitForCommand()) return false;
			AppContext.show(this);
		}
		if (c == aboutCommand) 
    	{
			TrackingSettingsForm f;   
			if (!(f = new TrackingSettingsForm(AppContext.appSettings)).awaitCommand()) return false;
			AppContext.show(this);
		}
		Thread.sleep(200);
    }
  }
}
