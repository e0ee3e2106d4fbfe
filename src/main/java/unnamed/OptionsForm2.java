package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

// Settings form for units, cursor size and display options
public final class OptionsForm2 extends Form {
    private final Command okCommand = new Command(Strings.okLabel[App.serverIndex], 1, 1);
    private final Command backCommand = new Command(Strings.cancelLabel[App.serverIndex], 1, 2);
    private final Command exitCommand = new Command(Strings.exitLabel[App.serverIndex], 1, 5);

    public ChoiceGroup displayGroup;
    public ChoiceGroup unitGroup;
    public ChoiceGroup routeGroup;
    public ChoiceGroup layerGroup;
    public ChoiceGroup styleGroup;
    public ChoiceGroup sortGroup;

    public OptionsForm2(CommandSource source) throws Exception {
        super("NavFunPro");
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.addCommand(this.exitCommand);
        this.displayGroup = new ChoiceGroup(Strings.unitChoiceLabel[App.serverIndex], 1);
        this.displayGroup.append(Strings.kilometresLabel[App.serverIndex], null);
        this.displayGroup.append(Strings.milesLabel[App.serverIndex], null);
        this.displayGroup.setSelectedIndex(App.settings.unitIndex, true);
        this.append(this.displayGroup);
        this.unitGroup = new ChoiceGroup(Strings.cursorSizeLabel[App.serverIndex], 1);
        this.unitGroup.append(Strings.cursorSmallOption[App.serverIndex], null);
        this.unitGroup.append(Strings.cursorLargeOption[App.serverIndex], null);
        this.unitGroup.setSelectedIndex(App.settings.cursorSize, true);
        this.append(this.unitGroup);
        this.routeGroup = new ChoiceGroup(Strings.showDashboardLabel[App.serverIndex], 1);
        this.routeGroup.append(Strings.noLabel[App.serverIndex], null);
        this.routeGroup.append(Strings.yesLabel[App.serverIndex], null);
        this.routeGroup.setSelectedIndex(App.settings.showDashboard, true);
        this.append(this.routeGroup);
        this.layerGroup = new ChoiceGroup(Strings.showDashboardLabel[App.serverIndex], 2);
        this.layerGroup.append(Strings.compassLabel[App.serverIndex], null);
        this.layerGroup.setSelectedIndex(0, App.settings.showCompass);
        this.layerGroup.append(Strings.scaleLabel[App.serverIndex], null);
        this.layerGroup.setSelectedIndex(1, App.settings.showScale);
        this.layerGroup.append(Strings.longitudeAltitudeLabel[App.serverIndex], null);
        this.layerGroup.setSelectedIndex(2, App.settings.showLongitudeAltitude);
        this.layerGroup.append(Strings.altitudeLabel[App.serverIndex], null);
        this.layerGroup.setSelectedIndex(3, App.settings.showAltitude);
        this.append(this.layerGroup);
        this.styleGroup = new ChoiceGroup(Strings.showContactDirectionOption[App.serverIndex], 1);
        this.styleGroup.append(Strings.noLabel[App.serverIndex], null);
        this.styleGroup.append(Strings.yesLabel[App.serverIndex], null);
        this.styleGroup.setSelectedIndex(App.settings.showContactDirection, true);
        this.append(this.styleGroup);
        this.sortGroup = new ChoiceGroup(Strings.fullScreenLabel[App.serverIndex], 1);
        this.sortGroup.append(Strings.noLabel[App.serverIndex], null);
        this.sortGroup.append(Strings.yesLabel[App.serverIndex], null);
        this.sortGroup.setSelectedIndex(App.settings.fullScreen, true);
        this.append(this.sortGroup);
        this.setCommandListener(source);
        App.show(this);
    }

    public final boolean waitForCommand() throws Exception {
        CommandSource commands = App.appSettings;

        while (true) {
            Command command = commands.nextCommand();
            if (App.appCallback.state == 0 || App.checkAndShow(command == this.exitCommand, this)) {
                return false;
            }

            if (command == this.backCommand) {
                return true;
            }

            if (command == this.okCommand) {
                App.settings.unitIndex = this.displayGroup.getSelectedIndex();
                App.settings.showDashboard = this.routeGroup.getSelectedIndex();
                App.settings.showContactDirection = this.styleGroup.getSelectedIndex();
                App.settings.fullScreen = this.sortGroup.getSelectedIndex();
                App.settings.cursorSize = this.unitGroup.getSelectedIndex();
                boolean[] flags = new boolean[4];
                this.layerGroup.getSelectedFlags(flags);
                App.settings.showCompass = flags[0];
                App.settings.showScale = flags[1];
                App.settings.showLongitudeAltitude = flags[2];
                App.settings.showAltitude = flags[3];
                App.settings.save();
                return true;
            }

            Thread.sleep(200L);
        }
    }
}
