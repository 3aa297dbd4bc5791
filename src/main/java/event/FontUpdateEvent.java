package event;

/**
 * Posted when the online font list was updated; font lists reload.
 * Has no members, so it carries no data beyond its own type.
 */
public class FontUpdateEvent {
}
