/*
 * Lets the user pick a tracking mode, an own server URL, a recording interval and a track point
 * count, and writes the choices back into AppContext.settings. The constructor fills the fields
 * from the current settings, hands commands to the given queue and shows the form. awaitCommand
 * then polls AppContext.commandQueue, so it sees these commands only when that is the queue passed
 * in. On save the mode, the URL and any number that parses are stored and the settings are saved,
 * with a restart notice when the mode changed. Between commands the URL field's editability
 * follows the selected mode.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TrackingSettingsForm extends Form {

  private final Command saveCommand = new Command(UiStrings.okLabel[AppContext.languageIndex], Command.SCREEN, 1);
  private final Command cancelCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 2);
  private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 11);

  public TextField intervalField;
  public TextField ownUrlField;
  public ChoiceGroup modeGroup;
  public TextField trackPointsField;

  /**
   * Starts at -1, which no selected index of the filled group equals, so the first
   * updateConstraints call always applies the field constraints.
   */
  private int selectedMode = -1;

  // The server address is only editable in the third mode
  private void updateConstraints() {
    int newMode = modeGroup.getSelectedIndex();
    // Constraints are reset only when the selection changed, so the 200 ms polling in awaitCommand
    // does not reapply them on every pass.
    if (newMode != selectedMode) {
      ownUrlField.setConstraints((newMode == 2 ? TextField.URL : TextField.UNEDITABLE));
      selectedMode = newMode;
    }
  }

  public TrackingSettingsForm(CommandQueue handler) throws Exception {
    super("NavFunPro");

    addCommand(saveCommand);
    addCommand(cancelCommand);
    addCommand(exitCommand);

    modeGroup = new ChoiceGroup(UiStrings.trackingModeLabel[AppContext.languageIndex], ChoiceGroup.EXCLUSIVE);
    modeGroup.append(UiStrings.noRecordingOption[AppContext.languageIndex], null);
    modeGroup.append(UiStrings.recordRoutesOption[AppContext.languageIndex], null);
    modeGroup.append(UiStrings.ownUrlOption[AppContext.languageIndex], null);
    // The stored mode must be 0, 1 or 2, the three entries appended above.
    modeGroup.setSelectedIndex(AppContext.settings.trackingMode, true);
    append(modeGroup);

    ownUrlField = new TextField(UiStrings.ownHttpRequestOption[AppContext.languageIndex],
                                AppContext.settings.ownUrl+"",
                                200, TextField.URL);
    append(ownUrlField);

    intervalField = new TextField(UiStrings.recordingIntervalLabel[AppContext.languageIndex],
                                  AppContext.settings.recordingInterval+"",
                                  2, TextField.NUMERIC);
    append(intervalField);

    trackPointsField = new TextField(UiStrings.trackPointsCountHelp[AppContext.languageIndex],
                               AppContext.settings.trackPointsCount + "",
                               8, TextField.NUMERIC);
    append(trackPointsField);

    // Runs after both the group and the URL field exist, so the field starts editable only when
    // the stored mode is the third one.
    updateConstraints();

    setCommandListener(handler);

    AppContext.show(this);
  }

  public final boolean awaitCommand() throws Exception {
    Command c;
	CommandQueue handler = AppContext.commandQueue;

    for (;;) {
      c = handler.nextCommand();

      // The run-status test comes first, so when it is 0 the method returns false without calling
      // confirmExit.
      if (AppContext.runStatus.status == 0 || AppContext.confirmExit(c == exitCommand, this))
        return false;
      if (c == cancelCommand) return true;
      if (c == saveCommand) {
        boolean needsRestart = false;

        int newMode = modeGroup.getSelectedIndex();
        System.out.println("si="+newMode+" MyConstants.MYSTORAGE_GENERIC.start_online="+AppContext.settings.trackingMode);
        // Only a real change of mode asks for a restart; saving the same mode again shows no
        // notice.
        if (newMode != AppContext.settings.trackingMode) {
          AppContext.settings.trackingMode = newMode;
          needsRestart = true;
        }
		

		// The URL is copied in every mode, even while the field is uneditable.
		AppContext.settings.ownUrl = ownUrlField.getString();
      

        try {
          // Text that does not parse, such as an empty field, throws here and leaves both the
          // stored count and the track's maxPoints unchanged; a negative count such as -5 is
          // stored as 0.
          AppContext.settings.trackPointsCount =
                          Integer.parseInt(trackPointsField.getString());
          if (AppContext.settings.trackPointsCount <= 0)
            AppContext.settings.trackPointsCount = 0;
          AppContext.recordedTrack.maxPoints = AppContext.settings.trackPointsCount;
        } catch (Exception ex) {}
        try {
          AppContext.settings.recordingInterval =
                          Integer.parseInt(intervalField.getString());
          // Zero or a negative interval becomes 1, so "0" saves as 1, while unparsable text keeps
          // the previous interval.
          if (AppContext.settings.recordingInterval <= 0)
            AppContext.settings.recordingInterval = 1;
        } catch (Exception ex) {}

        AppContext.settings.save();

        if (needsRestart)
            AppContext.showNotice(UiStrings.restartForChangesNotice[AppContext.languageIndex]);

        return true;
      }
      // Any result of nextCommand that is none of the three commands ends up here: the URL field
      // follows the mode just selected, then the loop waits 200 ms before polling again.
      updateConstraints();
      Thread.sleep(200);
    }
  }
}
