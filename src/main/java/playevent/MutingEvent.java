/*
 * An immutable mute flag, created only through of.
 */
package playevent;

/**
 * Whether the player's sound is now off.
 */
public class MutingEvent {
    private final boolean muted;

    private MutingEvent(boolean muted) {
        this.muted = muted;
    }

    public static MutingEvent of(boolean muted) {
        return new MutingEvent(muted);
    }

    public boolean isMuted() {
        return muted;
    }
}
