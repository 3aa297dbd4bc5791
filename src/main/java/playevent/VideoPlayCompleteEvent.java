package playevent;

/**
 * Posted when a video played to its end and playback stopped there.
 */
public class VideoPlayCompleteEvent {
}
