package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ChatMessageForm extends Form {
    private static final Command defaultCommand = new Command(UiStrings.selectRecentText[AppContext.languageIndex],Command.SCREEN, 1);
    private final Command applyCommand = new Command(UiStrings.sendLabel[AppContext.languageIndex],Command.SCREEN, 2);
    private final Command locateCommand = new Command(UiStrings.emoticonsLabel[AppContext.languageIndex],Command.SCREEN, 3);
    private final Command cancelCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex],Command.SCREEN, 5);
    private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex],Command.SCREEN, 6);
    private TextField addressField;
    private GridScreen locator = new GridScreen();

    public ChatMessageForm() throws Exception {
        super("NavFunPro");
        addressField = new TextField(UiStrings.messageHint[AppContext.languageIndex], "", 1000, 0);
        
        Item recentItem = new StringItem("",UiStrings.selectRecentText[AppContext.languageIndex],Item.HYPERLINK);
        recentItem.setDefaultCommand(defaultCommand);
        addCommand(defaultCommand);
        recentItem.setItemCommandListener(AppContext.commandQueue);
        addCommand(applyCommand);
        addCommand(locateCommand);
        addCommand(cancelCommand);
        addCommand(exitCommand);
        this.append(addressField);
        this.append(recentItem);
        this.setCommandListener(AppContext.commandQueue);
        AppContext.show(this);
    }
    public final String getAddress() {
        return addressField.getString();
    }
    // Returns 0 on exit, 1 on cancel, 2 when the address was accepted.
    public final int runLoop() throws Exception {
        this.addressField.setString("");
        CommandQueue src = AppContext.commandQueue;
        
        while (true) {
            Command c = src.nextCommand();
            if (AppContext.confirmExit(c == exitCommand,this) || AppContext.runStatus.status == 0) {
                break;
            }
        
            if (c == cancelCommand) {
                return 1;
            }
            if (c == applyCommand) {
                AppContext.recentLists.find(2).add(addressField.getString());
                return 2;
            }
            if (c == locateCommand) {
                boolean did = insertLocation();
                if (!did) break;
            } else if (c == defaultCommand) {
                RecentSearches pln = 
                    AppContext.recentLists.find(2);
                RecentSearchesScreen dscr = 
                    new RecentSearchesScreen(UiStrings.selectRecentText[AppContext.languageIndex],pln);
                int act = dscr.waitForChoice();
                if (act == 0) break;
                if (act == 2) {
                    addressField.setString(dscr.getSelected());
                }
                AppContext.show(this);
            }
            Thread.sleep(100);
        }   
        return 0;
    }    
    private boolean insertLocation() throws Exception { 
        boolean value = false;
        AppContext.show(locator);
        String node = locator.pickItem();
		if (node != null) {          
            value = true;
            int pos = addressField.getCaretPosition();
            if (pos == 0) {
                pos = addressField.size();
            }
            addressField.insert(node,pos);
        }
		AppContext.show(this);
		return value;
    }
}
