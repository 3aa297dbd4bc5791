/*
 * Runs a single lockout clock from an end time stored in shared preferences. start writes the end
 * time and begins a chain of tick callbacks on the main looper. Each tick reads the time left,
 * reports it to the page listener and then the other listeners, and posts itself again until the
 * time is up. A preferences watcher catches end times written elsewhere and reports them as a new
 * error limit. Listeners may join at any time and pick up a running lockout; reset clears the
 * time, the error count and the ticks together.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import auth.ErrorCountStore;
import common.AppContext;

/**
 * The private album's lockout clock. Too many wrong entries start a 30 second lockout; while it
 * runs, the listeners hear the time left once a second, and 0 when it ends. The end time is kept
 * in the same preferences as {@link com.prisario.gallery.view.lock.LockView}'s own lockout, so
 * every lock screen shows the same lockout, also after the app was closed, and a lockout that a
 * lock view starts by itself is told to the listeners as the error limit being reached.
 */
public final class LockCountdown {

    /** Hears the lockout: its start, then the time left in milliseconds. */
    public interface Listener {
        /**
         * Time left in milliseconds, never negative; 0 when the lockout ends or is reset.
         */
        void onCountdown(long time);

        /** Too many wrong entries: a lockout has just begun. */
        void onErrorLimit();
    }

    /** Length of a lockout. */
    static final long LOCK_TIME = 30000L;
    private static final long TICK = 1000L;
    private static final String PREFS_NAME = "lock_view";
    private static final String KEY_LOCK_UNTIL = "lock_until";

    private static final LockCountdown INSTANCE = new LockCountdown();

    /**
     * Ticks always run on the main thread, whatever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * At most one such listener. setListener replaces it, and it hears every event before the
     * listeners in the list do.
     */
    private Listener pageListener;
    /**
     * True while a tick chain is scheduled; this keeps resume from starting a second chain.
     */
    private boolean ticking;
    /** Whether a lockout is known to run; a new one is told to the listeners once. */
    private boolean lockoutRunning;
    /** Held here, since the preferences keep their change listeners only weakly. */
    private SharedPreferences.OnSharedPreferenceChangeListener watcher;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The end time is read again from preferences on each tick, so a lockout that is
            // extended or cleared elsewhere is followed.
            long left = getLeftTime();
            dispatch(Math.max(left, 0));
            if (left > 0) {
                // The last delay is cut to the time left, so the 0 arrives at the end. Example:
                // with 2500 ms left it reports 2500, then about 1500 and 500, then waits 500 and
                // reports 0.
                handler.postDelayed(this, Math.min(TICK, left));
            } else {
                // Both flags are cleared, so the next stored end time counts as a new lockout.
                ticking = false;
                lockoutRunning = false;
            }
        }
    };

    private LockCountdown() {
    }

    public static LockCountdown getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the one page listener (the lock page), replacing the previous one. A lockout that is
     * already running is reported to it at once.
     */
    public void setListener(Listener listener) {
        // Null clears the page listener. When ticks are already running, the new listener hears
        // the next tick rather than an immediate report.
        pageListener = listener;
        watch();
        resume();
    }

    /** Adds a listener beside the page listener; a running lockout is reported at once. */
    void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        watch();
        resume();
    }

    void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts a lockout, unless one is running already, and starts the ticks.
     */
    public void start() {
        // A running lockout is not extended; only an expired or absent one gets a new end time 30
        // s from now.
        if (getLeftTime() <= 0) {
            prefs().edit().putLong(KEY_LOCK_UNTIL, System.currentTimeMillis() + LOCK_TIME).apply();
        }
        // Marked as running, so later preference changes are not reported as a new error limit.
        lockoutRunning = true;
        // Pending ticks are removed first, so calling start during a lockout still leaves a single
        // chain.
        handler.removeCallbacks(tick);
        ticking = true;
        handler.post(tick);
    }

    /**
     * Ends any lockout and the wrong-entry count; the listeners hear 0.
     */
    void reset() {
        handler.removeCallbacks(tick);
        ticking = false;
        lockoutRunning = false;
        // Removing the key wakes the watcher, but with no time left it reports nothing.
        prefs().edit().remove(KEY_LOCK_UNTIL).apply();
        // The wrong-entry count is cleared too, so counting starts again from zero.
        ErrorCountStore.getInstance().setErrorCount(0);
        dispatch(0);
    }

    /** Milliseconds left in the lockout; 0 or less when none runs. */
    long getLeftTime() {
        // Example: an end time of 100000 at time 95000 gives 5000. With no stored end, the result
        // is minus the current time, far below 0.
        return prefs().getLong(KEY_LOCK_UNTIL, 0L) - System.currentTimeMillis();
    }

    private void resume() {
        // Posting the first tick reports the time left to every listener straight away.
        if (!ticking && getLeftTime() > 0) {
            lockoutRunning = true;
            ticking = true;
            handler.post(tick);
        }
    }

    /**
     * Watches the stored end time, so a lockout that a lock view starts by itself reaches the
     * listeners.
     */
    private void watch() {
        if (watcher != null) {
            return;
        }
        watcher = (preferences, key) -> {
            // Only a new lockout counts: after reset's removal no time is left, and a lockout
            // already running is ignored.
            if (KEY_LOCK_UNTIL.equals(key) && !lockoutRunning && getLeftTime() > 0) {
                lockoutRunning = true;
                // The error limit is reported before ticking resumes, so listeners hear the limit
                // before the first time left.
                notifyErrorLimit();
                resume();
            }
        };
        prefs().registerOnSharedPreferenceChangeListener(watcher);
    }

    private void notifyErrorLimit() {
        // Read once into a local, so a concurrent setListener cannot swap it between the null
        // check and the call.
        Listener page = pageListener;
        if (page != null) {
            page.onErrorLimit();
        }
        for (Listener listener : listeners) {
            listener.onErrorLimit();
        }
    }

    private void dispatch(long left) {
        Listener page = pageListener;
        if (page != null) {
            page.onCountdown(left);
        }
        for (Listener listener : listeners) {
            listener.onCountdown(left);
        }
    }

    private static SharedPreferences prefs() {
        // AppContext must already hold a context before any method here that reads preferences
        // runs.
        return AppContext.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
