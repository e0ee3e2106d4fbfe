/*
 * Starts the application, checks the five commands on the start form, works offline through the
 * first-start notice and location device form to the map, and exits. The map's tickCounter, read
 * by reflection, must change to show the map loop runs; exit is confirmed with Yes and the test
 * waits for runStatus.status to reach 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Start, the start form, working offline to the map, and exit. */
public class StartTest {

    @Test
    public void startFormWorkOfflineAndExit() throws Exception {
        StartForm form = Phone.start();
        for (String[] label : new String[][] {UiStrings.connectLabel, UiStrings.workOfflineLabel,
                UiStrings.settingsLabel, UiStrings.helpLabel, UiStrings.exitLabel}) {
            assertNotNull(label[0], Phone.find(form, label[0]));
        }

        // first start: no location device chosen yet, the form asks for one
        Phone.command(UiStrings.workOfflineLabel);
        Phone.await(MessageDialog.class);
        Phone.command(UiStrings.okLabel);
        Phone.await(NavigationSettingsForm.class);
        Phone.command(UiStrings.okLabel);
        final MapScreen map = Phone.await(MapScreen.class);
        assertEquals(3, AppContext.settings.mode);
        int ticks = (Integer) Phone.field(map, "tickCounter");
        Phone.until("map loop", () -> (Integer) Phone.field(map, "tickCounter") != ticks);

        Phone.command(UiStrings.exitLabel);
        Phone.await(MessageForm.class);
        Phone.command(UiStrings.yesLabel);
        Phone.until("MIDlet end", () -> AppContext.runStatus.status == 0);
    }
}
