/*
 * Event with no data that handlers match only by its type.
 */
package event;

/**
 * Posted when the private album password was reset.
 * Each create() builds a new event.
 */
public class PasswordResetEvent {

    public static PasswordResetEvent create() {
        return new PasswordResetEvent();
    }
}
