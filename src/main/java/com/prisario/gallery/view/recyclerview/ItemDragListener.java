/*
 * Receives the steps of a drag-to-reorder from ItemDragCallback. Only onItemMove must be written,
 * and the default onItemClear passes the drop on to onDragEnd, so an implementation may override
 * either one.
 */
package com.prisario.gallery.view.recyclerview;

/**
 * Told when a dragged item moves over another one in a list ({@link ItemDragCallback}).
 */
public interface ItemDragListener {

    /** The dragged item moved from fromPosition to toPosition. */
    void onItemMove(int fromPosition, int toPosition);

    /** A drag starts on the item at position. Optional hook. */
    default void onDragBegin(int position) {
    }

    /** The item at position was dropped and its view restored. Optional hook. */
    default void onItemClear(int position) {
        onDragEnd();
    }

    /** The drag is over. Optional hook. */
    default void onDragEnd() {
    }
}
