package event;

/**
 * Posted when the private album locks again (the app went to the background).
 * Has no members, so it carries no data beyond its own type.
 */
public class LockPrivateEvent {
}
