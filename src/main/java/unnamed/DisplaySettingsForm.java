package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

// Settings form for units, cursor size and display options
public final class DisplaySettingsForm extends Form {
    private final Command okCommand = new Command(UiStrings.okLabel[AppContext.languageIndex], 1, 1);
    private final Command backCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], 1, 2);
    private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], 1, 5);

    public ChoiceGroup displayGroup;
    public ChoiceGroup unitGroup;
    public ChoiceGroup routeGroup;
    public ChoiceGroup layerGroup;
    public ChoiceGroup styleGroup;
    public ChoiceGroup sortGroup;

    public DisplaySettingsForm(CommandQueue source) throws Exception {
        super("NavFunPro");
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.addCommand(this.exitCommand);
        this.displayGroup = new ChoiceGroup(UiStrings.unitChoiceLabel[AppContext.languageIndex], 1);
        this.displayGroup.append(UiStrings.kilometresLabel[AppContext.languageIndex], null);
        this.displayGroup.append(UiStrings.milesLabel[AppContext.languageIndex], null);
        this.displayGroup.setSelectedIndex(AppContext.settings.distanceUnit, true);
        this.append(this.displayGroup);
        this.unitGroup = new ChoiceGroup(UiStrings.cursorSizeLabel[AppContext.languageIndex], 1);
        this.unitGroup.append(UiStrings.cursorSmallOption[AppContext.languageIndex], null);
        this.unitGroup.append(UiStrings.cursorLargeOption[AppContext.languageIndex], null);
        this.unitGroup.setSelectedIndex(AppContext.settings.cursorStyle, true);
        this.append(this.unitGroup);
        this.routeGroup = new ChoiceGroup(UiStrings.showDashboardLabel[AppContext.languageIndex], 1);
        this.routeGroup.append(UiStrings.noLabel[AppContext.languageIndex], null);
        this.routeGroup.append(UiStrings.yesLabel[AppContext.languageIndex], null);
        this.routeGroup.setSelectedIndex(AppContext.settings.showDashboard, true);
        this.append(this.routeGroup);
        this.layerGroup = new ChoiceGroup(UiStrings.showDashboardLabel[AppContext.languageIndex], 2);
        this.layerGroup.append(UiStrings.compassLabel[AppContext.languageIndex], null);
        this.layerGroup.setSelectedIndex(0, AppContext.settings.showInfoBox);
        this.layerGroup.append(UiStrings.scaleLabel[AppContext.languageIndex], null);
        this.layerGroup.setSelectedIndex(1, AppContext.settings.showScale);
        this.layerGroup.append(UiStrings.longitudeAltitudeLabel[AppContext.languageIndex], null);
        this.layerGroup.setSelectedIndex(2, AppContext.settings.showCoordinates);
        this.layerGroup.append(UiStrings.altitudeLabel[AppContext.languageIndex], null);
        this.layerGroup.setSelectedIndex(3, AppContext.settings.showAltitude);
        this.append(this.layerGroup);
        this.styleGroup = new ChoiceGroup(UiStrings.showContactDirectionOption[AppContext.languageIndex], 1);
        this.styleGroup.append(UiStrings.noLabel[AppContext.languageIndex], null);
        this.styleGroup.append(UiStrings.yesLabel[AppContext.languageIndex], null);
        this.styleGroup.setSelectedIndex(AppContext.settings.showDirection, true);
        this.append(this.styleGroup);
        this.sortGroup = new ChoiceGroup(UiStrings.fullScreenLabel[AppContext.languageIndex], 1);
        this.sortGroup.append(UiStrings.noLabel[AppContext.languageIndex], null);
        this.sortGroup.append(UiStrings.yesLabel[AppContext.languageIndex], null);
        this.sortGroup.setSelectedIndex(AppContext.settings.fullScreenMode, true);
        this.append(this.sortGroup);
        this.setCommandListener(source);
        AppContext.show(this);
    }

    public final boolean waitForCommand() throws Exception {
        CommandQueue commands = AppContext.commandQueue;

        while (true) {
            Command command = commands.nextCommand();
            if (AppContext.runStatus.status == 0 || AppContext.confirmExit(command == this.exitCommand, this)) {
                return false;
            }

            if (command == this.backCommand) {
                return true;
            }

            if (command == this.okCommand) {
                AppContext.settings.distanceUnit = this.displayGroup.getSelectedIndex();
                AppContext.settings.showDashboard = this.routeGroup.getSelectedIndex();
                AppContext.settings.showDirection = this.styleGroup.getSelectedIndex();
                AppContext.settings.fullScreenMode = this.sortGroup.getSelectedIndex();
                AppContext.settings.cursorStyle = this.unitGroup.getSelectedIndex();
                boolean[] flags = new boolean[4];
                this.layerGroup.getSelectedFlags(flags);
                AppContext.settings.showInfoBox = flags[0];
                AppContext.settings.showScale = flags[1];
                AppContext.settings.showCoordinates = flags[2];
                AppContext.settings.showAltitude = flags[3];
                AppContext.settings.save();
                return true;
            }

            Thread.sleep(200L);
        }
    }
}
