/*
 * Filter-only ItemDragCallback whose setDragEnabled switches whether a long press starts a drag;
 * moves reach the adapter only when it implements ItemDragListener.
 */
package com.prisario.gallery.view.recyclerview;

/**
 * Drag callback for grids whose drags are started by the adapter (after a long press selects an
 * item) rather than by the touch helper; only items the filter accepts may move.
 */
public class ItemSelectCallback extends ItemDragCallback {

    public ItemSelectCallback(DragFilter filter) {
        super(filter);
    }

    /** Whether a long press starts a drag by itself. */
    public void setDragEnabled(boolean enabled) {
        setLongPressDragEnabled(enabled);
    }
}
