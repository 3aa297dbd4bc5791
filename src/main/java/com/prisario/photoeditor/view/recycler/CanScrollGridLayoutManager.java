/*
 * A vertical grid layout manager whose scrolling can be turned off at runtime. While it is off,
 * canScrollVertically reports false, so the RecyclerView does not scroll the grid vertically.
 */
package com.prisario.photoeditor.view.recycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A vertical grid whose scrolling can be switched off, for example while an item is being
 * dragged or the grid sits inside another scrolling panel.
 */
public class CanScrollGridLayoutManager extends GridLayoutManager {
    /**
     * Read on every scroll query, so a change takes effect at once.
     */
    private boolean scrollEnabled = true;

    public CanScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
