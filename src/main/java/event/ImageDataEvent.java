/*
 * Event with no data that handlers match only by its type.
 */
package event;

/**
 * Posted when image data shown in lists changed (e.g. a setting that filters images).
 * Each create() builds a new event.
 */
public class ImageDataEvent {

    public static ImageDataEvent create() {
        return new ImageDataEvent();
    }
}
