/*
 * Adds scroll positioning and a two-step "scroll hint" to a horizontal scroll view using two
 * posted runnables. Jumps and the hint cancel pending runnables first, so only the latest request
 * runs, and detaching removes them. Positions come from the laid-out widths of the first child and
 * the view, so calls made before layout see nothing to scroll.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal tool strip that can show the user it scrolls: the "scroll hint" puts the strip at
 * its end and glides back to the start, so the tools past the edge are seen once.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    /** Pause between the two halves of an animated hint. */
    private static final long HINT_PAUSE = 300L;

    /**
     * Second half of a hint, posted with a delay and removed again by cancelHint.
     */
    private final Runnable scrollBack = new Runnable() {
        @Override
        public void run() {
            smoothScrollTo(0, 0);
        }
    };

    /**
     * Lets playScrollAnimationDelayed run the whole hint later through one removable callback.
     */
    private final Runnable playHint = new Runnable() {
        @Override
        public void run() {
            playScrollAnimation();
        }
    };

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** How far the strip can scroll; 0 when its content fits. */
    private int maxScroll() {
        if (getChildCount() == 0) {
            return 0;
        }
        // Child width minus the view's inner width; a 900 px child in a 400 px view with no
        // padding gives 500, and a child that fits gives 0.
        return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void cancelHint() {
        // Both pending callbacks are dropped, so no earlier hint moves the strip after a jump.
        removeCallbacks(scrollBack);
        removeCallbacks(playHint);
    }

    /** Stops any hint and shows the start of the strip. */
    public void resetScroll() {
        cancelHint();
        // An immediate jump, not a glide.
        scrollTo(0, 0);
    }

    /** Same as {@link #resetScroll()}. */
    public void scrollToStart() {
        resetScroll();
    }

    /** Jumps to the end of the strip, the first half of the hint. */
    public void scrollToEnd() {
        cancelHint();
        // Before layout maxScroll is 0, so this leaves the strip at the start.
        scrollTo(maxScroll(), 0);
    }

    /** Same as {@link #scrollToEnd()}. */
    public void prepareScrollHint() {
        scrollToEnd();
    }

    /** Glides back to the start after delay milliseconds, the second half of the hint. */
    public void scrollToStartDelayed(long delay) {
        // Only the newest delay counts, because an earlier scrollBack still waiting is removed
        // first; a pending playHint is left alone.
        removeCallbacks(scrollBack);
        postDelayed(scrollBack, delay);
    }

    /** Same as {@link #scrollToStartDelayed(long)}. */
    public void scrollBackDelayed(int delay) {
        scrollToStartDelayed(delay);
    }

    /** Same as {@link #scrollToStartDelayed(long)}. */
    public void startScrollHint(int delay) {
        scrollToStartDelayed(delay);
    }

    /** Plays the whole hint now: a glide to the end, then back to the start. */
    public void playScrollAnimation() {
        cancelHint();
        int end = maxScroll();
        // Content that fits, or has no width yet, shows no hint.
        if (end == 0) {
            return;
        }
        smoothScrollTo(end, 0);
        // The glide back is posted 300 ms after the glide out starts.
        postDelayed(scrollBack, HINT_PAUSE);
    }

    /** Plays the whole hint after delay milliseconds. */
    public void playScrollAnimationDelayed(long delay) {
        cancelHint();
        // A hint already scheduled is replaced, so only the last delay counts.
        postDelayed(playHint, delay);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending hint callbacks are removed so they do not scroll a detached view.
        cancelHint();
        super.onDetachedFromWindow();
    }
}
