/*
 * Event with no data that handlers match only by its type.
 */
package event;

/**
 * Posted when the album or image sort type changed; lists reload.
 * Each create() or of() builds a new event.
 */
public class SortTypeChangeEvent {

    public static SortTypeChangeEvent create() {
        return new SortTypeChangeEvent();
    }

    /**
     * Same as create().
     */
    public static SortTypeChangeEvent of() {
        return new SortTypeChangeEvent();
    }
}
