package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/** A form showing the about text, an OK button and an exit button. */
public final class AboutForm extends Form {
    /**
     * Priority 1 against 5: in MIDP a lower value is more important, so OK is placed ahead of
     * exit.
     */
    private final Command okCommand =
            new Command(UiStrings.okLabel[AppContext.languageIndex],
            Command.SCREEN, 1);
    private final Command closeCommand =
            new Command(UiStrings.exitLabel[AppContext.languageIndex],
            Command.SCREEN, 5);

    public AboutForm() {
        super("NavFunPro");

        String body = AppContext.formatText(
                UiStrings.aboutText, AppContext.appVersion);

        addCommand(okCommand);
        addCommand(closeCommand);
        StringItem stringItem = new StringItem(
                UiStrings.aboutTitle[AppContext.languageIndex], body);
        stringItem.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        append(stringItem);
        // Button presses go to the shared queue that waitForOk reads.
        setCommandListener(AppContext.commandQueue);
        AppContext.show(this);
    }

    /** Waits for the user to choose one of the form buttons.
     * @return true if the user chose the OK button.
     */
    public boolean waitForOk()
            throws Exception {
        CommandQueue commandQueue = AppContext.commandQueue;
        while (true) {
            Command command = commandQueue.nextCommand();
            // Exit and a stopped application both give false, and they are checked first, so a
            // shutdown wins over OK.
            if (command == closeCommand || AppContext.runStatus.status == 0) {
                return false;
            } else {
                if (command == okCommand) {
                    return true;
                }
            }
            // Any other command, or none, is ignored; poll again after 100 ms.
            Thread.sleep(100);
        }
    }
}
