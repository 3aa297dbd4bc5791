package event;

/**
 * Posted by the fingerprint helper when a finger matched. It is a FingerprintSuccessEvent,
 * so lock views that listen for success hear it.
 */
public class FingerprintSucceededEvent extends FingerprintSuccessEvent {
}
