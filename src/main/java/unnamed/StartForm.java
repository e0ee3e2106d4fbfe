package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class StartForm extends Form 
{	
	private final Command continueCommand = new Command(UiStrings.connectLabel[AppContext.serverIndex], Command.SCREEN,1);
	private final Command connectCommand = new Command(UiStrings.workOfflineLabel[AppContext.serverIndex], Command.SCREEN,2);
	private final Command optionsCommand = new Command(UiStrings.settingsLabel[AppContext.serverIndex], Command.SCREEN,3);
	private final Command infoCommand = new Command(UiStrings.helpLabel[AppContext.serverIndex], Command.SCREEN,5);
	private final Command cancelCommand = new Command(UiStrings.exitLabel[AppContext.serverIndex], Command.SCREEN,6);
	public TextField usernameField;  //username -> emailaddress
	public TextField emailField;     //email -> nickname
	public TextField serverField;    //server -> password
	public TextField pincodeField;   //pincode
	public TextField notesField; /// notes -> licensekey

	
	private PlaceItem pendingScreen = null;


	public StartForm() throws Exception 
	{
		super("NavFunPro");
		addCommand(continueCommand);
		addCommand(connectCommand);
		addCommand(optionsCommand);
		addCommand(infoCommand);
		addCommand(cancelCommand);
		
        usernameField = new TextField(
                        UiStrings.emailAddressLabel[AppContext.serverIndex], AppContext.settings.username,
                        80,TextField.URL);
		emailField = new TextField(
                        UiStrings.nicknameLabel[AppContext.serverIndex], AppContext.settings.email,
                        80,TextField.URL);
		serverField = new TextField(
                        UiStrings.passwordLabel[AppContext.serverIndex], AppContext.settings.server,
                        80,TextField.PASSWORD);
		pincodeField = new TextField(
                        UiStrings.pincodeLabel[AppContext.serverIndex], AppContext.settings.pincode,
                        4,TextField.NUMERIC);
		notesField = new TextField(
                        UiStrings.licenseKeyLabel[AppContext.serverIndex], AppContext.settings.notes,
                        80,TextField.ANY);
		
		append(usernameField);
		append(emailField);
		append(serverField);
		append(pincodeField);
		append(notesField);
		setCommandListener(AppContext.appSettings);
		
		AppContext.show(this);
	}

	/* Handles the commands from the command queue
	 * until the form is left.
	 */
	public final boolean runLoop() throws Exception {
		final CommandQueue cq = AppContext.appSettings;
		
		while(true) {
			final Command cmd = cq.nextCommand();
			if (AppContext.appCallback.status == 0 || AppContext.checkAndShow(cmd==cancelCommand, this)) return false;
			if (cmd==continueCommand || cmd==connectCommand) {
				if (cmd==connectCommand) AppContext.enabled = false;
				
				if (saveAndConnect()) {
					if (!checkConnection()) return false;
					if (!checkAccount()) return false;
					if (!checkLogin()) return false;
					
					if (AppContext.settings.cacheMode > 0) Tile.checkCache(AppContext.settings.cachePath);
					runSteps();
        			AppContext.taskManager.logoff();
					applyStorage(true);
					return false;
				} else {
					AppContext.show(this);
				}
			}
			
			if (cmd == optionsCommand) {
				final SettingsMenuForm mm = new SettingsMenuForm(cq);
				if (!mm.awaitCommand()) {
					AppContext.networkManager.clearListener();
					return false;
				}
				
				AppContext.show(this);
			}
			if (cmd == infoCommand) {
				final HelpForm mf = new HelpForm(UiStrings.mainMenuHelp[AppContext.serverIndex]);
				if (!mf.waitForAccept()) return false;
				AppContext.show(this);
			}
			
			Thread.sleep(200);
		}
	}
	
	private static boolean checkLogin() throws Exception 
	{
		if (AppContext.enabled && AppContext.settings.speedCamAlarm != 0) 
		{
			try 
			{
				final ProgressForm pf = new ProgressForm( UiStrings.speedCamConnectingNotice[AppContext.serverIndex], 4000, null);
				AppContext.taskManager.login(AppContext.settings.appName, AppContext.settings.appId);
				pf.close();
			} 
			catch (Exception ex) 
			{
				AppContext.showNotice(ex.getMessage());
		
				if (AppContext.taskManager.lastResponse != null && AppContext.taskManager.lastResponse.equals("KO_LOGIN")) 
				{
					final SpeedCamOptionsForm of = new SpeedCamOptionsForm(AppContext.appSettings);
					return of.awaitCommand();
				}
		}}
		return true;
	}
	
	private int runStep(final int screen) throws Exception {		
		
		System.out.println("screen=" + screen);
		if (MapScreen.isExpired()) {
			final String []pattern;
			final int days;
			if (System.currentTimeMillis() - AppContext.settings.timestamp>30*24*3600*1000L) {
				pattern=UiStrings.trialDaysNotice;
				days=30;
			} else {
				pattern=UiStrings.trialMinutesNotice;
				days=90;
			}
			
			AppContext.showNotice(AppContext.buildTileUrlIndexed(pattern, days));
			return -1;
		}
		
		int nextStep = 0;
		
		switch (screen) {
			case 0: {
				final MapScreen ms = new MapScreen(AppContext.appSettings, pendingScreen);
				int result = ms.runMainLoop();
				pendingScreen = null;
				if (result == 0) nextStep = -1;
				if (result == -1) nextStep=4;
				if (result == 1) nextStep = AppContext.mapScreenState.loggedIn ? 1 : 3;
				break;
			}
			case 1:
				final ChatScreen cs = new ChatScreen();
				int result = cs.runEventLoop();
				if (result == 0) nextStep = -1;
				else {
					nextStep = screen + result;
				}
				break;
			case 2:
				final BuddyListScreen sm = new BuddyListScreen();
				result = sm.run();
				if (result == 0) nextStep = -1;
				else if (sm.nextScreen != null) {
					pendingScreen = sm.nextScreen;
					nextStep = 0;
				} else {
					nextStep = screen + result;
				}
				break;
			case 3:
				final ListScreen ls = new ListScreen();
				result = ls.waitForSelection();
				if (result == 0) nextStep = -1;
				if (ls.selection != null) {
					pendingScreen = ls.selection;
					nextStep = 0;
				} else {
					
					if (result == -1) nextStep = AppContext.mapScreenState.loggedIn ? 2 : 0;
					if (result == 1) nextStep=4;
				}
				break;
			case 4:
				final AltitudeGraphScreen mc = new AltitudeGraphScreen();
				result = mc.runLoop();
				if (result == 0) {
					nextStep = -1;
				} else if (result == 1) {
					nextStep = 0;
				} else if (result == -1) {
					nextStep = 3;
				}
				break;
		}
		
		return nextStep;
	}
	
	private void runSteps() throws Exception {
		int i = 0;
		while ((i = runStep(i)) >= 0) {}
	}
	
	private boolean checkAccount() throws Exception {
		System.out.println("1");
		if (!AppContext.settings.overlayName.equals("")) {
			System.out.println("2");
			final MessageForm mf = new MessageForm(UiStrings.continuePreviousTrack[AppContext.serverIndex]);
			
			if (mf.waitForOk()) {
				System.out.println("4");
				return true;
			}
			applyStorage(false);
		} else {
			System.out.println("5");
		}
		applyStorage(true);
		return true;
	}
	
	private static void applyStorage(boolean value) throws Exception {
		if (value) {
			AppContext.primaryCache.saveCache();
			AppContext.mapScreenState.checkTrack();
		} else {
			try {
				AppContext.primaryCache.deleteStore();
				RecordStore.deleteRecordStore("NavFunProtracks");
			} catch (Exception ex) {}
			
			AppContext.settings.overlayName = "";
			AppContext.settings.save();
		}
	}
	
	private static boolean checkConnection() throws Exception {
		boolean result = true;
		
		if (AppContext.settings.mode == 3) return true;
		
		final ProgressForm pf = new ProgressForm( UiStrings.checkingLocationDevice[AppContext.serverIndex], 1000, null);
		AppContext.mapManager.prepare();
		pf.close();
		
		if (AppContext.settings.mode == 1) {
			return true;
		}
		final ProgressForm pf2 = new ProgressForm(UiStrings.checkingLocationDevice[AppContext.serverIndex], 1000, null);
		Thread.sleep(2000);
		pf2.close();
		if (!AppContext.mapManager.isReady()) {
			AppContext.showNotice(UiStrings.locationDeviceNotReady[AppContext.serverIndex]);
			
			AppContext.mapScreenState.pause();
			final NavigationSettingsForm nsf = new NavigationSettingsForm(AppContext.appSettings);
			result = nsf.handleCommands();
			AppContext.mapScreenState.resume();
		}
		return result;
	}
	

	private boolean saveAndConnect() {
		final String server = serverField.getString();
		final String username = usernameField.getString();
		final String notes = notesField.getString();
		
		AppContext.settings.server = server;
		AppContext.settings.username = username;
		AppContext.settings.notes = notes;
		AppContext.settings.email = emailField.getString();
		AppContext.settings.pincode = pincodeField.getString();
		AppContext.settings.save();
		
		boolean result = true;
		
		if (AppContext.settings.trackingMode == 1 && !server.equals("") && AppContext.enabled) {
			try {
				final ProgressForm pf = new ProgressForm(UiStrings.connectingNotice[AppContext.serverIndex], 0, null);
				result = AppContext.mapScreenState.loginUser(username, server, notes);
				pf.stopProgress();
				
				// try to register
				if (!result) {
					final ProgressForm pf2 = new ProgressForm(UiStrings.registerNewEmail[AppContext.serverIndex], 3000, null);
					AppContext.mapScreenState.registerUser(username, server);
					pf2.stopProgress();
					
					final ProgressForm pf3 = new ProgressForm(UiStrings.connectingNotice[AppContext.serverIndex], 0, null);
					result = AppContext.mapScreenState.loginUser(username, server, notes);
					pf3.stopProgress();
					
					if (!result) {
						final String ex = AppContext.errorMessage(1, username, server, "", "");
						throw new Exception(ex);
					}
				}
			} catch (Exception ex) {
				AppContext.showNotice(ex.getMessage());
				final MessageForm mf = new MessageForm(UiStrings.continueWithoutTracking[AppContext.serverIndex]);
				result = mf.waitForOk();
				if (result) {
					AppContext.showNotice(UiStrings.trackNotSavedNote[AppContext.serverIndex]);
				}
			}
		} else {
			AppContext.mapScreenState.checkCredentials(notes, username);
		}
		
		
		return result;
	}

}
