package event;

/**
 * Posted when items were moved into or out of the private album.
 * Has no members, so it carries no data beyond its own type.
 */
public class PrivacyChangeEvent {
}
