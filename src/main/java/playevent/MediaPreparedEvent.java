/*
 * A PlayerEvent that carries a single prepared flag; being a PlayerEvent, it is forwarded to the
 * bus unchanged.
 */
package playevent;

/**
 * Posted when the player has prepared an item. prepared is false for a fresh preparation of a
 * newly loaded item and true when an already prepared item was only reported again.
 */
public class MediaPreparedEvent extends PlayerEvent {
    private final boolean prepared;

    public MediaPreparedEvent(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isPrepared() {
        return prepared;
    }
}
