/*
 * Lets the lock screen start the shared LockCountdown and hear its ticks. Each listener is wrapped
 * in a WeakTicker that holds it only by a weak reference, so the countdown keeps just the wrapper.
 * Once the listener has been collected, the next tick makes the wrapper remove itself from the
 * countdown.
 */
package util;

import java.lang.ref.WeakReference;

/**
 * The lock screen's view of the shared {@link LockCountdown}: it starts the lockout and hears
 * its ticks. Screens are held weakly, since a lock screen never unregisters.
 */
public final class LockManager {

    /** Hears the lockout: its start, then the time left in milliseconds (0 when it ended). */
    public interface LockListener {
        void updateTime(long leftTime);

        /** Too many wrong entries: a lockout has just begun. */
        void onStartLock();
    }

    private static final LockManager INSTANCE = new LockManager();

    private LockManager() {
    }

    public static LockManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers listener for the countdown ticks until it is garbage collected.
     */
    public void addListener(LockListener listener) {
        // Each call builds a new wrapper, so the countdown always gets a distinct object, even for
        // a listener added before.
        LockCountdown.getInstance().addListener(new WeakTicker(listener));
    }

    /** Starts the lockout after too many wrong entries. */
    public void startLock() {
        LockCountdown.getInstance().start();
    }

    /**
     * Adapts LockCountdown's callbacks to a LockListener: a tick becomes updateTime and the error
     * limit becomes onStartLock.
     */
    private static final class WeakTicker implements LockCountdown.Listener {
        private final WeakReference<LockListener> target;

        WeakTicker(LockListener listener) {
            target = new WeakReference<>(listener);
        }

        @Override
        public void onCountdown(long time) {
            LockListener listener = target.get();
            // The screen is gone, so the wrapper unhooks itself here rather than staying
            // registered with nobody to tell.
            if (listener == null) {
                LockCountdown.getInstance().removeListener(this);
            } else {
                listener.updateTime(time);
            }
        }

        @Override
        public void onErrorLimit() {
            // A collected listener simply misses the start; the wrapper stays until the next tick
            // removes it.
            LockListener listener = target.get();
            if (listener != null) {
                listener.onStartLock();
            }
        }
    }
}
