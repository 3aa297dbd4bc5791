package event;

/**
 * Posted when the timeline slide mode changed; the timeline reloads.
 * Has no members, so it carries no data beyond its own type.
 */
public class SlideModeChangeEvent {
}
