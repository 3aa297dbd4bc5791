/*
 * Image view with a two-step scale animation on the view's property animator. It shrinks to
 * PRESSED_SCALE, and then an end action grows it back to 1, with each half taking HALF_DURATION
 * ms.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Thumbnail image that gives a short "pressed" pulse (shrink and spring back) when its item is
 * tapped.
 */
public class ClickAnimImageView extends AppCompatImageView {

    private static final float PRESSED_SCALE = 0.9f;
    private static final long HALF_DURATION = 90;

    public ClickAnimImageView(Context context) {
        super(context);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Plays the pulse; a pulse already running restarts from the current size.
     */
    public void startClickAnim() {
        // Cancelling first drops the pending end action of an earlier pulse, so quick repeated
        // taps do not queue several spring-backs.
        animate().cancel();
        animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(HALF_DURATION)
                .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(HALF_DURATION).start())
                .start();
    }

    /** Same as {@link #startClickAnim()}. */
    public void playClickAnim() {
        startClickAnim();
    }

    /** Same as {@link #startClickAnim()}. */
    public void playClickAnimation() {
        startClickAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A cancelled end action never runs, so a view detached mid-pulse would stay shrunk; the
        // scale is reset to 1 by hand.
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        super.onDetachedFromWindow();
    }
}
