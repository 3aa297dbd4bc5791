package event;

/**
 * Posted when the sort order of the private album changed.
 * Has no members, so it carries no data beyond its own type.
 */
public class PrivacySortEvent {
}
