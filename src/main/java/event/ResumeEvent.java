package event;

/**
 * Posted when the host screen resumed, so pages can re-check orientation.
 * Has no members, so it carries no data beyond its own type.
 */
public class ResumeEvent {
}
