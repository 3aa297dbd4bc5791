package event;

/**
 * Posted when the user backs out of the lock screen; private screens close on it.
 * Has no members, so it carries no data beyond its own type.
 */
public class CancelLockEvent {
}
