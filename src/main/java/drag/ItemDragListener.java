package drag;

/**
 * Reorders a list's data as an item is dragged ({@link ItemDragCallback}).
 */
public interface ItemDragListener {

    /** Moves the item at fromPosition to toPosition; false refuses the move. */
    boolean onItemMove(int fromPosition, int toPosition);

    /** Whether the item at position may be dragged. */
    boolean canDragItem(int position);
}
