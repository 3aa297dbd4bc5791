/*
 * Singleton facade that forwards register, unregister and post to EventBus.getDefault(); it keeps
 * no state of its own.
 */
package event;

/**
 * Entry point to the shared {@link EventBus} used by pages, dialogs and the base activity.
 * Every call goes to the one process-wide bus, so subscribers registered here also hear events
 * posted through any other entry point.
 */
public class EventDispatcher {

    /**
     * Created eagerly when the class loads; the two getters return this same object.
     */
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public static EventDispatcher getDefault() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
