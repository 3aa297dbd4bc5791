/*
 * Cross-slides two views: the visible one moves out sideways while fading, and the other moves in
 * from the opposite side, both over 200 ms.
 */
package app.file;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Swaps two views that share a place, such as a filter list and the list of one filter's
 * variants: the shown one slides out and the hidden one slides in.
 */
public abstract class ViewAnimator2 {
    private static final long DURATION = 200;

    /** Shows whichever of the two is hidden and hides the other. */
    public static void toggle(View first, View second) {
        // If first is showing, it leaves to the left and second enters from the right; otherwise
        // second leaves to the right and first enters from the left.
        if (first.getVisibility() == View.VISIBLE) {
            swap(first, second, true);
        } else {
            swap(second, first, false);
        }
    }

    private static void swap(View out, View in, boolean forward) {
        out.startAnimation(slide(0f, forward ? -1f : 1f, 1f, 0f));
        out.setVisibility(View.GONE);
        in.setVisibility(View.VISIBLE);
        in.startAnimation(slide(forward ? 1f : -1f, 0f, 0f, 1f));
    }

    private static Animation slide(float fromX, float toX, float fromAlpha, float toAlpha) {
        // true shares one interpolator between the slide and the fade.
        AnimationSet set = new AnimationSet(true);
        // RELATIVE_TO_SELF 1f is one full view width; the vertical position never changes.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.setDuration(DURATION);
        return set;
    }
}
