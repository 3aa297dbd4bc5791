/*
 * Immutable event that carries one subtitle delay in milliseconds; a receiver reads it through
 * getOffset and shows the subtitle line for that offset.
 */
package tasks;

/**
 * Posted when the subtitle delay was changed, so the subtitle is shown again at the new offset.
 */
public class SubtitleOffsetEvent {
    private final long offset;

    public SubtitleOffsetEvent(long offset) {
        this.offset = offset;
    }

    /** Delay in ms added to the playback position when looking up a subtitle line. */
    public long getOffset() {
        return offset;
    }
}
