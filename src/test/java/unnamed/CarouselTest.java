/*
 * Drives a logged-in session around a ring of screens. It starts the web stub and the program,
 * fills the start form and connects. Key 3 must step map, chat, buddies, list, altitude graph and
 * back to the map, and key 9 must go the same way in reverse. The on-screen arrow buttons must
 * step the same ring.
 */
package unnamed;

import org.junit.Test;

/** The screens that keys 3 and 9 and the arrow buttons step through, logged in. */
public class CarouselTest {

    /** Tap the arrow button in the slot (0 right, 1 left) of the current canvas. */
    static void arrow(int slot) throws Exception {
        BaseCanvas canvas = (BaseCanvas) Phone.current();
        // The slot array is offset by one, so slot 0 reads index 1 and slot 1 reads index 2.
        ImageFrame button = ((ImageFrame[]) Phone.field(canvas, "slots"))[slot + 1];
        // Until layout sets a width, the centre computed below would be the button's corner.
        Phone.until("buttons laid out", () -> button.width > 0);
        canvas.pointerPressed(button.posX + button.width / 2, button.posY + button.height / 2);
        // Press and release are split by a wait until the canvas records the button's action id as
        // pressedKey, so the release never comes before the press is taken.
        Phone.until("arrow taken", () -> canvas.pressedKey == button.actionId);
        canvas.pointerReleased(button.posX + button.width / 2, button.posY + button.height / 2);
    }

    @Test
    public void mapChatBuddiesPointsGraphAndBack() throws Exception {
        Phone.startWeb();
        StartForm form = Phone.start();
        AppContext.settings.mode = 3;
        form.usernameField.setString("carousel@example.com");
        form.nicknameField.setString("carol");
        form.passwordField.setString("secret");
        form.pincodeField.setString("1234");
        Phone.command(UiStrings.connectLabel);
        // The carousel steps start only after the map is shown and the tracker reports a completed
        // login.
        Phone.await(MapScreen.class);
        Phone.until("logged in", () -> AppContext.buddyTracker.loggedIn);

        Class<?>[] ring = {ChatScreen.class, BuddyListScreen.class, ListScreen.class, AltitudeGraphScreen.class, MapScreen.class};
        for (Class<?> next : ring) {
            Phone.key('3');
            Phone.await(next);
        }
        Class<?>[] back = {AltitudeGraphScreen.class, ListScreen.class, BuddyListScreen.class, ChatScreen.class, MapScreen.class};
        for (Class<?> next : back) {
            Phone.key('9');
            Phone.await(next);
        }
        // Right from the map gives chat, as key 3 does; left twice gives map and then altitude
        // graph, as key 9 does.
        arrow(0);
        Phone.await(ChatScreen.class);
        arrow(1);
        Phone.await(MapScreen.class);
        arrow(1);
        Phone.await(AltitudeGraphScreen.class);
    }
}
