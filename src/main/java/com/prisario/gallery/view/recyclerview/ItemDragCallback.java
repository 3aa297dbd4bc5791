/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper, with swiping turned off.
 * getMovementFlags decides for each item whether it may be dragged and in which directions. onMove
 * passes each swap to a listener and keeps the adapter's move animation in step. onSelectedChanged
 * and clearView wrap the drag with the press animation and the listener's begin and clear hooks.
 * The listener is the one given to the constructor or, when none was given, the adapter itself if
 * it implements ItemDragListener, so a filter-only callback moves nothing unless the adapter is
 * such a listener.
 */
package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback that reorders list items by dragging. Moves go to the given
 * {@link ItemDragListener}, or to the adapter when it is one. A {@link DragFilter} limits which
 * items may be dragged. Held items that are {@link PressAnimatable} are told when they are
 * picked up and dropped.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    /** Decides which positions may be dragged. */
    public interface DragFilter {
        boolean canDrag(int position);
    }

    /**
     * Null when built from a listener; then every position may be dragged.
     */
    private final DragFilter filter;
    /**
     * Null when built from a filter; listenerFor then falls back to the adapter.
     */
    private final ItemDragListener listener;
    private boolean longPressDragEnabled = true;
    /**
     * Read on every edge-scroll tick by interpolateOutOfBoundsScroll, so a change takes effect
     * even in the middle of a drag.
     */
    private boolean autoScroll = true;

    public ItemDragCallback(DragFilter filter) {
        this.filter = filter;
        this.listener = null;
    }

    public ItemDragCallback(ItemDragListener listener) {
        this.filter = null;
        this.listener = listener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    /** Whether the list scrolls while an item is dragged past its edge. */
    protected void setAutoScrollEnabled(boolean enabled) {
        this.autoScroll = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // A blocked item gets no flags at all, so ItemTouchHelper never starts a drag on it.
        if (filter != null && !filter.canDrag(position)) {
            return makeMovementFlags(0, 0);
        }
        // Grids can reorder in all four directions; any other layout manager can only reorder
        // vertically.
        int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Checking the target keeps a dragged item from landing on a blocked position; returning
        // false leaves both items where they are.
        if (filter != null && !filter.canDrag(to)) {
            return false;
        }
        ItemDragListener moveListener = listenerFor(recyclerView);
        if (moveListener == null) {
            return false;
        }
        moveListener.onItemMove(from, to);
        // When the adapter is the listener, notifying the move is left to its onItemMove;
        // otherwise the callback notifies it here so the swap shows on screen.
        if (moveListener != recyclerView.getAdapter()) {
            recyclerView.getAdapter().notifyItemMoved(from, to);
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is disabled (isItemViewSwipeEnabled), so no swipe ever completes.
        throw new UnsupportedOperationException("swipe is not enabled");
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // A null holder comes with the idle state, so only the start of a drag is handled here;
        // its end is handled in clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            if (viewHolder instanceof PressAnimatable) {
                ((PressAnimatable) viewHolder).onItemPressed();
            }
            // Unlike listenerFor, the fallback here looks at the holder's binding adapter, which
            // is not the RecyclerView's adapter when adapters are concatenated.
            if (listener != null) {
                listener.onDragBegin(viewHolder.getAdapterPosition());
            } else if (viewHolder.getBindingAdapter() instanceof ItemDragListener) {
                ((ItemDragListener) viewHolder.getBindingAdapter()).onDragBegin(viewHolder.getAdapterPosition());
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs after a drop or a cancelled drag, once ItemTouchHelper has reset the view; the
        // release animation and onItemClear follow, so the listener sees the item's final
        // position.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof PressAnimatable) {
            ((PressAnimatable) viewHolder).onItemReleased();
        }
        ItemDragListener moveListener = listenerFor(recyclerView);
        if (moveListener != null) {
            moveListener.onItemClear(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds,
                                            int totalSize, long msSinceStartScroll) {
        // Returning 0 keeps the list still while the dragged item sits past its edge.
        return autoScroll
                ? super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll)
                : 0;
    }

    /**
     * The explicit listener wins; otherwise the RecyclerView's adapter is used if it implements
     * ItemDragListener, else null, which makes onMove refuse every move.
     */
    private ItemDragListener listenerFor(RecyclerView recyclerView) {
        if (listener != null) {
            return listener;
        }
        return recyclerView.getAdapter() instanceof ItemDragListener ? (ItemDragListener) recyclerView.getAdapter() : null;
    }
}
