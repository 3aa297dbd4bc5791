/*
 * Configures the dialog window from overridable hooks on every start, and again when the
 * orientation flips. onCreateDialog builds a title-less ComponentDialog whose back press goes to
 * performDismiss. onStart applies the background, flags and LayoutParams through applyWindow, then
 * plays a one-time fade and scale-in on the animation view. onConfigurationChanged compares the
 * new orientation with the landscape field, so onOrientationChanged runs only on a real turn.
 */
package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.ComponentDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment of the library: keeps its activity, sizes and places its window from the
 * template methods (size, gravity, background, full screen) and reports orientation changes.
 * Back presses and outside touches go through {@link #performDismiss()}.
 *
 * @param <T> type of the activity that shows the dialog
 */
public abstract class BaseDialogFragment<T extends BActivity> extends DialogFragment {

    /** The activity this dialog is attached to. */
    protected T activity;
    /** Orientation of the last configuration seen. */
    protected boolean landscape;
    /**
     * Stored here so the value can be set before the dialog exists; onCreateDialog copies it onto
     * the new dialog.
     */
    private boolean canceledOnTouchOutside = true;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because of erasure this cast only checks that the context is a BActivity; a host of
        // another activity type fails here with ClassCastException.
        activity = (T) context;
        // Records the orientation at attach time, so the first configuration change has something
        // to compare with.
        landscape = isLandscape(context.getResources().getConfiguration());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ComponentDialog dialog = new ComponentDialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                // When the dialog is not cancelable, the back press is swallowed, because
                // super.onBackPressed is never called.
                if (isCancelable()) {
                    performDismiss();
                }
            }
        };
        // The title feature must be requested before content is set, and the dialog is still empty
        // here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after super.onStart, so the window is sized and styled again each
        // time the dialog comes back.
        applyWindow();
        View view = getView();
        if (view != null) {
            View animationView = getAnimationView(view);
            // The tag stored under the view's own id marks that the animation has already run, so
            // later starts on the same view don't replay it.
            if (animationView != null && animationView.getTag(animationView.getId()) == null) {
                animationView.setTag(animationView.getId(), Boolean.TRUE);
                animationView.setAlpha(0f);
                animationView.setScaleX(0.9f);
                animationView.setScaleY(0.9f);
                // Fades in from transparent and grows from 90% to full size over 200 ms.
                animationView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200).start();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean newLandscape = isLandscape(newConfig);
        // Other configuration changes, such as a new screen size with the same orientation, do not
        // resize the window.
        if (newLandscape != landscape) {
            landscape = newLandscape;
            onOrientationChanged(newLandscape);
        }
    }

    /**
     * Called when the device turns; the window is sized again for the new configuration.
     */
    protected void onOrientationChanged(boolean landscape) {
        applyWindow();
    }

    /**
     * Closes the dialog; subclasses may first run an exit animation and call super afterwards.
     */
    protected void performDismiss() {
        if (isAdded()) {
            // dismissAllowingStateLoss does not throw after the state has been saved, and the
            // isAdded check skips a dismiss once the fragment is detached.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Whether a touch outside the window closes the dialog.
     */
    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        // Before onCreateDialog there is no dialog yet; the stored flag is applied when the dialog
        // is built.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancel);
        }
    }

    /**
     * Window width in pixels or a LayoutParams constant; by default 85% of the screen width,
     * or the full width when full screen.
     */
    protected int getDialogWidth(Configuration configuration) {
        if (isFullScreen()) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        float density = getResources().getDisplayMetrics().density;
        int screenWidth = (int) (configuration.screenWidthDp * density);
        int maxWidth = (int) (420 * density);
        // A screen 400 dp wide at density 3 gives 1200 pixels; 85% of that is 1020, under the 1260
        // pixel cap, so the width is 1020. On a 600 dp wide screen, 85% is 510 dp, so the 420 dp
        // cap applies.
        return Math.min((int) (screenWidth * 0.85f), maxWidth);
    }

    /**
     * Window height in pixels or a LayoutParams constant.
     */
    protected int getDialogHeight(Configuration configuration) {
        return isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Whether the window covers the whole screen.
     */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Gravity of the window on the screen.
     */
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * A transparent window shows only the content view's own background.
     */
    protected boolean isTransparentBackground() {
        return false;
    }

    /**
     * Background of the window when it is not transparent.
     */
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.WHITE);
    }

    /**
     * The view that plays the opening animation; null for none.
     */
    protected View getAnimationView(View clickView) {
        // By default the whole content view animates; onStart passes the fragment's root view as
        // the argument.
        return clickView;
    }

    /**
     * Last chance to change the window attributes before they are applied.
     */
    protected void setupWindowParams(WindowManager.LayoutParams lp) {
        // Overrides should call super or set width, height and gravity themselves, otherwise the
        // window keeps its previous values.
        Configuration configuration = getResources().getConfiguration();
        lp.width = getDialogWidth(configuration);
        lp.height = getDialogHeight(configuration);
        lp.gravity = getGravity();
    }

    private void applyWindow() {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        // When the background is transparent, getBackgroundDrawable is never called, so overrides
        // of it have no effect.
        window.setBackgroundDrawable(isTransparentBackground() ? new ColorDrawable(Color.TRANSPARENT) : getBackgroundDrawable());
        if (isFullScreen()) {
            // Lets the full-screen window extend past the screen's decor areas. The flag is only
            // ever added, so it stays set if isFullScreen later returns false.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        setupWindowParams(lp);
        // The attributes are read, changed and written back; the changes take effect only through
        // setAttributes.
        window.setAttributes(lp);
    }

    private static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
