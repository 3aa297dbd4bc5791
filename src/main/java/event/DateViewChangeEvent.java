package event;

/**
 * Posted when the date grouping of the photo grid changed; grids reload.
 * Has no members, so it carries no data beyond its own type.
 */
public class DateViewChangeEvent {
}
