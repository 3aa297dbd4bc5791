package event;

/**
 * Posted when the setting that shows the private album as a tab changed.
 * Has no members, so it carries no data beyond its own type.
 */
public class PrivacyTabChangeEvent {
}
