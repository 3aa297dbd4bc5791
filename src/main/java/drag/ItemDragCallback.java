/*
 * Drag reordering through ItemTouchHelper, like DragCallback, with two differences: every non-grid
 * layout, horizontal lists included, allows only up and down, and a move is refused when the
 * target slot is not draggable either. The listener decides both which items may move and whether
 * each move is made. The adapter is notified only after the data has moved.
 */
package drag;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback that lets the user reorder a list or grid with a long press and drag.
 * The listener moves the data; the adapter is told of each accepted move. Holders that are
 * ItemDragViewHolders hear when their drag starts and ends.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    private final ItemDragListener listener;

    public ItemDragCallback(ItemDragListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No flags means the item cannot be picked up; the check uses the holder's adapter
        // position when the touch starts.
        if (!listener.canDragItem(viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        // Only a GridLayoutManager gets sideways movement; a horizontal LinearLayoutManager falls
        // to the up/down branch.
        int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Because of the short-circuit, onItemMove is not called when the target slot is fixed, so
        // a dragged item cannot pass over an item that may not move.
        if (!listener.canDragItem(to) || !listener.onItemMove(from, to)) {
            return false;
        }
        // Expects an adapter to be attached; the data has already moved, so the adapter gets the
        // same from and to.
        recyclerView.getAdapter().notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // onDragStart fires only for the drag state, not for idle or swipe.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemDragViewHolder) {
            ((ItemDragViewHolder) viewHolder).onDragStart();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // ItemTouchHelper calls clearView when the interaction ends, so onDragEnd pairs with the
        // onDragStart above.
        if (viewHolder instanceof ItemDragViewHolder) {
            ((ItemDragViewHolder) viewHolder).onDragEnd();
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is disabled (isItemViewSwipeEnabled), so no swipe ever completes.
        throw new UnsupportedOperationException("swipe is not enabled");
    }
}
