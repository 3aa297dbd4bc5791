/*
 * Non-instantiable holder whose getInstance() returns EventBus.getDefault(), so it shares that
 * bus's subscribers and state.
 */
package event;

import event.EventBus;

/**
 * Access point to the shared {@link EventBus} used by the subtitle dialogs.
 * It hands out the one process-wide bus, so posts and registrations made through it reach the
 * same subscribers as every other entry point.
 */
public final class EventPoster {

    private EventPoster() {
    }

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
