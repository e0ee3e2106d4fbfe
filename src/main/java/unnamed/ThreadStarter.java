package unnamed;

/** A Runnable which refreshes a FileBrowser instance on its own thread. */
public final class ThreadStarter implements Runnable {
    public FileBrowser target;

    public ThreadStarter(FileBrowser target_) {
        target = target_;
        // The refresh runs once on a new thread, and the constructor returns without waiting for
        // it.
        Thread t = new Thread(this);
        t.start();
    }

    public void run() {
        target.refresh();
    }
}
