package playevent;

import playevent.VideoPlayCompleteEvent;

/**
 * Posted by the playback manager when playback stopped at the end of a video.
 */
public class PlaybackEndedEvent extends VideoPlayCompleteEvent {
}
