package playevent;

/**
 * Base of the events the player itself raises (progress, preparation); the playback manager
 * forwards each of them to the event bus unchanged.
 */
public abstract class PlayerEvent {
}
