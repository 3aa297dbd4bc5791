package event;

/**
 * Posted while edited media is being written back, before the insert is known.
 * Has no members, so it carries no data beyond its own type.
 */
public class EditDataInSyncEvent {
}
