package event;

/**
 * Posted when the security question was set; the reminder tip hides.
 * Has no members, so it carries no data beyond its own type.
 */
public class SecuritySetEvent {
}
