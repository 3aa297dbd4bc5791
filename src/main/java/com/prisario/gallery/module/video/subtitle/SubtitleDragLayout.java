/*
 * Positions the first child at the bottom centre with a margin and moves it up or down by a
 * translation that follows a drag started on that child. setEntity and setBottomMargin both
 * reapply the layout params and the translation right away, so a new margin or a reset offset
 * shows at once. onInterceptTouchEvent decides on ACTION_DOWN whether to capture the gesture, and
 * onTouchEvent then updates dragOffset until the finger lifts.
 */
package com.prisario.gallery.module.video.subtitle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Holds the subtitle at a margin above the bottom of the video and lets the user drag it up or
 * down while enabled. The dragged offset is kept for the video it was made on and dropped when
 * another video is set.
 */
public class SubtitleDragLayout extends FrameLayout {
    private ImageEntity entity;
    private int bottomMargin;
    private float dragOffset;
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SubtitleDragLayout(Context context) {
        this(context, null);
    }

    public SubtitleDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The video the subtitle belongs to; another video resets the dragged position. */
    public void setEntity(ImageEntity entity) {
        // A null or different entity zeroes the offset, while the same entity (by equals) keeps
        // it, so rebinding the current video leaves the subtitle where the user put it.
        if (this.entity == null || !this.entity.equals(entity)) {
            dragOffset = 0;
        }
        this.entity = entity;
        applyPosition();
    }

    public void setBottomMargin(int margin) {
        this.bottomMargin = margin;
        applyPosition();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || getChildCount() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View child = getChildAt(0);
            float y = event.getY();
            // Only a touch on the subtitle itself starts a drag.
            dragging = child.getVisibility() == VISIBLE && y >= child.getTop() + child.getTranslationY()
                    && y <= child.getBottom() + child.getTranslationY();
            // The down position and the offset at that moment are the base for every later move,
            // so the drag is relative and the subtitle does not jump to the finger.
            downY = y;
            downOffset = dragOffset;
        }
        // Once dragging is true, the rest of the gesture is intercepted and goes to onTouchEvent;
        // otherwise events reach the child as usual.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // limit is how far above its resting place the child may go before its top leaves
                // the layout. E.g. height 1000, margin 50 and child 100 give 850, so the offset is
                // clamped to -850..50, and +50 puts the child's bottom on the layout's bottom
                // edge.
                float limit = Math.max(0, getHeight() - bottomMargin - getChildAt(0).getHeight());
                dragOffset = Math.max(-limit, Math.min(bottomMargin, downOffset + event.getY() - downY));
                applyPosition();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                // Other actions, such as a second pointer, are consumed without moving the
                // subtitle.
                return true;
        }
    }

    private void applyPosition() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // setLayoutParams requests a new layout, so it is only called when the margin really
            // changed; the translation alone needs no layout pass.
            if (params.bottomMargin != bottomMargin) {
                params.bottomMargin = bottomMargin;
                child.setLayoutParams(params);
            }
            child.setTranslationY(dragOffset);
        }
    }
}
