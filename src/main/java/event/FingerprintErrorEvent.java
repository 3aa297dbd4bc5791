package event;

/**
 * Posted when a fingerprint did not match; lock views show the error.
 * Has no members, so it carries no data beyond its own type.
 */
public class FingerprintErrorEvent {
}
