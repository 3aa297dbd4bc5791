/*
 * Base of the player's overlays. A subclass supplies its view and its size and focus choices, and
 * the base class builds the container lazily. The container is attached to the activity's content
 * view on show and removed on hide. Visibility is read from whether the container has a parent, so
 * repeated show or hide calls do nothing, and rotation only lays out a visible overlay again.
 */
package app.video.overlay;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.gallery.activity.VideoPlayActivity;

/**
 * A panel laid over the player screen (seek feedback, speed controls, hints). Its view is built
 * once by createView and put in a container over the activity's content while shown; full-screen
 * overlays cover the whole screen, the others sit in its centre.
 */
public abstract class BaseOverlay {
    protected final VideoPlayActivity activity;
    /** The container of the overlay's view; attached to the screen only while shown. */
    protected FrameLayout rootView;
    /**
     * Null until the first onShow, and applyLayout relies on it being set.
     */
    private View contentView;

    public BaseOverlay(VideoPlayActivity activity) {
        this.activity = activity;
    }

    /** Builds the overlay's own view. */
    protected abstract View createView();

    /** Background of the container; by default createBackground(). */
    protected Drawable getBackgroundDrawable() {
        // Called on every show, so an override can pick a new background each time.
        return createBackground();
    }

    /** Background of the container: a dark veil. */
    protected Drawable createBackground() {
        return new ColorDrawable(0x66000000);
    }

    /** Whether the overlay covers the whole screen. */
    protected boolean isFullScreen() {
        return false;
    }

    /** Whether the overlay takes the touches on it; a tap outside its view then hides it. */
    protected boolean isFocusable() {
        return true;
    }

    protected int getLayoutWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getLayoutHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Puts the overlay on screen, building its view on first use. */
    public void onShow() {
        if (rootView == null) {
            rootView = new FrameLayout(activity);
            contentView = createView();
            rootView.addView(contentView);
            if (isFocusable()) {
                rootView.setClickable(true);
                // Taps on the container outside the content view call hide(). The content view is
                // made clickable so taps on it stop there and do not hide the overlay.
                rootView.setOnClickListener(v -> hide());
                contentView.setClickable(true);
            }
        }
        rootView.setBackground(getBackgroundDrawable());
        applyLayout();
        // The container is removed on hide, so fresh layout params are built on each show, and a
        // changed isFullScreen or size takes effect then.
        if (rootView.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(rootView, new FrameLayout.LayoutParams(
                    isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : getLayoutWidth(),
                    isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : getLayoutHeight(),
                    Gravity.CENTER));
        }
    }

    /** Takes the overlay off screen. */
    public void onHide() {
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public void show() {
        if (!isVisible()) {
            onShow();
        }
    }

    public void hide() {
        if (isVisible()) {
            onHide();
        }
    }

    public boolean isVisible() {
        return rootView != null && rootView.getParent() != null;
    }

    /** Lays the overlay out again after a rotation. */
    public void onConfigurationChanged(Configuration configuration) {
        // The guard also keeps applyLayout from running before createView has set contentView.
        if (isVisible()) {
            applyLayout();
        }
    }

    private void applyLayout() {
        // Full-screen overlays stretch their content across the full width at the bottom; the
        // others wrap it and centre it in the container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                isFullScreen() ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        if (isFullScreen()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        contentView.setLayoutParams(params);
    }
}
