/*
 * Event with no data that handlers match only by its type.
 */
package event;

/**
 * Posted when a search result is opened, so the search screen stores its query in history.
 * Each create() builds a new event.
 */
public class SaveSearchTextEvent {

    public static SaveSearchTextEvent create() {
        return new SaveSearchTextEvent();
    }
}
