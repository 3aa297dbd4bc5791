/*
 * An immutable play/pause flag; of builds the base event, while the protected constructor lets
 * PlayingStateEvent reuse it.
 */
package playevent;

/**
 * Whether the player is now playing or paused.
 */
public class MediaPlayStateEvent {
    private final boolean playing;

    protected MediaPlayStateEvent(boolean playing) {
        this.playing = playing;
    }

    public static MediaPlayStateEvent of(boolean playing) {
        return new MediaPlayStateEvent(playing);
    }

    public boolean isPlaying() {
        return playing;
    }
}
