package app.file;

import android.view.View;

/**
 * Swaps two views that share one place in a panel, such as a group list and the list of the
 * chosen group: the shown one slides out and fades while the hidden one slides in. Calling it
 * again swaps them back.
 */
public final class ViewAnimator2 {
    private static final long DURATION = 200;

    private ViewAnimator2() {
    }

    /** Hides whichever of the two views is visible and shows the other. */
    public static void toggle(View first, View second) {
        if (first.getVisibility() == View.VISIBLE) {
            swap(first, second, 1);
        } else {
            swap(second, first, -1);
        }
    }

    /** Same swap as {@link #toggle(View, View)}; some panels name it this way. */
    public static void switchViews(View first, View second) {
        toggle(first, second);
    }

    /**
     * @param direction 1 slides the views to the left, -1 to the right
     */
    private static void swap(final View out, final View in, int direction) {
        float distance = Math.max(out.getWidth(), in.getWidth()) * 0.3f * direction;
        out.animate().cancel();
        in.animate().cancel();
        out.setVisibility(View.GONE);
        out.setTranslationX(0f);
        out.setAlpha(1f);
        in.setVisibility(View.VISIBLE);
        in.setTranslationX(distance);
        in.setAlpha(0f);
        in.animate().translationX(0f).alpha(1f).setDuration(DURATION).start();
    }
}
