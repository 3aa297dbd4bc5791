/*
 * Counts playback starts and sums playing time from player state changes. playingSince lives only
 * in memory, so a playing span that sees no non-playing state before the process ends is not added
 * to the total.
 */
package app.player;

import android.os.SystemClock;

import app.prefs.PreferenceStore;

/**
 * Usage figures of the video player, kept in the "video_stats" preferences: how many times
 * playback started, the total time spent playing and the last speed chosen.
 */
public class PlaybackStats extends PreferenceStore {
    private static final String PLAY_COUNT = "play_count";
    private static final String PLAY_TIME = "play_time_ms";
    private static final String LAST_SPEED = "last_speed";

    private static volatile PlaybackStats instance;
    /**
     * The elapsed-realtime stamp of the current playing span, or 0 when not playing; that clock
     * counts from boot, so a real stamp is never 0.
     */
    private long playingSince;

    private PlaybackStats() {
        super("video_stats");
    }

    public static PlaybackStats getInstance() {
        if (instance == null) {
            synchronized (PlaybackStats.class) {
                if (instance == null) {
                    instance = new PlaybackStats();
                }
            }
        }
        return instance;
    }

    /** Records a player state: entering playing counts a start, leaving it adds the time played. */
    public void recordState(int state) {
        if (state == VideoPlayer.STATE_PLAYING) {
            // A repeated playing state while a span is open does not count a second start.
            if (playingSince == 0) {
                playingSince = SystemClock.elapsedRealtime();
                putInt(PLAY_COUNT, getPlayCount() + 1);
            }
        } else if (playingSince != 0) {
            // Example: playing from 10 000 to 25 000 ms on the elapsed clock adds 15 000 ms to the
            // total.
            putLong(PLAY_TIME, getPlayTime() + SystemClock.elapsedRealtime() - playingSince);
            playingSince = 0;
        }
    }

    /** Records the speed the user chose. */
    public void recordSpeed(float speed) {
        putFloat(LAST_SPEED, speed);
    }

    public int getPlayCount() {
        return getInt(PLAY_COUNT, 0);
    }

    /** Total playing time in ms. */
    public long getPlayTime() {
        return getLong(PLAY_TIME, 0L);
    }
}
