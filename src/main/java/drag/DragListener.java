package drag;

/**
 * Told by {@link DragCallback} when a list item is dragged.
 */
public interface DragListener {
    /**
     * Moves the data of the item at fromPosition to toPosition.
     *
     * @return true when the move was made, so the list shows it
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /** True when the item at position may be picked up. */
    boolean canMoveItem(int position);
}
