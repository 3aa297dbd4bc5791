/*
 * Extends the list with an empty view, a switch for item animations and a switch that keeps
 * touches away from the items. An adapter observer keeps the list and the empty view in opposite
 * visibility as items come and go. Turning selection off makes the list intercept every touch, so
 * it still scrolls but its items see no clicks.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The gallery's grid list. Shows an empty view while the adapter holds no items, can turn the
 * item animator off, and can block touch selection (taps, long presses) while keeping scrolling.
 */
public class GalleryRecyclerView extends RecyclerView {

    private View emptyView;
    private boolean selectable = true;
    private boolean fastScrollEnabled = true;
    /**
     * Captured in the constructor so setAnimationEnabled(true) can restore it after it was set to
     * null.
     */
    private final ItemAnimator defaultAnimator;

    /**
     * Only callbacks that can change the item count are overridden; range changes and moves leave
     * the count as it was.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultAnimator = getItemAnimator();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // Unregistering first stops a replaced adapter from toggling visibility later.
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Registering does not fire a callback, so the current state is applied at once.
        updateEmptyView();
    }

    /** The view shown instead of the list while the adapter is empty. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /** Turns the default item change animations on or off. */
    public void setAnimationEnabled(boolean enabled) {
        setItemAnimator(enabled ? defaultAnimator : null);
    }

    /** When false, touches on items are not delivered to them; the list still scrolls. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /** Fast scrolling through section decorations (see {@link SectionHeaderDecoration}). */
    public void setFastScrollEnabled(boolean enabled) {
        // Only stored here and read back through isFastScrollEnabled.
        this.fastScrollEnabled = enabled;
    }

    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    /**
     * While selectable, RecyclerView's own intercept decision applies unchanged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Intercepting everything keeps children from seeing clicks; the list itself scrolls.
        return !selectable || super.onInterceptTouchEvent(e);
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        // A missing adapter counts as empty.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // Exactly one of the list and the empty view is visible; without an empty view the method
        // returns early and leaves the list visibility alone.
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
