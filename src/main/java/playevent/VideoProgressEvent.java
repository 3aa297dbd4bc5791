/*
 * A PlayerEvent carrying the position and duration in milliseconds as ints. Neither value is
 * checked, so a caller computing position / duration must handle a duration of 0 itself.
 */
package playevent;

/**
 * Playback position of the current video, posted about every 200 ms while it plays.
 */
public class VideoProgressEvent extends PlayerEvent {
    private final int position;
    /**
     * An int holds up to about 24.8 days of milliseconds.
     */
    private final int duration;

    public VideoProgressEvent(int position, int duration) {
        this.position = position;
        this.duration = duration;
    }

    /** Position in ms. */
    public int getPosition() {
        return position;
    }

    /** Duration of the video in ms. */
    public int getDuration() {
        return duration;
    }
}
