package playevent;

/**
 * Posted when the playlist or the item that plays has changed.
 */
public class VideoChangedEvent {
}
