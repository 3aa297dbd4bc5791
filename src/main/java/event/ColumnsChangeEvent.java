package event;

/**
 * Posted when the album grid column count changed in settings.
 * Has no members, so it carries no data beyond its own type.
 */
public class ColumnsChangeEvent {
}
