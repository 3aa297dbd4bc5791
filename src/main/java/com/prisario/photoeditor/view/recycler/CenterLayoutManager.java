/*
 * Makes smooth scrolling of a linear list stop with the target item centred, instead of just
 * bringing it into view. smoothScrollToPosition swaps in a scroller whose distance aims the item's
 * centre at the list's centre and which moves more slowly per pixel.
 */
package com.prisario.photoeditor.view.recycler;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scroll brings the target item to the middle of the list,
 * so the selected filter or tool stays centred with its neighbours visible on both sides.
 */
public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Centre of the list minus centre of the item; snapPreference is ignored. Example: a
            // list spanning 0 to 1000 and an item at 100 to 200 give 500 - 150 = 350.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        /**
         * Returns milliseconds per pixel, which is 100 ms per inch; at 480 dpi that is about 0.21
         * ms per pixel.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Slower than the default 25 ms per inch, so the move to the centre can be followed.
            return 100f / displayMetrics.densityDpi;
        }
    }
}
