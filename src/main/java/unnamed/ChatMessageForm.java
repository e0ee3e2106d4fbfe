/*
 * Collects the text of a chat message on a form with a text field and a link to recent texts, and
 * waits in runLoop for the user's choice. Commands from the menu and from the link both go to the
 * shared command queue, which runLoop polls. Emoticons are picked on a GridScreen and inserted
 * into the field. Sent texts are added to recent list 2, which the recent-texts screen also reads,
 * so later messages can reuse them.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ChatMessageForm extends Form {
    /**
     * Static, so every form shares one instance; it serves as both the link's default command and
     * a menu entry, and runLoop compares commands by identity.
     */
    private static final Command recentTextsCommand = new Command(UiStrings.selectRecentText[AppContext.languageIndex],Command.SCREEN, 1);
    private final Command sendCommand = new Command(UiStrings.sendLabel[AppContext.languageIndex],Command.SCREEN, 2);
    private final Command emoticonCommand = new Command(UiStrings.emoticonsLabel[AppContext.languageIndex],Command.SCREEN, 3);
    private final Command cancelCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex],Command.SCREEN, 5);
    private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex],Command.SCREEN, 6);
    private TextField messageField;
    /**
     * Built once per form and reused for every emoticon pick.
     */
    private GridScreen emoticonPicker = new GridScreen();

    public ChatMessageForm() throws Exception {
        super("NavFunPro");
        messageField = new TextField(UiStrings.messageHint[AppContext.languageIndex], "", 1000, TextField.ANY);
        
        Item recentItem = new StringItem("",UiStrings.selectRecentText[AppContext.languageIndex],Item.HYPERLINK);
        recentItem.setDefaultCommand(recentTextsCommand);
        addCommand(recentTextsCommand);
        // Routes the link's activation into the same queue as the menu commands, so runLoop sees
        // both.
        recentItem.setItemCommandListener(AppContext.commandQueue);
        addCommand(sendCommand);
        addCommand(emoticonCommand);
        addCommand(cancelCommand);
        addCommand(exitCommand);
        this.append(messageField);
        this.append(recentItem);
        this.setCommandListener(AppContext.commandQueue);
        AppContext.show(this);
    }
    public final String getMessage() {
        return messageField.getString();
    }
    // Returns 0 on exit, 1 on cancel, 2 when the address was accepted.
    public final int runLoop() throws Exception {
        // Clears the field so each run starts with an empty message.
        this.messageField.setString("");
        CommandQueue src = AppContext.commandQueue;
        
        while (true) {
            // Gives null when no command came within the queue's short wait; null matches no
            // command below, so the loop just sleeps and polls again.
            Command c = src.nextCommand();
            if (AppContext.confirmExit(c == exitCommand,this) || AppContext.runStatus.status == 0) {
                break;
            }
        
            if (c == cancelCommand) {
                return 1;
            }
            if (c == sendCommand) {
                // The text is stored before returning 2, so the caller reads it through
                // getMessage.
                AppContext.recentLists.find(2).add(messageField.getString());
                return 2;
            }
            if (c == emoticonCommand) {
                // Only an exit in the picker ends the loop with 0; a cancel returns an empty
                // string, which inserts nothing and keeps the form running.
                if (!insertEmoticon()) break;
            } else if (c == recentTextsCommand) {
                RecentSearches recentTexts = 
                    AppContext.recentLists.find(2);
                RecentSearchesScreen recentScreen = 
                    new RecentSearchesScreen(UiStrings.selectRecentText[AppContext.languageIndex],recentTexts);
                // 0 ends the loop, 2 copies the chosen text into the field, and any other value
                // leaves the field as it was.
                int act = recentScreen.waitForChoice();
                if (act == 0) break;
                if (act == 2) {
                    messageField.setString(recentScreen.getSelected());
                }
                // The recent screen took over the display, so this form is shown again.
                AppContext.show(this);
            }
            Thread.sleep(100);
        }   
        return 0;
    }    
    private boolean insertEmoticon() throws Exception { 
        boolean value = false;
        AppContext.show(emoticonPicker);
        String emoticon = emoticonPicker.pickItem();
		if (emoticon != null) {          
            value = true;
            int pos = messageField.getCaretPosition();
            // A caret at 0 is treated as "append": with "hi" in the field the emoticon goes in at
            // position 2, not before the text.
            if (pos == 0) {
                pos = messageField.size();
            }
            messageField.insert(emoticon,pos);
        }
		AppContext.show(this);
		return value;
    }
}
