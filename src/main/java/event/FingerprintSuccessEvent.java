package event;

/**
 * Posted when a fingerprint matched; lock views open.
 * Has no members, so it carries no data beyond its own type.
 */
public class FingerprintSuccessEvent {
}
