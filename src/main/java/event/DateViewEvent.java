package event;

/**
 * Posted by the view mode dialog when date grouping was switched. It is a
 * DateViewChangeEvent, so handlers of either type hear it.
 */
public class DateViewEvent extends DateViewChangeEvent {
}
