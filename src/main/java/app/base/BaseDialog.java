/*
 * Base for the app's dialogs, turning a set of overridable hooks into content, cancel behaviour
 * and window layout inside onCreate. Setter overrides recorded before show win over the hooks.
 * show and dismiss keep a BaseActivity's dialog list in step, and show skips an activity that is
 * finishing or destroyed.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.prisario.gallery.base.BaseActivity;

/**
 * Base of the app's own dialogs. The content is built lazily when the dialog is first shown, from
 * {@link #createContentView()} (or its older names {@link #onCreateView()} and
 * {@link #createView()}), so subclass fields set after super(context) are ready. The window look
 * comes from the template methods below. A dialog shown over a {@link BaseActivity} is tracked by
 * it and closed with the activity.
 */
public abstract class BaseDialog extends AppCompatDialog {

    /** The context (usually the activity) the dialog was created with. */
    protected final Context context;
    /** The content view, once created. */
    protected View contentView;
    /**
     * Null until setBackCancelable is called; once set, it replaces isDismissible in onCreate.
     */
    private Boolean backCancelable;
    /**
     * Null until setOutsideCancelable is called; once set, it replaces isCancelOnTouchOutside in
     * onCreate.
     */
    private Boolean outsideCancelable;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and the style both come before super.onCreate and setContentView,
        // because Android rejects window-feature requests once content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        int style = getStyle();
        if (style != 0) {
            // Applied before the window decor is built, so the style's window attributes count.
            getContext().getTheme().applyStyle(style, true);
        }
        super.onCreate(savedInstanceState);
        // The hooks chain createContentView → onCreateView → createView. Overriding any one ends
        // the chain there, and overriding none reaches the exception in createView.
        contentView = createContentView();
        setContentView(contentView);
        boolean back = backCancelable != null ? backCancelable : isDismissible();
        setCancelable(back);
        // Outside-touch cancel also needs back cancel: after setBackCancelable(false), touching
        // outside cannot close the dialog whatever the outside setting says.
        setCanceledOnTouchOutside(back && (outsideCancelable != null ? outsideCancelable : isCancelOnTouchOutside()));
        // Runs after the content is set and the cancel flags are applied.
        setupWindow(getWindow());
    }

    /**
     * Builds the content view; by default {@link #onCreateView()}.
     */
    protected View createContentView() {
        return onCreateView();
    }

    /**
     * Builds the content view; by default {@link #createView()}.
     */
    protected View onCreateView() {
        return createView();
    }

    /**
     * Builds the content view. A subclass overrides this or one of the two methods above.
     */
    protected View createView() {
        // Reached only when no build hook is overridden; the message names the concrete class.
        throw new IllegalStateException(getClass().getName() + " builds no content view");
    }

    /**
     * Theme style applied to the dialog before its window is built; 0 keeps the context's dialog
     * theme.
     */
    protected int getStyle() {
        return 0;
    }

    /**
     * Whether the window background is replaced by {@link #getBackgroundDrawable()}.
     */
    protected boolean useCustomBackground() {
        return true;
    }

    /**
     * Window background; by default {@link #createBackground()}.
     */
    protected Drawable getBackgroundDrawable() {
        return createBackground();
    }

    /**
     * Window background; by default {@link #getBackground()}.
     */
    protected Drawable createBackground() {
        return getBackground();
    }

    /**
     * Window background: a white card with rounded corners.
     */
    protected Drawable getBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // An 8 dp radius, for example 24 px on a density-3 screen.
        drawable.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    /**
     * Whether the window covers the whole screen.
     */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Whether the window fills the screen; by default {@link #isFullScreen()}.
     */
    protected boolean fillsScreen() {
        // isFullWidth defaults to this, and this defaults to isFullScreen, so overriding
        // isFullScreen alone moves all three.
        return isFullScreen();
    }

    /**
     * Whether the window takes the whole screen width.
     */
    protected boolean isFullWidth() {
        return fillsScreen();
    }

    /**
     * A floating dialog neither dims nor blocks the screen behind it.
     */
    protected boolean isFloatingStyle() {
        return false;
    }

    /**
     * Dialogs with text input resize above the soft keyboard and show it at once.
     */
    protected boolean isKeyboardAware() {
        return false;
    }

    /**
     * Whether back closes the dialog.
     */
    protected boolean isDismissible() {
        return true;
    }

    /**
     * Whether a touch outside the window closes the dialog.
     */
    protected boolean isCancelOnTouchOutside() {
        return true;
    }

    /**
     * Whether back closes this dialog, overriding {@link #isDismissible()}.
     */
    public void setBackCancelable(boolean cancelable) {
        backCancelable = cancelable;
        // Applied right away so it also works on a showing dialog; the field keeps it for an
        // onCreate that has not run yet.
        setCancelable(cancelable);
    }

    /**
     * Whether a touch outside closes this dialog, overriding {@link #isCancelOnTouchOutside()}.
     */
    public void setOutsideCancelable(boolean cancelable) {
        outsideCancelable = cancelable;
        // Applied right away, and also kept for onCreate, where it still counts only if back
        // cancel is on.
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    public void show() {
        // Showing over a finishing or destroyed activity is skipped silently and leaves the dialog
        // untracked.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        super.show();
        // Tracked only after super.show succeeds, so a skipped show adds nothing to the list.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).addDialog(this);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (context instanceof BaseActivity) {
            // Posted, because BaseActivity may be walking its dialog list while it closes them.
            BaseActivity activity = (BaseActivity) context;
            // The removal goes through the main looper, so it runs on a later UI-thread pass.
            new Handler(Looper.getMainLooper()).post(() -> activity.removeDialog(this));
        }
    }

    private void setupWindow(Window window) {
        if (window == null) {
            return;
        }
        if (useCustomBackground()) {
            Drawable background = getBackgroundDrawable();
            // A null drawable from the hooks keeps the theme's background.
            if (background != null) {
                window.setBackgroundDrawable(background);
            }
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // There are three layouts: full screen, full width with wrapped height, or a centred card.
        if (fillsScreen()) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (isFullWidth()) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // For example, 85% of the screen width capped at 400 dp: 1080 px at density 3 gives
            // min(918, 1200) = 918 px, and 1600 px at density 1.5 gives min(1360, 600) = 600 px.
            lp.width = Math.min((int) (screenWidth * 0.85f), (int) (400 * density));
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Full width without full screen sits at the bottom like a sheet; full screen and the card
        // are centred.
        lp.gravity = isFullWidth() && !fillsScreen() ? Gravity.BOTTOM : Gravity.CENTER;
        window.setAttributes(lp);
        if (isFloatingStyle()) {
            // A floating dialog drops the dim and lets touches outside reach the window behind.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        if (isKeyboardAware()) {
            // Resize keeps inputs above the keyboard, and the visible state opens the keyboard as
            // the dialog appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
