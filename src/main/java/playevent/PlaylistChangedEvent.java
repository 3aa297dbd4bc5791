package playevent;

import playevent.VideoChangedEvent;

/**
 * Posted by the playback manager after it changed the playlist or moved to another entry.
 */
public class PlaylistChangedEvent extends VideoChangedEvent {
}
