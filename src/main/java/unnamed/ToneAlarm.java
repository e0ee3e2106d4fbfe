/*
 * Runs a background thread that beeps every half second while any listener is registered and the
 * alarm is not silenced, or whenever alwaysPlay is set. Listeners are only counted and never
 * called: adding one turns the alarm on, and removing the last one turns it off. The thread ends
 * once the shared run status becomes 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.media.Manager;

/** Plays an alarm tone periodically while listeners are registered and
 * the alarm is not silenced, or always if alwaysPlay is set.
 */
public final class ToneAlarm implements Runnable {
    public int volume = 50;
    public int tone = 100;
    /**
     * Tone length in milliseconds; the loop sleeps twice this, so a 250 ms tone is started every
     * 500 ms.
     */
    private int duration = 250;
    private boolean active = false;
    public boolean silenced = false;
    private Vector listeners = new Vector();
    public boolean alwaysPlay = false;

    public ToneAlarm() {
        // Settings are read before the thread starts, so the first tone already uses them.
        loadSettings();
        Thread t = new Thread(this);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    public void loadSettings() {
        volume = AppContext.settings.alarmVolume;
        tone = AppContext.settings.alarmTone;
    }

    synchronized public void addListener(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
        active = true;
    }

    synchronized public void removeListener(Object listener) {
        listeners.removeElement(listener);
        if (listeners.size() == 0) {
            active = false;
        }
    }

    public void run() {
        while (AppContext.runStatus.status != 0) {
            try {
                Thread.sleep(2 * duration);
                if (alwaysPlay || (active && !silenced)) {
                    playTone();
                }
            } catch (Exception e) {}
        }
    }

    private void playTone() {
        try {
            // The MMAPI tone call takes a note number, a length in milliseconds and a volume from
            // 0 to 100.
            Manager.playTone(tone, duration, volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
