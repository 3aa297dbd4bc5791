/*
 * A MediaPlayStateEvent subtype created through of, so subscribers to the base type receive it as
 * well.
 */
package playevent;

import playevent.MediaPlayStateEvent;

/**
 * The play state change as the playback manager posts it; screens receive it as a
 * {@link MediaPlayStateEvent}.
 */
public class PlayingStateEvent extends MediaPlayStateEvent {

    private PlayingStateEvent(boolean playing) {
        super(playing);
    }

    public static PlayingStateEvent of(boolean playing) {
        return new PlayingStateEvent(playing);
    }
}
