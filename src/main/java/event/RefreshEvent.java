/*
 * Event with no data whose type alone tells handlers to reload.
 */
package event;

/**
 * Posted when lists must reload, e.g. after a sort or view style change or when a preview
 * emptied its list. Each create() builds a new event.
 */
public class RefreshEvent {

    public static RefreshEvent create() {
        return new RefreshEvent();
    }
}
