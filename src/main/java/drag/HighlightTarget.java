package drag;

/**
 * A list item that marks itself while it is being dragged.
 */
public interface HighlightTarget {
    /** Called when the item is picked up. */
    void startHighlight();

    /** Called when the item is dropped. */
    void stopHighlight();
}
