package unnamed;

/** Holds the application's run status, shared between modules. A status
 * of 0 means the application is stopping.
 */
public final class RunStatus {
    /**
     * Volatile so that a change made by one thread is seen by the loops polling it on other
     * threads.
     */
    public volatile int status;

    public RunStatus() {
    }
}
