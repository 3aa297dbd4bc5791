/*
 * A MediaDisplayEvent subtype that the playback manager creates through of, so subscribers to
 * MediaDisplayEvent receive it as well.
 */
package playevent;

import playevent.MediaDisplayEvent;

import app.player.PlayerConfig;

/**
 * The display change as the playback manager posts it; screens receive it as a
 * {@link MediaDisplayEvent}.
 */
public class PlayerConfigEvent extends MediaDisplayEvent {

    private PlayerConfigEvent(PlayerConfig config) {
        super(config);
    }

    public static PlayerConfigEvent of(PlayerConfig config) {
        return new PlayerConfigEvent(config);
    }
}
