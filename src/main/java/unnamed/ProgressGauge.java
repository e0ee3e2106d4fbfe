package unnamed;

import javax.microedition.lcdui.Gauge;

/**
 * A non-interactive gauge whose own thread starts on construction. With a browser, the thread runs
 * one refresh and ends. Otherwise it cycles the value from 0 to 29 every 300 ms until
 * waitUntilDone has kept it up for at least the given milliseconds.
 */
public final class ProgressGauge extends Gauge implements Runnable {
  private FileBrowser callback;
  private long startTime, durationMs;
  private boolean finished = false;
  private int tick=0;
  
  public ProgressGauge(String label, int ms, FileBrowser browser) {
    super(label, false, 30, 0);  // Keeps max value at 30
    callback = browser;
    durationMs = ms;
    startTime = System.currentTimeMillis();
    new Thread(this).start();
  }
  public void run() {
    if (callback != null) {
      callback.refresh();
      finished = true;
    }
    while (!finished) {
      setValue(tick);
      tick = (tick + 1) % 30;
      try { Thread.sleep(300); } catch (InterruptedException ex) { }
    }
  }

  public void waitUntilDone() {
    // The wait counts from construction, so with ms 1000 and a call at 400 ms it sleeps in 300 ms
    // steps until 1000 ms have passed.
    while (System.currentTimeMillis() < startTime + durationMs)
      try { Thread.sleep(300); } catch (Exception ex) {}
    finished = true;
  }
}
