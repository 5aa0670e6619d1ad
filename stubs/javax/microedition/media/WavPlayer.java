// Stand-in for the JSR-135 sound device, written for Micro CS (plays silently).
package javax.microedition.media;

import java.util.Vector;
import javax.microedition.media.control.VolumeControl;

/** A Player for a WAV file that keeps time like a real one but makes no sound. */
final class WavPlayer implements Player {
    private final long duration; // microseconds
    private final Vector listeners = new Vector();
    private final Volume volume = new Volume();
    private int state = UNREALIZED;
    private long position;  // media time when stopped, or when startedAt was taken
    private long startedAt; // System.currentTimeMillis() at start or at setMediaTime while started
    private int run;        // counts starts, so a stale playback thread can tell it is stale

    WavPlayer(long duration) {
        this.duration = duration;
    }

    public synchronized void realize() {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() {
        prefetch();
        if (state == STARTED) {
            return;
        }
        if (position >= duration) {
            position = 0; // a Player at the end of its media starts again from the beginning
        }
        state = STARTED;
        startedAt = System.currentTimeMillis();
        final int thisRun = ++run;
        new Thread(new Runnable() {
            public void run() {
                playOut(thisRun);
            }
        }).start();
    }

    public synchronized void stop() {
        checkOpen();
        if (state == STARTED) {
            position = mediaTime();
            state = PREFETCHED;
            notifyAll();
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            state = CLOSED;
            listeners.removeAllElements();
            notifyAll();
        }
    }

    public synchronized long setMediaTime(long now) {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is unrealized");
        }
        position = now < 0 ? 0 : (now > duration ? duration : now);
        if (state == STARTED) {
            startedAt = System.currentTimeMillis();
            notifyAll();
        }
        return position;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void addPlayerListener(PlayerListener playerListener) {
        checkOpen();
        if (playerListener != null && !listeners.contains(playerListener)) {
            listeners.addElement(playerListener);
        }
    }

    public synchronized Control getControl(String controlType) {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is unrealized");
        }
        if (controlType == null) {
            throw new IllegalArgumentException("no control type");
        }
        if (controlType.equals("VolumeControl")
                || controlType.equals("javax.microedition.media.control.VolumeControl")) {
            return volume;
        }
        return null;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    // Current media time in microseconds; the caller holds the lock.
    private long mediaTime() {
        if (state != STARTED) {
            return position;
        }
        long time = position + (System.currentTimeMillis() - startedAt) * 1000;
        return time < duration ? time : duration;
    }

    // Waits out the rest of the media, then stops and tells the listeners.
    private void playOut(int thisRun) {
        PlayerListener[] targets;
        synchronized (this) {
            while (true) {
                if (run != thisRun || state != STARTED) {
                    return;
                }
                long left = (duration - position + 999) / 1000
                        - (System.currentTimeMillis() - startedAt);
                if (left <= 0) {
                    break;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    // look again
                }
            }
            position = duration;
            state = PREFETCHED;
            targets = new PlayerListener[listeners.size()];
            listeners.copyInto(targets);
        }
        Long time = Long.valueOf(duration);
        for (int i = 0; i < targets.length; i++) {
            targets[i].playerUpdate(this, PlayerListener.END_OF_MEDIA, time);
        }
    }

    private static final class Volume implements VolumeControl {
        private int level = 100;

        public synchronized int setLevel(int newLevel) {
            level = newLevel < 0 ? 0 : (newLevel > 100 ? 100 : newLevel);
            return level;
        }
    }
}
