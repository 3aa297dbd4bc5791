package event;

/**
 * Posted when downloaded fonts finished loading; font lists reload.
 * Has no members, so it carries no data beyond its own type.
 */
public class FontLoadedEvent {
}
