/*
 * Builds a new GradientDrawable on every call; the border variant starts from the filled one and
 * adds a stroke. Note that the two methods take their arguments in different orders.
 */
package util;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;

/**
 * Plain rounded-rectangle drawables for dialog backgrounds and buttons.
 */
public class DrawableUtils {

    private DrawableUtils() {
    }

    /** A filled rounded rectangle; radius in pixels. */
    public static GradientDrawable createRoundRectDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /** A rounded rectangle with a 1 dp border; radius in pixels. */
    public static GradientDrawable createBorderDrawable(int fillColor, int borderColor, float radius) {
        GradientDrawable drawable = createRoundRectDrawable(radius, fillColor);
        // The stroke width is the system display density rounded, and at least 1: density 2.625
        // gives 3 px and 0.75 gives 1. It uses the system's metrics rather than a context's.
        int stroke = Math.max(1, Math.round(Resources.getSystem().getDisplayMetrics().density));
        drawable.setStroke(stroke, borderColor);
        return drawable;
    }
}
