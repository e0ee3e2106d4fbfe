package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;

/**
 * The start of the application and the command listener of every screen.
 * Commands are queued here and taken by the loops of the screens.
 */
public final class CommandQueue implements CommandListener, ItemCommandListener, Runnable {

	private final MIDlet midlet;
	private final RunStatus status;
	private final Display display;

	/** Commands not yet taken. */
	private final Vector queue = new Vector();

	public CommandQueue(MIDlet midlet, RunStatus status, Display display) {
		this.midlet = midlet;
		this.status = status;
		this.display = display;
		// The application runs on this thread, so the screen loops never block the thread that
		// delivers commandAction.
		new Thread(this).start();
	}

	/** Initialize the application, run the start form, then end the MIDlet. */
	public final void run() {
		try {
			AppContext.init(midlet, display, status, this);
			new StartForm().runLoop();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// This is reached even after a Throwable, so every loop polling status stops before the
		// MIDlet is destroyed.
		status.status = 0;
		midlet.notifyDestroyed();
	}

	public final void commandAction(Command command, Displayable displayable) {
		runCommand(command);
	}

	public final void commandAction(Command command, Item item) {
		runCommand(command);
	}

	/** Queue a command, as when chosen from a screen's menu. */
	public final void runCommand(Command command) {
		synchronized (queue) {
			queue.addElement(command);
			// Wakes a nextCommand that is waiting.
			queue.notifyAll();
		}
	}

	/**
	 * Take the next command, waiting a moment for one.
	 *
	 * @return the command, or null when none came
	 */
	public final Command nextCommand() {
		synchronized (queue) {
			if (queue.isEmpty()) {
				try {
					// The wait is bounded so callers can poll the run status. An interrupt just
					// ends the wait early.
					queue.wait(100);
				} catch (InterruptedException e) {
				}
			}
			if (queue.isEmpty()) {
				return null;
			}
			// Commands are taken in the order they were queued.
			Command command = (Command) queue.elementAt(0);
			queue.removeElementAt(0);
			return command;
		}
	}
}
