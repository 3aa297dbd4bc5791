/*
 * Builds or looks up drawables for dialogs and icons.
 */
package app.file;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

/**
 * Small drawable builders for dialog backgrounds and icons.
 */
public final class DrawableHelper {

    private DrawableHelper() {
    }

    /**
     * A filled rectangle with rounded corners, e.g. a dialog card.
     */
    public static Drawable roundRect(int color, float radius) {
        // Creates a new drawable on each call, so a caller can change it without affecting others.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * The drawable of resId, themed for context; null when the id is 0 or unknown.
     */
    public static Drawable getDrawable(Context context, int resId) {
        // 0 is never a valid resource id, so it is answered without a lookup.
        if (resId == 0) {
            return null;
        }
        try {
            return ContextCompat.getDrawable(context, resId);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
