/*
 * Drives long-press reordering for a RecyclerView through ItemTouchHelper. getMovementFlags
 * decides, per item and per layout, which directions an item may move. onMove has the DragListener
 * move the data before the adapter is notified. onSelectedChanged and clearView bracket each drag
 * with the highlight calls on holders that are HighlightTargets.
 */
package drag;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag reordering for a list: the listener moves the data, the adapter is told of the
 * move, and items that are {@link HighlightTarget}s are marked while they are held. Swiping is
 * off.
 */
public class DragCallback extends ItemTouchHelper.Callback {
    private final DragListener listener;

    public DragCallback(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // No flags means the item cannot be picked up at all; the check uses the holder's adapter
        // position at the moment of the touch.
        if (!listener.canMoveItem(viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int dragFlags;
        // GridLayoutManager is tested first because it extends LinearLayoutManager and would
        // otherwise match the vertical-or-horizontal branch.
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            // Vertical linear lists, and any other or missing layout manager, allow only up and
            // down.
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // When the listener refuses, the adapter is not notified, so the shown order stays in step
        // with the unchanged data.
        if (!listener.onItemMove(from, to)) {
            return false;
        }
        // The listener has already moved the data, so the adapter is notified only after that and
        // gets the same from and to.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemMoved(from, to);
        }
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        throw new IllegalStateException("Swiping is not enabled");
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Highlighting starts only for the drag state; idle and swipe states do nothing here.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof HighlightTarget) {
            ((HighlightTarget) viewHolder).startHighlight();
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // ItemTouchHelper calls clearView when the interaction ends, so stopHighlight pairs with
        // the startHighlight above.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof HighlightTarget) {
            ((HighlightTarget) viewHolder).stopHighlight();
        }
    }
}
