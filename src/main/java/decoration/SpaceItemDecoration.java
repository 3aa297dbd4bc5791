/*
 * Computes per-item insets for a single-row or single-column RecyclerView. Every item gets a
 * trailing gap of space, except the last, which gets lastOffset instead. The first item also gets
 * firstOffset before it, and crossEdges adds space on both sides across the list. The horizontal
 * flag only decides which Rect sides receive the along-list values and which receive the
 * across-list values.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a one-line list: space between neighbouring items along the list, an extra offset
 * before the first item and after the last, and optionally the same space on both sides across
 * the list.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean horizontal;
    private final boolean crossEdges;
    private final int firstOffset;
    private final int lastOffset;

    public SpaceItemDecoration(int space, boolean horizontal, boolean crossEdges) {
        // Without end offsets, the first item gets no leading gap and the last gets no trailing
        // gap.
        this(space, horizontal, crossEdges, 0, 0);
    }

    /**
     * @param space       gap between neighbouring items
     * @param horizontal  true for a horizontal list
     * @param crossEdges  also put space on both sides across the list
     * @param firstOffset gap before the first item
     * @param lastOffset  gap after the last item
     */
    public SpaceItemDecoration(int space, boolean horizontal, boolean crossEdges, int firstOffset, int lastOffset) {
        this.space = space;
        this.horizontal = horizontal;
        this.crossEdges = crossEdges;
        this.firstOffset = firstOffset;
        this.lastOffset = lastOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position leaves outRect as it was passed in.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        int before = position == 0 ? firstOffset : 0;
        // Example with space 8, lastOffset 16 and 3 items: positions 0 and 1 get 8 after them and
        // position 2 gets 16. A single item is both first and last, so it gets firstOffset before
        // it and lastOffset after it.
        int after = position == count - 1 ? lastOffset : space;
        int cross = crossEdges ? space : 0;
        if (horizontal) {
            outRect.set(before, cross, after, cross);
        } else {
            outRect.set(cross, before, cross, after);
        }
    }
}
