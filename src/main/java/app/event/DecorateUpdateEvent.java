package app.event;

/**
 * Posted when the online decoration (sticker) list was updated; sticker lists reload.
 * Has no members, so it carries no data beyond its own type.
 */
public class DecorateUpdateEvent {
}
