/*
 * Shows a help text on a form and waits until the user accepts it, closes it or the application
 * stops. The constructor routes the form's commands to the shared command queue and shows the
 * form. Callers therefore construct it and then call waitForAccept, which polls that queue.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class HelpForm
    extends Form
{
    private final Command okCommand = new Command(UiStrings.okLabel[AppContext.languageIndex], Command.SCREEN, 1);
    private final Command aboutCommand = new Command(UiStrings.aboutTitle[AppContext.languageIndex], Command.SCREEN, 2);
    private final Command closeCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 5);
    
    public HelpForm(String text)
    {
        super("NavFunPro");
        this.addCommand(okCommand);
        this.addCommand(aboutCommand);
        this.addCommand(closeCommand);
        
        StringItem messageItem = new StringItem(UiStrings.helpLabel[AppContext.languageIndex], text);
        messageItem.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        this.append(messageItem);
        
        this.setCommandListener(AppContext.commandQueue);
        AppContext.show(this);
    }
    
    public final boolean waitForAccept()
        throws Exception
    {
        CommandQueue queue = AppContext.commandQueue;
        Command command;
        
        // Ends with false on the close command or when the run status is 0. Any other command
        // waits 100 ms before the next poll.
        while (((command = queue.nextCommand()) != closeCommand) && (AppContext.runStatus.status != 0))
        {
            if (command == okCommand)
                return true;
            
            if (command == aboutCommand)
            {
                AboutForm dialog = new AboutForm();
                
                // A false answer from the about form ends this dialog as well; otherwise this form
                // is shown again before polling resumes.
                if (!dialog.waitForOk())
                    return false;
                
                AppContext.show(this);
            }
            
            Thread.sleep(100L);
        }
        
        return false;
    }
}
