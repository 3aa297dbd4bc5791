/*
 * Wraps ContextCompat.getDrawable so that a null context, resource id 0 or a failing lookup
 * returns null.
 */
package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Loads drawables by resource id in a way that works on every API level. A missing resource
 * yields null instead of an exception.
 */
public final class DrawableLoader {

    private DrawableLoader() {
    }

    /**
     * Returns a new drawable for resId, themed by context, or null when resId is 0 or unknown.
     */
    public static Drawable getDrawable(Context context, int resId) {
        if (context == null || resId == 0) {
            return null;
        }
        try {
            return ContextCompat.getDrawable(context, resId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
