package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Test helper: runs the MIDlet headless in MicroEmulator in this JVM and
 * drives it as a user does, through its screens' commands and keys.
 */
public final class Phone {

    /** Start the web stand-in in this JVM as the HTTP proxy of the phone; returns its port. */
    public static int startWeb() throws Exception {
        // The server picks its own port; the proxy properties point the phone's HTTP traffic at
        // that port, so call this before start().
        int port = stubs.WebServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        return port;
    }

    /** Start the MIDlet with its record stores in memory and wait for the start form. */
    public static StartForm start() throws Exception {
        return start("memory");
    }

    /** Start the MIDlet, or again after it ended, with its record stores in files under user.home. */
    public static StartForm startWithFiles() throws Exception {
        return start("file");
    }

    private static StartForm start(String rms) throws Exception {
        // This is the MIDlet of an earlier run in this JVM, or null on the first start. The wait
        // below compares against it, so it cannot mistake the old MIDlet for the new one.
        final Object ended = MIDletBridge.getCurrentMIDlet();
        if (ended == null) {
            // threads the MIDlet starts find its context, as in MicroEmulator's instrumented class loading
            Field contexts = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
            contexts.setAccessible(true);
            // The thread-local is replaced only on the first start; later runs keep the same one.
            contexts.set(null, new InheritableThreadLocal<Object>());
        } else {
            // With display cleared, current() returns null until the new run sets it, so await()
            // cannot return a screen left over from the ended run.
            AppContext.display = null; // the ended run's screens
            // Do not start a second run while a thread of the old one is still inside
            // CommandQueue.run.
            until("the ended run's end", () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(th -> java.util.Arrays.toString(th.getStackTrace()).contains("CommandQueue.run")));
        }
        final String[] args = {"--usesystemclassloader", "--rms", rms,
                "--impl", "org.microemu.cldc.file.FileSystem", "com.valtetor.eMSNLite.Main.MSN"};
        Thread t = new Thread(() -> Headless.main(args));
        // As a daemon thread, a MIDlet that never ends does not keep the test JVM alive.
        t.setDaemon(true);
        t.start();
        // AppContext may be touched only once the emulated device exists
        until("MIDlet start", () -> DeviceFactory.getDevice() != null
                && MIDletBridge.getCurrentMIDlet() instanceof com.valtetor.eMSNLite.Main.MSN
                && MIDletBridge.getCurrentMIDlet() != ended);
        return await(StartForm.class);
    }

    public static Displayable current() {
        return AppContext.display == null ? null : AppContext.display.getCurrent();
    }

    /** Wait until a screen of the type is shown. */
    public static <T> T await(Class<T> type) throws Exception {
        // Polls every 50 ms for up to 30 s. fail() throws, so null is never actually returned.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return type.cast(d);
            }
            Thread.sleep(50);
        }
        fail("no " + type.getSimpleName() + " shown, current screen: " + current());
        return null;
    }

    /** Wait until the condition holds. */
    public static void until(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (check.ok()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** The command with this label on the screen. */
    public static Command find(Object screen, String label) throws Exception {
        // Walks up to Object so commands declared in superclasses are found too. Null fields are
        // skipped, and the first exact label match wins.
        for (Class<?> k = screen.getClass(); k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getType() == Command.class) {
                    f.setAccessible(true);
                    Command c = (Command) f.get(screen);
                    if (c != null && c.getLabel().equals(label)) return c;
                }
            }
        }
        return null;
    }

    /** Choose the command with this label on the current screen. */
    public static void command(String[] label) throws Exception {
        Displayable d = current();
        // Only the first entry of the label array is used.
        Command c = find(d, label[0]);
        assertTrue("no command " + label[0] + " on " + d, c != null);
        AppContext.commandQueue.runCommand(c);
    }

    /** Press a key and hold it until the canvas's loop has taken it, then release it. */
    public static void key(int code) throws Exception {
        InputCanvas canvas = (InputCanvas) current();
        canvas.keyPressed(code);
        until("key " + code + " taken", () -> canvas.pressedKey == code);
        canvas.keyReleased(code);
        // Each key() call therefore takes at least 450 ms after the key is taken.
        Thread.sleep(450);
    }

    /** A private field of a screen, for checks. */
    public static Object field(Object o, String name) throws Exception {
        // Searches from the object's own class upward, so a field of a subclass hides a superclass
        // field of the same name.
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
        fail("no field " + name);
        return null;
    }

    /** Work offline with no location device, up to the map screen. */
    public static MapScreen workOffline() throws Exception {
        // Set before the command, since a first start without a chosen device asks for one instead
        // of opening the map.
        AppContext.settings.mode = 3;
        command(UiStrings.workOfflineLabel);
        return await(MapScreen.class);
    }
}
