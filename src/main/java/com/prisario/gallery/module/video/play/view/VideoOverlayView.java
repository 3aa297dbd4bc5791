/*
 * Builds its four child views in code, with semi-transparent black backgrounds and 8 dp padding,
 * and exposes them so callers fill the bars with their own controls. Three things decide what a
 * tap, a mode change or attaching to a window does: overlayShowing, the overlay mode and one
 * posted autoHide runnable. Every path that schedules autoHide first removes the pending one, so
 * at most one hide is queued. OverlayAnimator runs the show and hide animations on this view.
 */
package com.prisario.gallery.module.video.play.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.overlay.OverlayAnimator;
import app.resources.R;

/**
 * The video player's control overlay: a top bar, a bottom bar, a centre view and a hint, shown
 * and hidden together through {@link OverlayAnimator}. The overlay mode decides when the
 * controls go away: 0 hides them a few seconds after they were shown, 1 keeps them on screen,
 * 2 starts hidden and shows them only on a tap (then hides them again after the delay).
 */
public class VideoOverlayView extends FrameLayout {

    public static final int MODE_AUTO_HIDE = 0;
    public static final int MODE_ALWAYS_SHOW = 1;
    public static final int MODE_TAP_TO_SHOW = 2;

    /** Names of the overlay modes, indexed by mode. */
    public static final int[] MODE_NAMES = {
            R.string.overlay_mode_auto_hide, R.string.overlay_mode_always_show, R.string.overlay_mode_tap_to_show};
    /** The names the overlay choice dialog reports, indexed by the chosen mode. */
    public static final int[] OVERLAY_NAME_IDS = MODE_NAMES;

    /**
     * The wait in milliseconds between a show and the automatic hide, in auto-hide and tap-to-show
     * modes.
     */
    private static final long AUTO_HIDE_DELAY = 3000L;

    private final LinearLayout topBar;
    private final LinearLayout bottomBar;
    private final FrameLayout centerView;
    private final TextView hintView;
    private final OverlayAnimator animator;
    /**
     * Starts true, so the parts are on screen at first, unless the mode is tap-to-show when the
     * view is attached.
     */
    private boolean overlayShowing = true;
    private int overlayMode = MODE_AUTO_HIDE;

    private final Runnable autoHide = this::hideOverlay;

    public VideoOverlayView(Context context) {
        this(context, null);
    }

    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels, rounded. At density 2.0 this is 16 px, which gives the hint a top margin
        // of 128 px.
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);

        topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(padding, padding, padding, padding);
        topBar.setBackgroundColor(0x80000000);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the bars span the full width and are
        // pinned to the top and bottom.
        addView(topBar, new LayoutParams(-1, -2, Gravity.TOP));

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        bottomBar.setPadding(padding, padding, padding, padding);
        bottomBar.setBackgroundColor(0x80000000);
        addView(bottomBar, new LayoutParams(-1, -2, Gravity.BOTTOM));

        centerView = new FrameLayout(context);
        addView(centerView, new LayoutParams(-2, -2, Gravity.CENTER));

        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setPadding(padding, padding / 2, padding, padding / 2);
        hintView.setBackgroundColor(0x80000000);
        hintView.setVisibility(View.GONE);
        LayoutParams hintParams = new LayoutParams(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        hintParams.topMargin = padding * 8;
        addView(hintView, hintParams);

        animator = new OverlayAnimator(this);
    }

    public ViewGroup getTopBar() {
        return topBar;
    }

    public ViewGroup getBottomBar() {
        return bottomBar;
    }

    public ViewGroup getCenterView() {
        return centerView;
    }

    public TextView getHintView() {
        return hintView;
    }

    /**
     * Animations are skipped while the overlay is not on screen (nothing would be seen) and when
     * the system has animations switched off.
     */
    public boolean skipAnimation() {
        // A width of 0 means the view has not been laid out yet, so there is nothing to animate.
        return !isShown() || getWidth() == 0 || !ValueAnimator.areAnimatorsEnabled();
    }

    /** Sets the parts visible or hidden at once, without animation. */
    public void setOverlayShowing(boolean showing) {
        overlayShowing = showing;
        int visibility = showing ? View.VISIBLE : View.INVISIBLE;
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
        centerView.setVisibility(visibility);
        // The hint only shows while it has text.
        hintView.setVisibility(showing && hintView.length() > 0 ? View.VISIBLE : View.GONE);
        if (!showing) {
            // Hiding without animation also clears the animator and drops the pending auto hide,
            // so no later hide fires on parts that are already hidden.
            animator.clearAll();
            removeCallbacks(autoHide);
        }
    }

    public boolean isOverlayShowing() {
        return overlayShowing;
    }

    /** One of MODE_AUTO_HIDE, MODE_ALWAYS_SHOW, MODE_TAP_TO_SHOW; other values mean auto hide. */
    public void setOverlayMode(int mode) {
        // Out-of-range values fall back to auto hide: a mode of 7 or -1 becomes 0.
        overlayMode = mode >= 0 && mode < MODE_NAMES.length ? mode : MODE_AUTO_HIDE;
        removeCallbacks(autoHide);
        // Always-show brings the controls back at once. The other modes only restart the hide
        // timer, and only while the parts are visible.
        if (overlayMode == MODE_ALWAYS_SHOW) {
            showOverlay();
        } else if (overlayShowing) {
            postDelayed(autoHide, AUTO_HIDE_DELAY);
        }
    }

    public int getOverlayMode() {
        return overlayMode;
    }

    /** Shows the controls with their animation; outside always-show mode they hide after a delay. */
    public void showOverlay() {
        removeCallbacks(autoHide);
        // Pending animations are cancelled, and the parts made visible, before the show animation
        // starts.
        animator.cancelAll();
        setOverlayShowing(true);
        animator.showAll();
        if (overlayMode != MODE_ALWAYS_SHOW) {
            postDelayed(autoHide, AUTO_HIDE_DELAY);
        }
    }

    /** Hides the controls with their animation; ignored in always-show mode. */
    public void hideOverlay() {
        removeCallbacks(autoHide);
        // Nothing happens when the parts are already hidden. In always-show mode, hide requests
        // are ignored, including an autoHide that was already running.
        if (!overlayShowing || overlayMode == MODE_ALWAYS_SHOW) {
            return;
        }
        animator.hideAll();
    }

    public void toggleOverlay() {
        if (overlayShowing) {
            hideOverlay();
        } else {
            showOverlay();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming ACTION_DOWN is what lets this view receive the ACTION_UP of the same gesture;
        // without it, no tap would toggle the overlay.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // performClick runs any click listener and the accessibility click event, keeping them
            // in step with the toggle.
            performClick();
            toggleOverlay();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Kept as an override so the click raised in onTouchEvent has a matching performClick, as
        // Android's lint checks for views that handle touch.
        return super.performClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tap-to-show hides the parts as soon as the view is attached. Auto-hide schedules its
        // first hide if the parts are still visible. Always-show leaves them as they are.
        if (overlayMode == MODE_TAP_TO_SHOW) {
            setOverlayShowing(false);
        } else if (overlayMode == MODE_AUTO_HIDE && overlayShowing) {
            postDelayed(autoHide, AUTO_HIDE_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending hide and any animations are stopped so that nothing runs on the detached
        // view.
        removeCallbacks(autoHide);
        animator.cancelAll();
        super.onDetachedFromWindow();
    }
}
