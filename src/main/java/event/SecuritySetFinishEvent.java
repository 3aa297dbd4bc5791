/*
 * Subtype with no data, so handlers of SecuritySetEvent receive it through the bus's instance
 * matching.
 */
package event;

/**
 * Posted when the security question screen finished saving. It is a SecuritySetEvent, so
 * pages showing the reminder tip hide it.
 */
public class SecuritySetFinishEvent extends SecuritySetEvent {

    public static SecuritySetFinishEvent create() {
        return new SecuritySetFinishEvent();
    }
}
