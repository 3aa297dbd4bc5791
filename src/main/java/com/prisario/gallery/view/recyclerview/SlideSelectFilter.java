/*
 * Filter-only ItemDragCallback that makes setAutoScroll public, so a caller can stop edge
 * scrolling during a drag; moves reach the adapter only when it implements ItemDragListener.
 */
package com.prisario.gallery.view.recyclerview;

/**
 * Drag callback for grids that also slide-select: only positions the filter accepts may be
 * dragged, and the list's edge scrolling can be turned off so it doesn't fight the slide.
 */
public class SlideSelectFilter extends ItemDragCallback {

    public SlideSelectFilter(DragFilter filter) {
        super(filter);
    }

    /** Whether the list scrolls while an item is dragged past its edge. */
    public void setAutoScroll(boolean autoScroll) {
        setAutoScrollEnabled(autoScroll);
    }
}
