package app.event;

/**
 * Posted after the editor applied a frame; frame lists refresh their selection.
 * Has no members, so it carries no data beyond its own type.
 */
public class FrameChangedEvent {
}
