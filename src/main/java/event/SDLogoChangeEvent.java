/*
 * Event with no data that handlers match only by its type.
 */
package event;

/**
 * Posted when the setting that marks SD-card albums with a logo changed.
 * Each create() builds a new event.
 */
public class SDLogoChangeEvent {

    public static SDLogoChangeEvent create() {
        return new SDLogoChangeEvent();
    }
}
