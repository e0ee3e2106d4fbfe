/*
 * Shows an exclusive list of sources for location fixes and stores the choice in
 * AppContext.settings.mode. A built-in entry appears only when the platform reports a location API
 * version, and offset shifts list indices so stored mode numbers mean the same either way.
 * handleCommands polls the shared command queue until the user saves, cancels or exits; saving the
 * Bluetooth mode first runs a DeviceScanForm, then settings are saved and the location manager
 * reloaded.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class NavigationSettingsForm
    extends Form 
{

    private final Command saveCommand = new Command(
        UiStrings.okLabel[AppContext.languageIndex], Command.SCREEN, 2);
    private final Command backCommand = new Command(
        UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 3);
    private final Command exitCommand = new Command(
        UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 4);

    public ChoiceGroup modeGroup;
    /**
     * Mode is index + 1 + offset: with the built-in entry, indices 0, 1, 2 mean modes 1, 2, 3;
     * without it, offset 1 maps indices 0 and 1 to modes 2 and 3.
     */
    public int offset = 1;

    public NavigationSettingsForm(
        final CommandQueue applicationQueue)
        throws Exception
    {
        super("NavFunPro");
        addCommand(saveCommand);
        addCommand(backCommand);
        addCommand(exitCommand);

        modeGroup = new ChoiceGroup(
            UiStrings.selectLocationDevice[AppContext.languageIndex],
            ChoiceGroup.EXCLUSIVE);

        String version = System.getProperty(
            "microedition.location.version");

        if (version != null)
        {
            offset = 0;

            modeGroup.append(
                UiStrings.defaultLocationDevice[AppContext.languageIndex],
                null);
        }

        modeGroup.append(
            UiStrings.externalBluetoothDevice[AppContext.languageIndex],
            null);

        modeGroup.append(UiStrings.noLocationDeviceOption[AppContext.languageIndex], null);

        // Mode 0 is shown and kept as mode 3, the no-device entry.
        if (AppContext.settings.mode == 0)
        {
            AppContext.settings.mode = 3;
        }

        modeGroup.setSelectedIndex(AppContext.settings.mode - 1 - offset, true);

        append(modeGroup);

        setCommandListener(applicationQueue);
        AppContext.show(this);
    }

    public final boolean handleCommands()
        throws Exception
    {
        final CommandQueue applicationQueue = AppContext.commandQueue;

        while (true)
        {
            Command c = applicationQueue.nextCommand();

            // A zero run status leaves without saving.
            if (AppContext.runStatus.status == 0)
            {
                return false;
            }

            if (AppContext.confirmExit(
                c == exitCommand, this))
            {
                return false;
            }

            if (c == backCommand)
            {
                return true;
            }

            if (c == saveCommand)
            {
                AppContext.settings.mode = modeGroup.getSelectedIndex() + 1 + offset;

                // Mode 2 is the Bluetooth entry, whose device search decides whether the form
                // stays open.
                if (AppContext.settings.mode == 2)
                {
                    try
                    {
                        DeviceScanForm df = new DeviceScanForm();
                        int res = df.waitForChoice();

                        // Result 1 stores the chosen service URL, empty when none was given.
                        if (res == 1)
                        {
                            String u = df.serviceUrl;

                            if (u == null)
                            {
                                u = "";
                            }

                            AppContext.settings.serviceUrl = u;

                            if (!u.equals(""))
                            {
                                AppContext.settings.mode = 2;
                            }
                        }

                        // Result 0 saves and reports false, as an exit does.
                        if (res == 0)
                        {
                            AppContext.settings.save();
                            return false;
                        }
                    }
                    catch (Exception f)
                    {
                        // If the search throws, a notice is shown and saving goes on with mode 2.
                        AppContext.showNotice(UiStrings.bluetoothUnavailableError[AppContext.languageIndex]);
                    }
                }

                AppContext.settings.save();
                AppContext.locationManager.reload();
                return true;
            }

            // Other commands are ignored; waits 200 ms before polling again.
            Thread.sleep(200);
        }
    }
}
