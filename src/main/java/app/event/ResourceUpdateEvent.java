package app.event;

/**
 * Posted when an online resource list (backgrounds, frames) was updated; panels reload.
 * Has no members, so it carries no data beyond its own type.
 */
public class ResourceUpdateEvent {
}
