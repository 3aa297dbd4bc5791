/*
 * Sets each cell's offsets from its span index and span size in a GridLayoutManager, so the gaps
 * between columns are equal and the columns keep the same width. Other layout managers get only
 * bottom spacing, and rows spanning the full width get no offsets at all.
 */
package com.prisario.gallery.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid. Full-span rows (section headers) get no side spacing.
 * The vertical spacing defaults to the horizontal one.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;

    public GridSpacingItemDecoration(int spacing) {
        this(spacing, spacing);
    }

    public GridSpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            // Views without an adapter position keep whatever offsets they were given.
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (!(lm instanceof GridLayoutManager)) {
            outRect.set(0, 0, 0, verticalSpacing);
            return;
        }
        GridLayoutManager grid = (GridLayoutManager) lm;
        int spanCount = grid.getSpanCount();
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanSize = lp.getSpanSize();
        if (spanSize >= spanCount) {
            // Full-width rows get neither side nor bottom spacing.
            return;
        }
        int column = lp.getSpanIndex();
        // Each cell gives up the same total width, so the columns stay equally wide.
        outRect.left = column * horizontalSpacing / spanCount;
        outRect.right = horizontalSpacing - (column + spanSize) * horizontalSpacing / spanCount;
        outRect.bottom = verticalSpacing;
    }
}
