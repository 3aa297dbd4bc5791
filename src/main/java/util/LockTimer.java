/*
 * Lets password screens hear the shared LockCountdown through their own Listener, which adds an
 * end-of-lockout event that the countdown's listener does not have. Each listener gets one
 * adapter, kept in a map keyed by that listener so that removeListener can find and unhook it.
 * Both methods lock the instance, so the map and the countdown's list change together. The adapter
 * passes every tick on, reports onCancel when a positive time falls to zero or below, and reset
 * clears the shared countdown.
 */
package util;

import java.util.HashMap;
import java.util.Map;

/**
 * The password screens' view of the shared {@link LockCountdown}: verifying flows hear the
 * lockout ticks, and a new password clears the lockout.
 */
public final class LockTimer {

    /** Hears the lockout: the time left in milliseconds, then its end. */
    public interface Listener {
        void onTick(long leftTime);

        /** The lockout is over (ran out or was reset). */
        void onCancel();
    }

    private static final LockTimer INSTANCE = new LockTimer();

    /**
     * Listener to its adapter; the adapter is needed again to remove it from LockCountdown.
     */
    private final Map<Listener, LockCountdown.Listener> registered = new HashMap<>();

    private LockTimer() {
    }

    public static LockTimer getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(Listener listener) {
        // Null and an already registered listener are ignored, so each listener hears each tick
        // once.
        if (listener == null || registered.containsKey(listener)) {
            return;
        }
        LockCountdown.Listener ticker = new LockCountdown.Listener() {
            /** The last time reported, so the end is told once, after a running lockout. */
            private long lastTime;

            @Override
            public void onCountdown(long time) {
                listener.onTick(time);
                // The end is the step from a positive time to zero or less. For example, ticks of
                // 2000, 1000 and 0 call onCancel once, at the 0. A first tick of 0 comes with no
                // lockout running and never calls it.
                boolean ended = lastTime > 0 && time <= 0;
                lastTime = time;
                if (ended) {
                    listener.onCancel();
                }
            }

            @Override
            public void onErrorLimit() {
                // Shows the new lockout at once, before the first tick.
                lastTime = LockCountdown.getInstance().getLeftTime();
                listener.onTick(lastTime);
            }
        };
        registered.put(listener, ticker);
        LockCountdown.getInstance().addListener(ticker);
    }

    public synchronized void removeListener(Listener listener) {
        // An unknown listener finds no adapter, so nothing is removed.
        LockCountdown.Listener ticker = registered.remove(listener);
        if (ticker != null) {
            LockCountdown.getInstance().removeListener(ticker);
        }
    }

    /**
     * Ends the lockout and forgets the wrong entries, e.g. once a new password is set.
     */
    public void reset() {
        LockCountdown.getInstance().reset();
    }
}
