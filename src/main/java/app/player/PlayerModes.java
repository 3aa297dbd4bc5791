package app.player;

/**
 * The display modes of the player, one shared PlayerConfig each.
 */
public final class PlayerModes {
    public static final int NONE = 0;
    public static final int ACTIVITY = 1;
    public static final int FLOATING = 2;
    public static final int BACKGROUND = 3;
    public static final int BACKGROUND_CLOSED = 4;

    private static final PlayerConfig[] MODES = {
            new PlayerConfig(NONE), new PlayerConfig(ACTIVITY), new PlayerConfig(FLOATING),
            new PlayerConfig(BACKGROUND), new PlayerConfig(BACKGROUND_CLOSED)};

    private PlayerModes() {
    }

    /** The mode of the given number; unknown numbers give NONE. */
    public static PlayerConfig of(int mode) {
        return mode >= 0 && mode < MODES.length ? MODES[mode] : MODES[NONE];
    }

    /** The player screen. */
    public static PlayerConfig activity() {
        return MODES[ACTIVITY];
    }

    /** Background play with its notification. */
    public static PlayerConfig background() {
        return MODES[BACKGROUND];
    }

    /** Not shown anywhere. */
    public static PlayerConfig none() {
        return MODES[NONE];
    }
}
