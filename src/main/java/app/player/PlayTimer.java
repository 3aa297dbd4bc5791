/*
 * Posts one delayed pause on the main thread's Handler and keeps the wall-clock deadline in
 * endTime for getRemaining; endTime 0 means no countdown.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;

import app.player.ConfigManager;
import app.player.PlaybackManager;

/**
 * Sleep timer of the player: once started it pauses playback after the minutes set in
 * ConfigManager. Off (0) and unlimited (-1) never pause.
 */
public class PlayTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks finds exactly what postDelayed posted.
     */
    private final Runnable expire = this::onExpired;
    private long endTime;

    /** Starts, or restarts, the countdown from the configured minutes. */
    public void start() {
        handler.removeCallbacks(expire);
        int minutes = ConfigManager.getInstance().getSleepMinutes();
        if (minutes <= 0) {
            endTime = 0;
            return;
        }
        // Example: 30 minutes gives 1 800 000 ms; the long literal keeps the product from
        // overflowing int.
        long delay = minutes * 60_000L;
        endTime = System.currentTimeMillis() + delay;
        handler.postDelayed(expire, delay);
    }

    /** Cancels a running countdown. */
    public void cancel() {
        handler.removeCallbacks(expire);
        endTime = 0;
    }

    /** Milliseconds left before playback pauses, or 0 when no countdown runs. */
    public long getRemaining() {
        return endTime == 0 ? 0 : Math.max(0, endTime - System.currentTimeMillis());
    }

    private void onExpired() {
        // Cleared first, so getRemaining reports 0 once the pause has been requested.
        endTime = 0;
        PlaybackManager.getInstance().pause();
    }
}
