package listener;

/**
 * Told as a finger slides over a list to select a range of items. The sliding layout calls
 * {@link #onSlideStart} once, then {@link #onSlideSelect} each time the finger reaches another
 * position (from the previous position to the new one), then {@link #onSlideEnd}.
 * Implementations override the callbacks they use.
 */
public interface DragSelectListener {

    /** A slide starts on the item at position. Optional hook. */
    default void onSlideStart(int position) {
    }

    /** The finger moved from the item at fromPosition to the one at toPosition. Optional hook. */
    default void onSlideSelect(int fromPosition, int toPosition) {
    }

    /** The finger was lifted. Optional hook. */
    default void onSlideEnd() {
    }
}
