/*
 * Event with no data that handlers match only by its type.
 */
package event;

/**
 * Posted when a grid item opens the preview.
 * Each create() builds a new event.
 */
public class PreviewOpenEvent {

    public static PreviewOpenEvent create() {
        return new PreviewOpenEvent();
    }
}
