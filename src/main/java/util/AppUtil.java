/*
 * A single global time stamp decides whether a tap may proceed.
 */
package util;

import android.os.SystemClock;

/**
 * Guards buttons that open a dialog against double taps.
 */
public class AppUtil {

    /** Taps closer together than this open only one dialog. */
    private static final long MIN_CLICK_INTERVAL_MS = 500L;

    /**
     * Shared by every caller, so taps on two different buttons within 500 ms also block each
     * other; 0 means no click has been allowed yet.
     */
    private static long lastClickTime;

    private AppUtil() {
    }

    /** True when at least 500 ms passed since the last allowed click; that click is then recorded. */
    public static synchronized boolean isClickAllowed() {
        // elapsedRealtime is not affected by wall-clock changes. Example: after a click allowed at
        // 10000, a tap at 10300 is refused and not recorded, and a tap at 10600 is allowed.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
