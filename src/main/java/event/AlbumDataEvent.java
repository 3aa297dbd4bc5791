package event;

/**
 * Posted when the album list changed (albums added, removed or renamed).
 * Has no members, so it carries no data beyond its own type.
 */
public class AlbumDataEvent {
}
