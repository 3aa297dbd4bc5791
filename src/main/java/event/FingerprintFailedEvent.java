package event;

/**
 * Posted by the fingerprint helper when a finger did not match. It is a
 * FingerprintErrorEvent, so lock views that listen for errors hear it.
 */
public class FingerprintFailedEvent extends FingerprintErrorEvent {
}
