package listener;

/**
 * Told as a finger slides over a list to select a range of items. The sliding layout calls
 * {@link #onSlideStart} once, then {@link #onSlideSelect} each time the finger reaches another
 * position (from the previous position to the new one), then {@link #onSlideEnd}.
 * Implementations override the callbacks they use; the range callbacks hand down to the
 * variant an implementation names.
 */
public interface DragSelectListener {

    /** A slide starts on the item at position. Optional hook. */
    default void onSlideStart(int position) {
    }

    /** The finger moved from the item at fromPosition to the one at toPosition. */
    default void onSlideSelect(int fromPosition, int toPosition) {
        onSlideSelectRange(fromPosition, toPosition);
    }

    /** Same as {@link #onSlideSelect}, for implementations that name it as a range. */
    default void onSlideSelectRange(int start, int end) {
        onItemMove(start, end);
    }

    /** Same as {@link #onSlideSelect}, for implementations that name it as a move. Optional hook. */
    default void onItemMove(int fromPosition, int toPosition) {
    }

    /** The finger was lifted. Optional hook. */
    default void onSlideEnd() {
    }
}
