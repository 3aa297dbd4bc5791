/*
 * Adds a pull-down-to-refresh gesture and a spinner to a scrolling view placed inside this frame.
 * onInterceptTouchEvent takes the gesture only when refreshing is enabled, no refresh is running
 * and the target view is at its top, and only after the finger moves down past the touch slop.
 * onTouchEvent then moves and fades the spinner with the pull. On a release past the trigger
 * distance it keeps the spinner shown and posts a RefreshEvent through EventDispatcher. The
 * spinner stays until setRefreshing(false) is called, and the many setters are aliases for the
 * target, refreshing and enabled state.
 */
package com.prisario.gallery.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import event.EventDispatcher;
import event.RefreshEvent;

/**
 * Pull-to-refresh frame around a list. Pulling the list down past a threshold while it is at its
 * top shows a spinner and posts a {@link RefreshEvent}, so the pages reload their media; they
 * hide the spinner again with {@link #setRefreshing(boolean)} once loaded. Pulling is off while
 * the page is in select or edit mode.
 */
public class AutoRefreshLayout extends FrameLayout {

    /**
     * May stay null; then the list is never treated as scrolled, so a pull can start at any scroll
     * position.
     */
    private View target;
    private final ProgressBar spinner;
    private final int touchSlop;
    private final int triggerDistance;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public AutoRefreshLayout(Context context) {
        this(context, null);
    }

    public AutoRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        // A 72dp pull triggers a refresh, e.g. 144px at density 2.
        triggerDistance = (int) (72 * density);
        spinner = new ProgressBar(context);
        int size = (int) (36 * density);
        LayoutParams lp = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        lp.topMargin = (int) (8 * density);
        spinner.setVisibility(View.GONE);
        // Hidden until a pull starts or setRefreshing(true) is called.
        addView(spinner, lp);
    }

    /** The scrolling view whose top decides when a pull may start. */
    public void setTargetView(View target) {
        this.target = target;
    }

    /** Same as {@link #setTargetView(View)}. */
    public void setRecyclerView(View target) {
        setTargetView(target);
    }

    /** Same as {@link #setTargetView(View)}. */
    public void setScrollView(View target) {
        setTargetView(target);
    }

    /** Same as {@link #setTargetView(View)}. */
    public void attachScrollView(View target) {
        setTargetView(target);
    }

    /** Same as {@link #setTargetView(View)}. */
    public void bindRecyclerView(View target) {
        setTargetView(target);
    }

    /** Shows or hides the spinner. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        // Hiding also drops the pull offset, so the next pull starts the spinner from its resting
        // place.
        if (!refreshing) {
            spinner.setTranslationY(0);
        }
    }

    /** Same as {@link #setRefreshing(boolean)}. */
    public void setLoading(boolean loading) {
        setRefreshing(loading);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
        if (!enabled) {
            // A pull in progress is dropped, so the rest of the gesture gets the default handling.
            pulling = false;
        }
    }

    public void setRefreshDisabled(boolean disabled) {
        setRefreshEnabled(!disabled);
    }

    /** Pulling is off while items are being selected. */
    public void setSelectMode(boolean selectMode) {
        setRefreshEnabled(!selectMode);
    }

    /** Pulling is off while the page is being edited. */
    public void setEditing(boolean editing) {
        setRefreshEnabled(!editing);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the target can still scroll up the drag belongs to it, so a pull only begins at
        // its top.
        if (!refreshEnabled || refreshing || canTargetScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel beyond the slop counts; upward moves never start a pull.
                if (ev.getY() - downY > touchSlop) {
                    pulling = true;
                }
                break;
            default:
                // Up, cancel and pointer events end any pull detection.
                pulling = false;
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        // Pull distance from the down point, floored at zero when the finger moves back above it.
        float distance = Math.max(0, ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                spinner.setVisibility(View.VISIBLE);
                // The spinner follows at half the pull and stops at half the trigger distance,
                // fading in over the same range; e.g. at density 2 a 72px pull moves it 36px at
                // alpha 0.5.
                spinner.setTranslationY(Math.min(distance, triggerDistance) / 2f);
                spinner.setAlpha(Math.min(1f, distance / triggerDistance));
                break;
            case MotionEvent.ACTION_UP:
                pulling = false;
                spinner.setAlpha(1f);
                // A short pull hides the spinner again; a long one leaves it shown and posts the
                // refresh, and the loaded pages then hide it.
                if (distance >= triggerDistance) {
                    setRefreshing(true);
                    EventDispatcher.getInstance().post(RefreshEvent.create());
                } else {
                    setRefreshing(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled pull never refreshes.
                pulling = false;
                setRefreshing(false);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean canTargetScrollUp() {
        // canScrollVertically(-1) is true while the view has content above what it shows.
        return target != null && target.canScrollVertically(-1);
    }
}
