/*
 * Typed getters and setters over the "video_player" preference store, each with its default
 * written at the read. One lazily made instance serves every caller, and nothing is cached here:
 * each getter reads the store again. Besides the settings, it keeps a resume position per video
 * path and the sleep timer minutes that PlayTimer reads. The seek step and the subtitle style have
 * getters only, so they return their defaults unless their keys are written elsewhere.
 */
package app.player;

import android.graphics.Color;

import app.prefs.PreferenceStore;

/**
 * Settings of the video player: overlay mode, loop mode, seek step, slideshow interval and the
 * subtitle style. Values are kept in the "video_player" preferences.
 */
public class ConfigManager extends PreferenceStore {

    /** Loop mode: stop at the end of the video. */
    public static final int LOOP_NONE = 0;
    /** Loop mode: repeat the current video. */
    public static final int LOOP_ONE = 1;
    /** Loop mode: go on with the next video of the playlist, wrapping to the first. */
    public static final int LOOP_ALL = 2;

    /**
     * These strings are the stored key names; renaming one loses the value already saved under the
     * old name.
     */
    private static final String OVERLAY_MODE = "overlay_mode";
    private static final String OVERLAY_ENABLED = "overlay_enabled";
    private static final String LOOP_MODE = "loop_mode";
    private static final String CONTINUE_PLAY = "continue_play";
    private static final String PLAY_INTERVAL = "play_interval";
    private static final String INTERVAL_ENABLED = "interval_enabled";
    private static final String SEEK_STEP = "seek_step_seconds";
    private static final String SUBTITLE_ENABLED = "subtitle_enabled";
    private static final String TEXT_COLOR = "subtitle_text_color";
    private static final String BACKGROUND_COLOR = "subtitle_background_color";
    private static final String TEXT_SIZE = "subtitle_text_size";
    private static final String BOTTOM_MARGIN = "subtitle_bottom_margin";
    private static final String SHADOW_COLOR = "subtitle_shadow_color";
    private static final String SHADOW_RADIUS = "subtitle_shadow_radius";
    private static final String SHADOW_DX = "subtitle_shadow_dx";
    private static final String SHADOW_DY = "subtitle_shadow_dy";
    private static final String STROKE_COLOR = "subtitle_stroke_color";
    private static final String STROKE_WIDTH = "subtitle_stroke_width";

    /**
     * volatile makes the double-checked getInstance hand other threads a fully built instance.
     */
    private static volatile ConfigManager instance;

    private ConfigManager() {
        super("video_player");
    }

    public static ConfigManager getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check, under the
        // lock, stops two threads that both saw null from making two instances.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /** One of the VideoOverlayView modes; 0 (auto hide) by default. */
    public int getOverlayMode() {
        return getInt(OVERLAY_MODE, 0);
    }

    public void setOverlayMode(int mode) {
        putInt(OVERLAY_MODE, mode);
    }

    /** Whether the gesture overlays (seek, speed, hints) are shown while playing. */
    public boolean isOverlayEnabled() {
        return getBoolean(OVERLAY_ENABLED, true);
    }

    public void setOverlayEnabled(boolean enabled) {
        putBoolean(OVERLAY_ENABLED, enabled);
    }

    /** LOOP_NONE, LOOP_ONE or LOOP_ALL; what happens when a video ends. */
    public int getLoopMode() {
        // A stored value outside the three LOOP_ constants is returned as it is.
        return getInt(LOOP_MODE, LOOP_NONE);
    }

    public void setLoopMode(int mode) {
        putInt(LOOP_MODE, mode);
    }

    /** Whether a video starts again where it was left the last time. */
    public boolean isContinuePlay() {
        return getBoolean(CONTINUE_PLAY, true);
    }

    public void setContinuePlay(boolean continuePlay) {
        putBoolean(CONTINUE_PLAY, continuePlay);
    }

    /** Seconds between two items of an automatic play-through. */
    public int getPlayInterval() {
        return getInt(PLAY_INTERVAL, 3);
    }

    /**
     * No bound is applied, so 0 or a negative count is stored as given.
     */
    public void setPlayInterval(int seconds) {
        putInt(PLAY_INTERVAL, seconds);
    }

    public boolean isIntervalEnabled() {
        return getBoolean(INTERVAL_ENABLED, false);
    }

    public void setIntervalEnabled(boolean enabled) {
        putBoolean(INTERVAL_ENABLED, enabled);
    }

    /** Seconds a double tap moves forward or back. */
    public int getSeekStepSeconds() {
        // Example: with the default 10, a double tap at 1:05 moves to 1:15 forward or 0:55 back.
        return getInt(SEEK_STEP, 10);
    }

    public boolean isSubtitleEnabled() {
        return getBoolean(SUBTITLE_ENABLED, true);
    }

    public int getTextColor() {
        return getInt(TEXT_COLOR, Color.WHITE);
    }

    public int getBackgroundColor() {
        return getInt(BACKGROUND_COLOR, Color.TRANSPARENT);
    }

    /** Subtitle text size in sp. */
    public float getTextSize() {
        return getFloat(TEXT_SIZE, 18f);
    }

    /** Distance of the subtitle from the bottom of the video, in pixels. */
    public int getBottomMargin() {
        // 48 raw pixels; the value is not scaled for screen density here.
        return getInt(BOTTOM_MARGIN, 48);
    }

    public int getShadowColor() {
        return getInt(SHADOW_COLOR, Color.BLACK);
    }

    public float getShadowRadius() {
        return getFloat(SHADOW_RADIUS, 2f);
    }

    public float getShadowDx() {
        return getFloat(SHADOW_DX, 1f);
    }

    public float getShadowDy() {
        return getFloat(SHADOW_DY, 1f);
    }

    public int getStrokeColor() {
        return getInt(STROKE_COLOR, Color.BLACK);
    }

    /** Outline width in pixels; 0 draws no outline. */
    public float getStrokeWidth() {
        return getFloat(STROKE_WIDTH, 2f);
    }

    /**
     * Each video gets its own key, this prefix plus the full path, so a moved or renamed file
     * starts again at 0.
     */
    private static final String POSITION_PREFIX = "position_";

    /** Position, in ms, where the video at path was left; 0 when none was kept. */
    public int getSavedPosition(String path) {
        return getInt(POSITION_PREFIX + path, 0);
    }

    /** Keeps the position of the video at path; 0 forgets it. */
    public void savePosition(String path, int position) {
        // Negative positions also remove the key, so only positive positions are ever stored; for
        // example, saving 0 at the end of a video makes the next getSavedPosition return 0.
        if (position <= 0) {
            remove(POSITION_PREFIX + path);
        } else {
            putInt(POSITION_PREFIX + path, position);
        }
    }

    private static final String SLEEP_MINUTES = "sleep_minutes";

    /** Minutes of the sleep timer: 0 off, -1 unlimited, otherwise the count. */
    public int getSleepMinutes() {
        // PlayTimer.start reads this each time it starts; any value below 1, not only 0 and -1,
        // means no countdown.
        return getInt(SLEEP_MINUTES, 0);
    }

    public void setSleepMinutes(int minutes) {
        putInt(SLEEP_MINUTES, minutes);
    }
}
