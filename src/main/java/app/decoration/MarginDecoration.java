/*
 * Adds bottom space under every item of the last row of a RecyclerView list or grid, and under
 * nothing else. getItemOffsets finds the item's adapter position and lets isInLastRow decide,
 * through the grid's span groups or by plain position, whether the item shares the row of the last
 * item.
 */
package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Extra space under the last row of a list or grid, so the last items can scroll clear of a
 * floating bar or button that covers the bottom of the screen.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {

    /** Space used by the no-argument form, in dp. */
    private static final float DEFAULT_MARGIN_DP = 64f;

    /**
     * A negative value, set only by the no-argument constructor, means the space is worked out
     * from DEFAULT_MARGIN_DP and the screen density each time an offset is asked for.
     */
    private final int bottomMargin;

    /** Leaves the default space (64 dp) under the last row. */
    public MarginDecoration() {
        this.bottomMargin = -1;
    }

    /** Leaves bottomMargin pixels under the last row. */
    public MarginDecoration(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        // NO_POSITION comes back for a view that is no longer bound to an adapter item, such as
        // one being removed; such views, and an empty adapter, get no offset.
        if (position == RecyclerView.NO_POSITION || itemCount == 0 || !isInLastRow(parent, position, itemCount)) {
            return;
        }
        // Rounds dp to pixels; at density 2.0 this is 64 * 2.0 + 0.5 = 128.5, cast to 128 pixels.
        int margin = bottomMargin >= 0 ? bottomMargin
                : (int) (DEFAULT_MARGIN_DP * view.getResources().getDisplayMetrics().density + 0.5f);
        // Adds to outRect.bottom rather than setting it, so any bottom offset already in outRect
        // is kept.
        outRect.bottom += margin;
    }

    /** True when the item shares the row (span group) of the last item. */
    private boolean isInLastRow(RecyclerView parent, int position, int itemCount) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            int spanCount = grid.getSpanCount();
            // With 3 spans of size 1 and 7 items, the last item (index 6) is in group 2, so
            // positions 6 only; with 9 items, positions 6, 7 and 8 all share group 2 and all get
            // the space.
            return lookup.getSpanGroupIndex(position, spanCount) == lookup.getSpanGroupIndex(itemCount - 1, spanCount);
        }
        // Any other layout manager is treated as a single column, so only the last item is padded.
        return position == itemCount - 1;
    }
}
