package app.player;

/**
 * Where the player shows its video: nowhere (0), in the player screen (1), in a floating window
 * (2), in the background with its notification (3), or in the background paused with the
 * notification closed (4). PlayerModes holds the shared instances.
 */
public class PlayerConfig {
    private final int mode;

    public PlayerConfig(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlayerConfig && ((PlayerConfig) o).mode == mode;
    }

    @Override
    public int hashCode() {
        return mode;
    }
}
