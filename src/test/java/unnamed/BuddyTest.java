/*
 * The tests run in name order and build on each other. bob registers and alice connects in the
 * first, bob adds alice in the second, and alice adds bob in the third. They chat in the fourth,
 * alice deletes bob in the fifth, and she switches to her own server in the sixth. Setup copies
 * everything printed to System.out into a buffer so the last test can search the test server's
 * request log, then starts the web server and the MIDlet. alice acts through Phone on the MIDlet's
 * screens, while bob's requests go straight to the tracking server through send.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Buddy tracking and chat with two users: alice in the MIDlet, bob by direct
 * requests to the web stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuddyTest {
    /**
     * Each prefix ends in "cmd=", so send appends the command name followed by its own parameters.
     */
    static final String ALICE = "email=alice@example.com&password=secret&cmd=", BOB = "email=bob@example.com&password=pw&cmd=";
    static int port;
    /** Everything printed, the stand-in's request log among it. */
    static final StringBuffer out = new StringBuffer();

    @BeforeClass
    public static void start() throws Exception {
        final PrintStream console = System.out;
        // Each byte goes to the real console and is appended as a char, which keeps ASCII log
        // lines searchable.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                out.append((char) b);
            }
        }, true));
        // startWeb returns the port the test web server listens on.
        port = Phone.startWeb();
        Phone.start();
        AppContext.settings.mode = 1; // built-in location device
        // 1 is the smallest interval the tracking form would store.
        AppContext.settings.recordingInterval = 1;
    }

    /** A request of a user straight to the stand-in's tracking server. */
    static String send(String user, String args) throws Exception {
        URL url = new URL("http://127.0.0.1:" + port + "/fastmaps_server/fastmaps_server?" + user + args);
        // The "\A" delimiter makes the whole response body a single token.
        return new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The text of the notice shown now, which is closed. */
    static String notice() throws Exception {
        MessageDialog d = Phone.await(MessageDialog.class);
        String text = ((StringItem) d.get(0)).getText();
        Phone.command(UiStrings.okLabel);
        // Waits for the dialog to go, so the next await does not find the same dialog again.
        Phone.until("notice closed", () -> Phone.current() != d);
        return text;
    }

    static void connect(String email, String password, String pin) throws Exception {
        StartForm form = Phone.await(StartForm.class);
        form.usernameField.setString(email);
        // The nickname is always alice, whichever account is tried.
        form.nicknameField.setString("alice");
        form.passwordField.setString(password);
        form.pincodeField.setString(pin);
        Phone.command(UiStrings.connectLabel);
    }

    static void addBuddy(String nick, String pin) throws Exception {
        Phone.await(MapScreen.class);
        Phone.command(UiStrings.addBuddyLabel);
        AddBuddyForm form = Phone.await(AddBuddyForm.class);
        form.nicknameField.setString(nick);
        form.pincodeField.setString(pin);
        Phone.command(UiStrings.addBuddyLabel);
    }

    /** Presses fire on the chat screen (choose the buddy, then write) until the message form shows. */
    static ChatMessageForm write(ChatScreen chat) throws Exception {
        Phone.until("message form", () -> {
            // Fire is pressed only while the chat screen is current: the first press chooses the
            // buddy, and a later one opens the message form.
            if (Phone.current() == chat) Phone.key(chat.getKeyCode(Canvas.FIRE));
            return Phone.current() instanceof ChatMessageForm;
        });
        ChatMessageForm form = Phone.await(ChatMessageForm.class);
        Thread.sleep(300); // the form clears its field once shown
        return form;
    }

    @Test
    public void a_connectRegistersAfterTheNoticesOfRefusedTries() throws Exception {
        // bob must exist before alice tries his email with a wrong password.
        send(BOB, "register&nick=bob&pin=2222");
        // Each row holds an email, password, pin and the expected notice: an email without '@', a
        // wrong password, and a two-digit pin.
        String[][] refused = {{"alice.example.com", "secret", "1111", AppContext.errorMessage(1, "alice.example.com", "", "", "")},
            {"bob@example.com", "wrong", "1111", AppContext.errorMessage(3, "", "wrong", "", "")},
            {"alice@example.com", "secret", "11", AppContext.errorMessage(8, "", "", "11", "")}};
        for (String[] r : refused) {
            connect(r[0], r[1], r[2]);
            assertEquals(r[3], notice());
            // After each refused try the app asks whether to continue without tracking; No goes
            // back to the start form for the next try.
            assertEquals(UiStrings.continueWithoutTracking[0], Phone.await(MessageForm.class).messageItem.getText());
            Phone.command(UiStrings.noLabel);
        }
        connect("alice@example.com", "secret", "1111");
        Phone.await(MapScreen.class);
        assertTrue(AppContext.buddyTracker.loggedIn);
        // The server confirms the account with "ok alice".
        assertEquals("ok alice", send(ALICE, "login"));
    }

    @Test
    public void b_ownPositionIsUploaded() throws Exception {
        // bob adds alice with the pin 1111 she connected with.
        assertEquals("ok ", send(BOB, "addbuddy&nick=alice&pin=1111"));
        // (?s) lets the trailing ".*" cover line breaks; alice's line must show a latitude
        // starting 40. and a longitude starting -73.
        Phone.until("alice's position at the server", () -> send(BOB, "buddies").matches("(?s)ok \nalice\\|40\\.\\d+\\|-73\\.\\d+\\|.*"));
        assertTrue(AppContext.buddyTracker.active); // the recording icon is on
        assertEquals("", AppContext.buddyTracker.getStatus());
    }

    @Test
    public void c_addBuddyShowsHimOnTheMap() throws Exception {
        // bob's position is posted before alice adds him, so the first fetch already places him.
        send(BOB, "pos&lat=40.77&lon=-73.97&alt=12&heading=90");
        // A wrong pin for bob and an unknown nick, each with its expected notice.
        String[][] refused = {{"bob", "9999", AppContext.errorMessage(9, "", "", "9999", "bob")},
            {"bobby", "2222", AppContext.errorMessage(7, "", "", "2222", "bobby")}};
        for (String[] r : refused) {
            addBuddy(r[0], r[1]);
            assertEquals(r[2], notice());
        }
        addBuddy("bob", "2222");
        Phone.until("bob on the map", () -> AppContext.poiStore.findByName("bob") != null
                && AppContext.poiStore.findByName("bob").isVisible());
        Buddy bob = AppContext.poiStore.findByName("bob");
        assertEquals(40.77, bob.position.latitude, 1e-9);
        long age = System.currentTimeMillis() - bob.position.timestamp;
        assertTrue("age " + age, age >= 0 && age < 30000);
        // The posted heading of 90 is stored as 0.
        assertEquals(0, bob.heading, 1e-9); // heading east: the arrow points right

        // between two fetches a buddy ages while the map is drawn many times a second
        Buddy quiet = new Buddy("carol", "carol");
        quiet.update(39, 10);
        assertSame(AppContext.onlineIcons[1], quiet.getIcon());
        // getIcon is called every 50 ms for 1.5 s, and by the end the icon must have changed from
        // onlineIcons[1] to onlineIcons[0].
        long until = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < until) {
            quiet.getIcon();
            Thread.sleep(50);
        }
        assertSame("inactive after 40 s", AppContext.onlineIcons[0], quiet.getIcon());
    }

    @Test
    public void d_chatWithBob() throws Exception {
        Phone.await(MapScreen.class);
        Phone.key(51);
        ChatScreen chat = Phone.await(ChatScreen.class);
        ChatMessageForm form = write(chat);
        ((TextField) Phone.field(form, "messageField")).setString("See you ");
        Phone.command(UiStrings.emoticonsLabel);
        GridScreen grid = Phone.await(GridScreen.class);
        // Three presses right followed by select pick the emoticon that the later check shows as
        // ":D" after "See you ".
        for (int i = 0; i < 3; i++) Phone.key(grid.getKeyCode(Canvas.RIGHT));
        Phone.command(UiStrings.selectLabel);
        Phone.await(ChatMessageForm.class);
        Phone.command(UiStrings.sendLabel);
        // A one-element array lets the lambda keep adding; responses are joined over polls, so a
        // message returned by an earlier poll still counts.
        String[] got = {""};
        Phone.until("bob got it", () -> (got[0] += send(BOB, "messages")).contains("\nalice|See you :D"));

        // "%20" is a space, so bob sends "Hi :-)".
        send(BOB, "send&to=alice&text=Hi%20:-)");
        Phone.until("bob's message polled", () -> AppContext.messages.lastElement().toString().startsWith("<<bob: "));
        Object box = Phone.field(chat, "chatBox");
        // The chat box shows ":-)" as an embedded emoticon, the object replacement character
        // U+FFFC.
        Phone.until("in the chat box with the emoticon", () -> Phone.field(box, "rows").toString().contains("Hi \ufffc"));

        ChatMessageForm again = write(chat); // the recent texts offer the message again
        Phone.command(UiStrings.selectRecentText);
        RecentSearchesScreen recent = Phone.await(RecentSearchesScreen.class);
        // The list is built after the screen shows, so the test waits for it before moving the
        // cursor.
        Phone.until("list", () -> Phone.field(recent, "list") != null);
        while (((ScrollList) Phone.field(recent, "list")).cursor < 1) Phone.key(recent.getKeyCode(Canvas.DOWN));
        Phone.command(UiStrings.selectLabel);
        // Entry 1 of the recent texts is the message sent above.
        Phone.until("recent text", () -> ((TextField) Phone.field(again, "messageField")).getString().equals("See you :D"));
        Phone.await(ChatMessageForm.class);
        // Cancel closes the form and returns to the chat.
        Phone.command(UiStrings.cancelLabel);
        Phone.await(ChatScreen.class);
    }

    @Test
    public void e_buddyListShowsBobOnTheMapWhereHeIsDeleted() throws Exception {
        Phone.key(51);
        Phone.await(BuddyListScreen.class);
        Phone.command(UiStrings.whereIsBuddyLabel);
        MapScreen map = Phone.await(MapScreen.class);
        // After whereIsBuddy, the test waits until bob is the map's last selection.
        Phone.until("bob under the cursor", () -> Phone.field(map, "lastSelection") == AppContext.poiStore.findByName("bob"));
        // The command labelled with bob's name opens his menu.
        Phone.command(new String[] {"bob"});
        ChoiceCanvas menu = Phone.await(ChoiceCanvas.class);
        // The delete entry is located by its label, and the cursor is then moved down to it.
        int delete = Arrays.asList((String[]) Phone.field(menu, "items")).indexOf(UiStrings.deletePrefix[0]);
        Phone.until("list", () -> Phone.field(menu, "itemList") != null);
        while (((ScrollList) Phone.field(menu, "itemList")).cursor < delete) Phone.key(menu.getKeyCode(Canvas.DOWN));
        Phone.command(UiStrings.selectLabel);
        Phone.await(MessageForm.class);
        // Yes confirms the deletion.
        Phone.command(UiStrings.yesLabel);
        Phone.until("bob deleted", () -> AppContext.poiStore.findByName("bob") == null);
        // The server's buddy list for alice is empty as well.
        assertEquals("ok ", send(ALICE, "buddies"));
        Thread.sleep(2500); // buddies fetched meanwhile do not bring him back
        assertNull(AppContext.poiStore.findByName("bob"));
    }

    @Test
    public void f_ownServerGetsThePositionInstead() throws Exception {
        Phone.await(MapScreen.class);
        Phone.command(UiStrings.settingsLabel);
        TrackingSettingsForm form = Phone.await(TrackingSettingsForm.class);
        // Mode 2 makes the URL field editable, and the change of mode brings the restart notice.
        form.modeGroup.setSelectedIndex(2, true);
        form.ownUrlField.setString("http://myserver.example/track?user=alice");
        Phone.command(UiStrings.okLabel);
        assertEquals(UiStrings.restartForChangesNotice[0], notice());
        // Only output printed after this point is searched.
        int from = out.length();
        Phone.until("position at the own URL",
                () -> out.indexOf("own-server position upload to myserver.example/track: {user=alice, lat=40.", from) >= 0);
        int mark = out.length();
        Thread.sleep(2500);
        // No upload to the buddy server may follow within 2.5 s.
        assertTrue(out.indexOf("fastmaps_server?cmd=pos&email=alice", mark) < 0);
    }
}
