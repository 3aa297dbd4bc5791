/*
 * Holds only static helpers; the private constructor blocks instances. Callers take the background
 * drawable and the style id to dress their own dialog windows.
 */
package app.dialogs;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import common.AppContext;

import app.resources.DimenRes;
import app.resources.R;

/**
 * Look of the option panels (sort, view style, columns): rows of text options shown as a dialog
 * that slides in from the bottom on a rounded card.
 */
public final class TextTabPanel {

    private TextTabPanel() {
    }

    /**
     * The panel's window background: a card of color whose corners use the dialog radius.
     */
    public static Drawable createDialogBackground(int color) {
        // Each call returns a new drawable, so a caller may change it without affecting other
        // panels.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is read from the application's resources through AppContext, so no activity
        // context is needed.
        drawable.setCornerRadius(AppContext.getInstance().getApplication().getResources().getDimension(DimenRes.dialog_corner_radius));
        return drawable;
    }

    /**
     * Theme style of the panel's window: slides in from the bottom.
     */
    public static int getDialogStyle() {
        return R.style.DialogsSlideUp;
    }
}
