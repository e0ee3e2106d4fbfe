/*
 * Polls the buddy tracker for incoming messages on a low-priority background thread. The thread
 * starts as soon as an instance is built and runs until the app run status becomes zero. Each
 * message goes to the global message store and to the current chat box, and then the box's
 * listener is repainted. touch() resets the idle clock that stretches the poll interval.
 */
package unnamed;

// Background polling thread
// Fetches incoming messages, polling less often the longer nothing arrives
public final class PollThread implements Runnable {
    private TextBox chatBox = null;
    /**
     * Guards chatBox, so setChatBox cannot swap it while run() is appending a message to it.
     */
    private Object lock = new Object();
    /**
     * Volatile because touch() may write it from other threads while the poll thread reads it.
     */
    private volatile long lastActivity = System.currentTimeMillis();

    public PollThread() {
        Thread thread = new Thread(this);
        thread.start();
        thread.setPriority(Thread.MIN_PRIORITY);
    }

    public final void touch() {
        lastActivity = System.currentTimeMillis();
    }

    public final void setChatBox(TextBox newChatBox) {
        synchronized (lock) {
            chatBox = newChatBox;
        }
    }

    public final void run() {
        while (AppContext.runStatus.status != 0) {
            try {
                Thread.sleep(getPollInterval());
                String message = null;
                try {
                    // A failed read counts as no message, so the loop keeps polling.
                    message = AppContext.buddyTracker.readMessage();
                } catch (Exception e) {
                }

                if (message != null) {
                    // An incoming message counts as activity and brings the interval back to 3
                    // seconds.
                    this.touch();
                    BaseCanvas canvas = null;
                    synchronized (lock) {
                        AppContext.addMessage(message);
                        if (chatBox != null) {
                            chatBox.addLine(message);
                            canvas = chatBox.listener;
                        }
                    }

                    // The repaint is issued after the lock is released, so the lock covers only
                    // the list updates.
                    if (canvas != null) {
                        canvas.repaintNow();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private long getPollInterval() {
        long idle = System.currentTimeMillis() - lastActivity;
        // Example: after 30 seconds idle the value falls in the 20 to 60 second band, giving a 10
        // second sleep; beyond a minute the thread sleeps 30 seconds.
        return idle < 20000L ? 3000L : (idle < 60000L ? 10000L : 30000L);
    }
}
