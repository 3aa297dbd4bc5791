package app.player;

import playevent.PlayerEvent;
import playevent.StateEvent;

/**
 * Callbacks of {@link VideoPlayer}, all made on the main thread.
 */
public interface PlayerListener {

    /** An event of the player (progress, preparation) to forward. */
    void onPlayerEvent(PlayerEvent event);

    /** Playing started (true) or stopped (false). */
    void onPlayingChanged(boolean playWhenReady);

    /** Playback failed. */
    void onError(PlayerError error);

    /** The current item played to its end. */
    void onCompletion();

    /** The sound was switched off (true) or on (false). */
    void onMutingChanged(boolean muting);

    /** The player's state changed. */
    void onStateChanged(StateEvent state);
}
