/*
 * The tests run in name order against one session started with the local web stub. Test a works
 * offline with a licence key in the notes field; the key is refused and the server never hears of
 * the user. The other tests check the error-code messages, the poll interval backing off while
 * idle, emoticon replacement, and the trial ending the run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Work offline with a licence key, the trial limits, and the rules of the buddy client. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenceTest {
    /**
     * Port returned by startWeb, used by test a to query the stub directly.
     */
    static int port;

    @BeforeClass
    public static void start() throws Exception {
        port = Phone.startWeb();
        Phone.start();
        AppContext.settings.mode = 3;
    }

    @Test
    public void a_workOfflineSkipsTheServerAndRefusesTheKey() throws Exception {
        StartForm form = Phone.await(StartForm.class);
        form.usernameField.setString("carol@example.com");
        form.nicknameField.setString("carol");
        form.passwordField.setString("pw");
        form.pincodeField.setString("3333");
        form.notesField.setString("NAVFUN-1234-5678");
        Phone.command(UiStrings.workOfflineLabel);
        assertEquals(UiStrings.licenseKeyInvalid[0], BuddyTest.notice());
        Phone.await(MapScreen.class);
        // The pincode typed was 3333, but working offline leaves the settings at 0000.
        assertEquals("0000", AppContext.settings.pincode);
        assertFalse(AppContext.buddyTracker.loggedIn);
        URL login = new URL("http://127.0.0.1:" + port + "/fastmaps_server/fastmaps_server?cmd=login&email=carol@example.com&password=pw");
        // The delimiter \A makes Scanner read the whole reply as one token.
        assertEquals("error 7", new Scanner(login.openStream(), "UTF-8").useDelimiter("\\A").next()); // never registered
    }

    @Test
    public void b_eachErrorCodeHasItsNotice() {
        // Each row holds a code, its message array and the value that replaces %x%. For example,
        // code 8 picks pincodeFormatError and puts in the pincode argument "12". Codes 3 and 4
        // share one message, and code 11 shows the code itself.
        Object[][] codes = {{1, UiStrings.invalidEmailError, "e@x"}, {2, UiStrings.alreadyExistsEmailError, "e@x"},
            {3, UiStrings.invalidPasswordError, "pw"}, {4, UiStrings.invalidPasswordError, "pw"},
            {5, UiStrings.invalidNicknameError, "nick"}, {6, UiStrings.nicknameExistsError, "nick"},
            {7, UiStrings.userNotExistError, "nick"}, {8, UiStrings.pincodeFormatError, "12"},
            {9, UiStrings.incorrectPincodeError, "12"}, {10, UiStrings.notInBuddyListError, "nick"},
            {16, UiStrings.alreadyInBuddyListError, "nick"}, {11, UiStrings.serverErrorCode, "11"}};
        for (Object[] c : codes) {
            // Only the first entry of each message array is compared.
            String expected = ((String[]) c[1])[0].replace("%x%", (String) c[2]);
            assertEquals(expected, AppContext.errorMessage((Integer) c[0], "e@x", "pw", "12", "nick"));
        }
    }

    @Test
    public void c_pollIntervalBacksOffWhileNothingHappens() throws Exception {
        // The method and field are private, so reflection opens them.
        Method interval = PollThread.class.getDeclaredMethod("getPollInterval");
        Field last = PollThread.class.getDeclaredField("lastActivity");
        interval.setAccessible(true);
        last.setAccessible(true);
        // Each pair is idle milliseconds and expected interval: idle up to 19 s gives 3 s, 30 s
        // gives 10 s, 90 s gives 30 s.
        long[][] idleAndInterval = {{0, 3000}, {19000, 3000}, {30000, 10000}, {90000, 30000}};
        for (long[] c : idleAndInterval) {
            last.setLong(AppContext.pollThread, System.currentTimeMillis() - c[0]);
            assertEquals(c[1], interval.invoke(AppContext.pollThread));
        }
        // touch resets the idle time, so the interval drops back to 3000.
        AppContext.pollThread.touch();
        assertEquals(3000L, interval.invoke(AppContext.pollThread));
    }

    @Test
    public void d_emoticonKeywordsBecomeTheirImages() throws Exception {
        // Three keywords become single characters; a trailing ":-" with nothing after it stays as
        // text.
        assertEquals("a \ufffd b \ufffc c \ufff9 :-", AppContext.emoticons.replaceEmoticons("a :) b :-) c :D :-"));
    }

    @Test
    public void e_trialLimitsStayWithTheRefusedKey() throws Exception {
        assertFalse(MapScreen.isExpired());
        // The L on the last factor makes the product long; 31 days is 2,678,400,000 ms, past the
        // int range.
        AppContext.settings.timestamp = System.currentTimeMillis() - 31 * 24 * 3600 * 1000L;
        assertTrue(MapScreen.isExpired());
        // the map ends the run, with the trial notice when its loop checks isExpired first
        Phone.until("MIDlet end", () -> {
            // The trial notice may or may not appear before the run ends; when it does, it is
            // checked and dismissed.
            if (Phone.current() instanceof MessageDialog) {
                assertEquals(AppContext.formatText(UiStrings.trialDaysNotice, 30), BuddyTest.notice());
            }
            return AppContext.runStatus.status == 0;
        });
    }
}
