package media;

/**
 * A panel that lists the device's media: the host asks it to load the lists and to redraw them
 * when the photos in use change.
 */
public interface PanelCallback {
    /** Loads the media lists in the background and shows them when they arrive. */
    void loadData();

    /** Redraws the lists, e.g. the counts of photos in use. */
    void refresh();
}
