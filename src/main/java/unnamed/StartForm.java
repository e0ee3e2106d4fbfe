/*
 * Holds the account fields and drives the session that follows them. runLoop waits for commands.
 * On connect or work offline it calls saveAndConnect, then checkLocationDevice, checkPreviousTrack
 * and loginSpeedCams in that order, and gives up with false if any of the last three does.
 * runSteps then cycles through the map, chat, buddy list, list and altitude graph screens until
 * one stops the cycle. After that the speed-camera service is logged off and the track store is
 * opened. Every return from runLoop gives false.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class StartForm extends Form 
{	
	private final Command connectCommand = new Command(UiStrings.connectLabel[AppContext.languageIndex], Command.SCREEN,1);
	private final Command workOfflineCommand = new Command(UiStrings.workOfflineLabel[AppContext.languageIndex], Command.SCREEN,2);
	private final Command optionsCommand = new Command(UiStrings.settingsLabel[AppContext.languageIndex], Command.SCREEN,3);
	private final Command helpCommand = new Command(UiStrings.helpLabel[AppContext.languageIndex], Command.SCREEN,5);
	private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN,6);
	public TextField usernameField;  //username -> emailaddress
	public TextField nicknameField;
	public TextField passwordField;
	public TextField pincodeField;   //pincode
	public TextField notesField; /// notes -> licensekey

	
	/**
	 * Set when the buddy list or the list screen picks a place. It is passed to the next map
	 * screen and cleared once that screen returns.
	 */
	private PlaceItem pendingItem = null;


	public StartForm() throws Exception 
	{
		super("NavFunPro");
		addCommand(connectCommand);
		addCommand(workOfflineCommand);
		addCommand(optionsCommand);
		addCommand(helpCommand);
		addCommand(exitCommand);
		
        usernameField = new TextField(
                        UiStrings.emailAddressLabel[AppContext.languageIndex], AppContext.settings.username,
                        80,TextField.URL);
		nicknameField = new TextField(
                        UiStrings.nicknameLabel[AppContext.languageIndex], AppContext.settings.nickname,
                        80,TextField.URL);
		passwordField = new TextField(
                        UiStrings.passwordLabel[AppContext.languageIndex], AppContext.settings.password,
                        80,TextField.PASSWORD);
		pincodeField = new TextField(
                        UiStrings.pincodeLabel[AppContext.languageIndex], AppContext.settings.pincode,
                        4,TextField.NUMERIC);
		notesField = new TextField(
                        UiStrings.licenseKeyLabel[AppContext.languageIndex], AppContext.settings.notes,
                        80,TextField.ANY);
		
		append(usernameField);
		append(nicknameField);
		append(passwordField);
		append(pincodeField);
		append(notesField);
		setCommandListener(AppContext.commandQueue);
		
		AppContext.show(this);
	}

	/* Handles the commands from the command queue
	 * until the form is left.
	 */
	public final boolean runLoop() throws Exception {
		final CommandQueue cq = AppContext.commandQueue;
		
		while(true) {
			final Command cmd = cq.nextCommand();
			if (AppContext.runStatus.status == 0 || AppContext.confirmExit(cmd==exitCommand, this)) return false;
			if (cmd==connectCommand || cmd==workOfflineCommand) {
				// Going offline here makes the tracking login in saveAndConnect and the
				// speed-camera login both skip the network, because each one requires
				// AppContext.online.
				if (cmd==workOfflineCommand) AppContext.online = false;
				
				if (saveAndConnect()) {
					if (!checkLocationDevice()) return false;
					if (!checkPreviousTrack()) return false;
					if (!loginSpeedCams()) return false;
					
					if (AppContext.settings.cacheMode > 0) Tile.checkCache(AppContext.settings.cachePath);
					runSteps();
        			AppContext.speedCamService.logoff();
					applyStorage(true);
					return false;
				} else {
					// saveAndConnect returns false only when the user declines to go on without
					// tracking. The form stays open, with the edited values already saved.
					AppContext.show(this);
				}
			}
			
			if (cmd == optionsCommand) {
				final SettingsMenuForm mm = new SettingsMenuForm(cq);
				if (!mm.awaitCommand()) {
					// When the settings menu asks to exit, the tile cache listener is cleared
					// before leaving.
					AppContext.tileCache.clearListener();
					return false;
				}
				
				AppContext.show(this);
			}
			if (cmd == helpCommand) {
				final HelpForm mf = new HelpForm(UiStrings.mainMenuHelp[AppContext.languageIndex]);
				if (!mf.waitForAccept()) return false;
				AppContext.show(this);
			}
			
			Thread.sleep(200);
		}
	}
	
	/**
	 * Logs in only when online with the alarm enabled. A failed login shows the error and still
	 * returns true. The exception is a last response of KO_LOGIN: then the speed-camera options
	 * form opens, and its result decides, where false means exit.
	 */
	private static boolean loginSpeedCams() throws Exception 
	{
		if (AppContext.online && AppContext.settings.speedCamAlarm != 0) 
		{
			try 
			{
				final ProgressForm pf = new ProgressForm( UiStrings.speedCamConnectingNotice[AppContext.languageIndex], 4000, null);
				AppContext.speedCamService.login(AppContext.settings.speedCamUser, AppContext.settings.speedCamPassword);
				pf.close();
			} 
			catch (Exception ex) 
			{
				AppContext.showNotice(ex.getMessage());
		
				if (AppContext.speedCamService.lastResponse != null && AppContext.speedCamService.lastResponse.equals("KO_LOGIN")) 
				{
					final SpeedCamOptionsForm of = new SpeedCamOptionsForm(AppContext.commandQueue);
					return of.awaitCommand();
				}
		}}
		return true;
	}
	
	/**
	 * Runs one screen and returns the next screen index, or -1 to stop. The screens are numbered 0
	 * to 4: map, chat, buddy list, list and altitude graph. Example: when the map returns 1, the
	 * next screen is chat (1) if the buddy tracker is logged in, and the list (3) otherwise. Chat
	 * and buddy list return screen + result, so chat returning -1 leads to 0.
	 */
	private int runStep(final int screen) throws Exception {		
		
		System.out.println("screen=" + screen);
		// 30*24*3600*1000L is 2,592,000,000 ms, so the days notice is chosen once more than 30
		// days have passed since settings.timestamp. Either way, -1 ends the cycle.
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
			
			AppContext.showNotice(AppContext.formatText(pattern, days));
			return -1;
		}
		
		int nextStep = 0;
		
		switch (screen) {
			case 0: {
				final MapScreen ms = new MapScreen(AppContext.commandQueue, pendingItem);
				int result = ms.runMainLoop();
				pendingItem = null;
				if (result == 0) nextStep = -1;
				if (result == -1) nextStep=4;
				if (result == 1) nextStep = AppContext.buddyTracker.loggedIn ? 1 : 3;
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
				else if (sm.chosenBuddy != null) {
					pendingItem = sm.chosenBuddy;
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
					pendingItem = ls.selection;
					nextStep = 0;
				} else {
					
					// Going back from the list skips the buddy list unless the buddy tracker is
					// logged in.
					if (result == -1) nextStep = AppContext.buddyTracker.loggedIn ? 2 : 0;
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
	
	/**
	 * Starts at the map screen and follows each returned index until it is negative.
	 */
	private void runSteps() throws Exception {
		int i = 0;
		while ((i = runStep(i)) >= 0) {}
	}
	
	/**
	 * If a track store name is stored, asks whether to continue that track. Accepting returns at
	 * once. Declining deletes the old store and then opens a fresh one. With no stored name the
	 * store is opened directly. Every path returns true.
	 */
	private boolean checkPreviousTrack() throws Exception {
		System.out.println("1");
		if (!AppContext.settings.trackStoreName.equals("")) {
			System.out.println("2");
			final MessageForm mf = new MessageForm(UiStrings.continuePreviousTrack[AppContext.languageIndex]);
			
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
	
	/**
	 * true opens the track store and starts the buddy tracker's track. false deletes both record
	 * stores, ignoring any failure, then clears and saves the stored track name.
	 */
	private static void applyStorage(boolean keepTrack) throws Exception {
		if (keepTrack) {
			AppContext.recordedTrack.openStore();
			AppContext.buddyTracker.startTrack();
		} else {
			try {
				AppContext.recordedTrack.deleteStore();
				RecordStore.deleteRecordStore("NavFunProtracks");
			} catch (Exception ex) {}
			
			AppContext.settings.trackStoreName = "";
			AppContext.settings.save();
		}
	}
	
	/**
	 * Mode 3 skips the device, and mode 1 only prepares it. Other modes wait two seconds and then
	 * check readiness. If the device is not ready, the buddy tracker is paused while the
	 * navigation settings form runs, and that form's result is returned.
	 */
	private static boolean checkLocationDevice() throws Exception {
		boolean result = true;
		
		if (AppContext.settings.mode == 3) return true;
		
		final ProgressForm pf = new ProgressForm( UiStrings.checkingLocationDevice[AppContext.languageIndex], 1000, null);
		AppContext.locationManager.prepare();
		pf.close();
		
		if (AppContext.settings.mode == 1) {
			return true;
		}
		final ProgressForm pf2 = new ProgressForm(UiStrings.checkingLocationDevice[AppContext.languageIndex], 1000, null);
		Thread.sleep(2000);
		pf2.close();
		if (!AppContext.locationManager.isReady()) {
			AppContext.showNotice(UiStrings.locationDeviceNotReady[AppContext.languageIndex]);
			
			AppContext.buddyTracker.pause();
			final NavigationSettingsForm nsf = new NavigationSettingsForm(AppContext.commandQueue);
			result = nsf.handleCommands();
			AppContext.buddyTracker.resume();
		}
		return result;
	}
	

	/**
	 * Saves all five fields before any network call. Login runs only in tracking mode 1, online,
	 * with a password. A failed login triggers registration with the same credentials and a second
	 * login. A second failure is thrown into this method's own catch, where the user's choice to
	 * continue without tracking becomes the result. Otherwise checkCredentials is called and the
	 * result is true.
	 */
	private boolean saveAndConnect() {
		final String password = passwordField.getString();
		final String username = usernameField.getString();
		final String notes = notesField.getString();
		
		AppContext.settings.password = password;
		AppContext.settings.username = username;
		AppContext.settings.notes = notes;
		AppContext.settings.nickname = nicknameField.getString();
		AppContext.settings.pincode = pincodeField.getString();
		AppContext.settings.save();
		
		boolean result = true;
		
		if (AppContext.settings.trackingMode == 1 && !password.equals("") && AppContext.online) {
			try {
				final ProgressForm pf = new ProgressForm(UiStrings.connectingNotice[AppContext.languageIndex], 0, null);
				result = AppContext.buddyTracker.loginUser(username, password, notes);
				pf.stopProgress();
				
				// try to register
				if (!result) {
					final ProgressForm pf2 = new ProgressForm(UiStrings.registerNewEmail[AppContext.languageIndex], 3000, null);
					AppContext.buddyTracker.registerUser(username, password);
					pf2.stopProgress();
					
					final ProgressForm pf3 = new ProgressForm(UiStrings.connectingNotice[AppContext.languageIndex], 0, null);
					result = AppContext.buddyTracker.loginUser(username, password, notes);
					pf3.stopProgress();
					
					if (!result) {
						final String ex = AppContext.errorMessage(1, username, password, "", "");
						throw new Exception(ex);
					}
				}
			} catch (Exception ex) {
				AppContext.showNotice(ex.getMessage());
				final MessageForm mf = new MessageForm(UiStrings.continueWithoutTracking[AppContext.languageIndex]);
				result = mf.waitForOk();
				if (result) {
					AppContext.showNotice(UiStrings.trackNotSavedNote[AppContext.languageIndex]);
				}
			}
		} else {
			AppContext.buddyTracker.checkCredentials(notes, username);
		}
		
		
		return result;
	}

}
