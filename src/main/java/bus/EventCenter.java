/*
 * Only returns EventBus.getDefault(), so a handler registered through this class also receives
 * posts made through the other accessors. The class holds no state and cannot be instantiated.
 */
package bus;

import event.EventBus;

/**
 * Access point to the shared {@link EventBus} used by the multi-fit panels.
 * It hands out the one process-wide bus, so posts and registrations made through it reach the
 * same subscribers as every other entry point.
 */
public final class EventCenter {

    private EventCenter() {
    }

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
