package app.event;

/**
 * Posted when a template poster finished downloading; template lists refresh.
 * Has no members, so it carries no data beyond its own type.
 */
public class TemplatePosterEvent {
}
