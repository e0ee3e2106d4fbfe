/*
 * Lets the user set the alarm volume and tone on two interactive gauges. The constructor shows the
 * form, and awaitCommand polls the command queue until OK stores the values, Cancel leaves them
 * unchanged, or exit ends the app.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/** The alarm tone form: volume and frequency of the speed camera alarm. */
public final class AlarmToneForm extends Form {

  private final Command okCommand = new Command(UiStrings.okLabel[AppContext.languageIndex], Command.SCREEN, 1);
  private final Command backCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 2);
  private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 4);

  /** Volume 0..100 in steps of 10. */
  private Gauge volumeGauge;
  /** Tone as a MIDI note 0..127. */
  private Gauge frequencyGauge;

  public AlarmToneForm() {
    super("NavFunPro");
    addCommand(okCommand);
    addCommand(backCommand);
    addCommand(exitCommand);

    // The gauge counts tenths of alarmVolume, and integer division drops the remainder: a stored
    // 75 shows as 7 and is saved back as 70.
    volumeGauge = new Gauge(UiStrings.volumeLabel[AppContext.languageIndex], true, 10, AppContext.settings.alarmVolume / 10);
    frequencyGauge = new Gauge(UiStrings.frequencyLabel[AppContext.languageIndex], true, 127, AppContext.settings.alarmTone);
    append(volumeGauge);
    append(frequencyGauge);

    setCommandListener(AppContext.commandQueue);

    AppContext.show(this);
  }

  public final boolean awaitCommand() throws Exception
  {
	Command c;
	CommandQueue handler = AppContext.commandQueue;

    for (;;) {
      c = handler.nextCommand();

      // The run status is tested first, so confirmExit is not asked when the app is already
      // stopping.
      if (AppContext.runStatus.status == 0 || AppContext.confirmExit(c == exitCommand, this)) return false;
      if (c == backCommand) { return true; }

      if (c == okCommand) {
        AppContext.settings.alarmVolume = volumeGauge.getValue() * 10;
        AppContext.settings.alarmTone = frequencyGauge.getValue();
        // Settings are assigned and saved before toneAlarm.loadSettings, so the alarm reloads the
        // new values.
        AppContext.settings.save();
        AppContext.toneAlarm.loadSettings();
        return true;
      }
      Thread.sleep(200);
    }
  }
}
