/*
 * Asks for one text of at most 256 characters. The constructor shows the form with a starting
 * text. waitForChoice reports which command ended it, and getText then reads the field.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** A form with one text field. */
public final class TextInputForm extends Form {
	private final Command okCommand = new Command(UiStrings.okLabel[AppContext.languageIndex], Command.SCREEN, 1);
	private final Command cancelCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 2);
	private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 5);
	private TextField textField;

	public TextInputForm(String label, String text) {
		super("NavFunPro");
		textField = new TextField(label, text, 256, TextField.ANY);
		append(textField);
		addCommand(okCommand);
		addCommand(cancelCommand);
		addCommand(exitCommand);
		setCommandListener(AppContext.commandQueue);
		AppContext.show(this);
	}

	/**
	 * Wait for the user to choose a command.
	 *
	 * @return 0 on exit, 1 on cancel, 2 on ok
	 */
	public final int waitForChoice() throws Exception {
		CommandQueue queue = AppContext.commandQueue;
		while (true) {
			Command c = queue.nextCommand();
			// Exit is tested before cancel and ok, so a stopped run status yields 0 whatever
			// command arrived.
			if (AppContext.confirmExit(c == exitCommand, this) || AppContext.runStatus.status == 0) {
				return 0;
			}
			if (c == cancelCommand) {
				return 1;
			}
			if (c == okCommand) {
				return 2;
			}
			// Other commands are ignored after a 100 ms pause.
			Thread.sleep(100);
		}
	}

	public final String getText() {
		return textField.getString();
	}
}
