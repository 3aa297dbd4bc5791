package event;

/**
 * Posted when the private album switched between grid and list view.
 * Has no members, so it carries no data beyond its own type.
 */
public class PrivacyViewModeEvent {
}
