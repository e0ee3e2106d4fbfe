/*
 * Shows the display settings as six choice groups, each preset from AppContext.settings.
 * waitForCommand polls the shared command queue. OK copies every selection back into the settings
 * and saves them once. Cancel returns true and changes nothing. Exit, or the application stopping,
 * returns false.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

// Settings form for units, cursor size and display options
public final class DisplaySettingsForm extends Form {
    /**
     * The loop compares commands by identity, so these instances must be the ones added to the
     * form.
     */
    private final Command okCommand = new Command(UiStrings.okLabel[AppContext.languageIndex], Command.SCREEN, 1);
    private final Command backCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 2);
    private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 5);

    public ChoiceGroup unitGroup;
    public ChoiceGroup cursorGroup;
    public ChoiceGroup dashboardGroup;
    public ChoiceGroup dashboardItemsGroup;
    public ChoiceGroup directionGroup;
    public ChoiceGroup fullScreenGroup;

    /**
     * waitForCommand reads AppContext.commandQueue, so the listener passed here must be that same
     * queue for commands to reach the loop.
     */
    public DisplaySettingsForm(CommandQueue source) throws Exception {
        super("NavFunPro");
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.addCommand(this.exitCommand);
        this.unitGroup = new ChoiceGroup(UiStrings.unitChoiceLabel[AppContext.languageIndex], Choice.EXCLUSIVE);
        this.unitGroup.append(UiStrings.kilometresLabel[AppContext.languageIndex], null);
        this.unitGroup.append(UiStrings.milesLabel[AppContext.languageIndex], null);
        // The index of each exclusive group is the setting's value, e.g. 0 for kilometres and 1
        // for miles.
        this.unitGroup.setSelectedIndex(AppContext.settings.distanceUnit, true);
        this.append(this.unitGroup);
        this.cursorGroup = new ChoiceGroup(UiStrings.cursorSizeLabel[AppContext.languageIndex], Choice.EXCLUSIVE);
        this.cursorGroup.append(UiStrings.cursorSmallOption[AppContext.languageIndex], null);
        this.cursorGroup.append(UiStrings.cursorLargeOption[AppContext.languageIndex], null);
        this.cursorGroup.setSelectedIndex(AppContext.settings.cursorStyle, true);
        this.append(this.cursorGroup);
        this.dashboardGroup = new ChoiceGroup(UiStrings.showDashboardLabel[AppContext.languageIndex], Choice.EXCLUSIVE);
        // No is appended before Yes, so index 0 stores no and index 1 stores yes in showDashboard,
        // showDirection and fullScreenMode.
        this.dashboardGroup.append(UiStrings.noLabel[AppContext.languageIndex], null);
        this.dashboardGroup.append(UiStrings.yesLabel[AppContext.languageIndex], null);
        this.dashboardGroup.setSelectedIndex(AppContext.settings.showDashboard, true);
        this.append(this.dashboardGroup);
        // Each flag is set right after its entry is appended, because setSelectedIndex needs the
        // index to exist. The order 0 to 3 must match the flag indices read in waitForCommand.
        this.dashboardItemsGroup = new ChoiceGroup(UiStrings.showDashboardLabel[AppContext.languageIndex], Choice.MULTIPLE);
        this.dashboardItemsGroup.append(UiStrings.compassLabel[AppContext.languageIndex], null);
        this.dashboardItemsGroup.setSelectedIndex(0, AppContext.settings.showInfoBox);
        this.dashboardItemsGroup.append(UiStrings.scaleLabel[AppContext.languageIndex], null);
        this.dashboardItemsGroup.setSelectedIndex(1, AppContext.settings.showScale);
        this.dashboardItemsGroup.append(UiStrings.longitudeAltitudeLabel[AppContext.languageIndex], null);
        this.dashboardItemsGroup.setSelectedIndex(2, AppContext.settings.showCoordinates);
        this.dashboardItemsGroup.append(UiStrings.altitudeLabel[AppContext.languageIndex], null);
        this.dashboardItemsGroup.setSelectedIndex(3, AppContext.settings.showAltitude);
        this.append(this.dashboardItemsGroup);
        this.directionGroup = new ChoiceGroup(UiStrings.showContactDirectionOption[AppContext.languageIndex], Choice.EXCLUSIVE);
        this.directionGroup.append(UiStrings.noLabel[AppContext.languageIndex], null);
        this.directionGroup.append(UiStrings.yesLabel[AppContext.languageIndex], null);
        this.directionGroup.setSelectedIndex(AppContext.settings.showDirection, true);
        this.append(this.directionGroup);
        this.fullScreenGroup = new ChoiceGroup(UiStrings.fullScreenLabel[AppContext.languageIndex], Choice.EXCLUSIVE);
        this.fullScreenGroup.append(UiStrings.noLabel[AppContext.languageIndex], null);
        this.fullScreenGroup.append(UiStrings.yesLabel[AppContext.languageIndex], null);
        this.fullScreenGroup.setSelectedIndex(AppContext.settings.fullScreenMode, true);
        this.append(this.fullScreenGroup);
        this.setCommandListener(source);
        AppContext.show(this);
    }

    public final boolean waitForCommand() throws Exception {
        CommandQueue commands = AppContext.commandQueue;

        while (true) {
            // Gives null when nothing came within the queue's short wait; null matches nothing
            // below, so the loop sleeps 200 ms and polls again.
            Command command = commands.nextCommand();
            // runStatus is checked first, so no exit prompt is shown once the application is
            // already ending.
            if (AppContext.runStatus.status == 0 || AppContext.confirmExit(command == this.exitCommand, this)) {
                return false;
            }

            if (command == this.backCommand) {
                return true;
            }

            if (command == this.okCommand) {
                AppContext.settings.distanceUnit = this.unitGroup.getSelectedIndex();
                AppContext.settings.showDashboard = this.dashboardGroup.getSelectedIndex();
                AppContext.settings.showDirection = this.directionGroup.getSelectedIndex();
                AppContext.settings.fullScreenMode = this.fullScreenGroup.getSelectedIndex();
                AppContext.settings.cursorStyle = this.cursorGroup.getSelectedIndex();
                // The array size must be at least the four entries of the group, since
                // getSelectedFlags fills one slot per entry.
                boolean[] flags = new boolean[4];
                this.dashboardItemsGroup.getSelectedFlags(flags);
                AppContext.settings.showInfoBox = flags[0];
                AppContext.settings.showScale = flags[1];
                AppContext.settings.showCoordinates = flags[2];
                AppContext.settings.showAltitude = flags[3];
                // Saved once, after every field is updated, so the stored settings are never
                // half-changed.
                AppContext.settings.save();
                return true;
            }

            Thread.sleep(200L);
        }
    }
}
