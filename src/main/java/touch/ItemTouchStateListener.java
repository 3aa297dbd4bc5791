package touch;

/**
 * A list row that shows when it is picked up for dragging and when it is put down again.
 */
public interface ItemTouchStateListener {
    /** The row was picked up. */
    void onSelected();

    /** The row was put down. */
    void onDeselected();
}
