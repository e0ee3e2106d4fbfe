package unnamed;

// Background polling thread
// Fetches incoming messages, polling less often the longer nothing arrives
public final class PollThread implements Runnable {
    private Listener listener = null;
    private Object lock = new Object();
    private volatile long lastActivity = System.currentTimeMillis();

    public PollThread() {
        Thread thread = new Thread(this);
        thread.start();
        thread.setPriority(1);
    }

    public final void touch() {
        lastActivity = System.currentTimeMillis();
    }

    public final void setListener(Listener newListener) {
        synchronized (lock) {
            listener = newListener;
        }
    }

    public final void run() {
        while (App.appCallback.state != 0) {
            try {
                Thread.sleep(getPollInterval());
                String message = null;
                try {
                    message = App.mapScreenState.readMessage();
                } catch (Exception e) {
                }

                if (message != null) {
                    this.touch();
                    Waypoint waypoint = null;
                    synchronized (lock) {
                        App.addMessage(message);
                        if (listener != null) {
                            listener.onMessage(message);
                            waypoint = listener.takeWaypoint();
                        }
                    }

                    if (waypoint != null) {
                        waypoint.update();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private long getPollInterval() {
        long idle = System.currentTimeMillis() - lastActivity;
        return idle < 20000L ? 3000L : (idle < 60000L ? 10000L : 30000L);
    }
}
