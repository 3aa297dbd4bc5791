/*
 * Carries the PlayerConfig describing where the player now shows; its constructor is protected, so
 * instances come from subclasses such as PlayerConfigEvent.
 */
package playevent;

import app.player.PlayerConfig;

/**
 * Posted when the player moves to another display (activity, floating window, background).
 */
public class MediaDisplayEvent {
    private final PlayerConfig display;

    protected MediaDisplayEvent(PlayerConfig display) {
        this.display = display;
    }

    public PlayerConfig getDisplay() {
        return display;
    }
}
