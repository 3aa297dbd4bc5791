package events;

/**
 * Posted by the lock screen after a correct password or fingerprint.
 * Has no members, so it carries no data beyond its own type.
 */
public class UnlockEvent {
}
