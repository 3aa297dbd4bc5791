package app.player;

import playevent.PlayerEvent;
import playevent.StateEvent;

/**
 * Callbacks of {@link ViewConfig}, all made on the main thread.
 */
public interface PlayerListener {

    /** An event of the player (progress, preparation) to forward. */
    void a(PlayerEvent event);

    /** Playing started (true) or stopped (false). */
    void b(boolean playWhenReady);

    /** Playback failed. */
    void c(PlayerError error);

    /** The current item played to its end. */
    void d();

    /** The sound was switched off (true) or on (false). */
    void e(boolean muting);

    /** The player's state changed. */
    void f(StateEvent state);
}
