/*
 * Paints its background with the accent colour from the theme at construction, after first keeping
 * whatever background the layout attributes gave it. Turning the theme colour off puts that kept
 * background back. Turning it on again re-reads the accent from the theme.
 */
package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * LinearLayout that takes the theme's accent colour as its background, unless that is turned
 * off with {@link #setThemeColorEnabled(boolean)}; then it keeps the background it was given.
 */
public class ColorLinearLayout extends LinearLayout {

    private boolean themeColorEnabled = true;
    private final android.graphics.drawable.Drawable ownBackground;

    public ColorLinearLayout(Context context) {
        this(context, null);
    }

    public ColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taken before applyThemeColor replaces it; this is the only copy of the original
        // background.
        ownBackground = getBackground();
        applyThemeColor();
    }

    public void setThemeColorEnabled(boolean enabled) {
        // Repeating the current setting does nothing, so the kept background is not reapplied over
        // later changes.
        if (themeColorEnabled == enabled) {
            return;
        }
        themeColorEnabled = enabled;
        if (enabled) {
            applyThemeColor();
        } else {
            setBackground(ownBackground);
        }
    }

    private void applyThemeColor() {
        TypedValue value = new TypedValue();
        // Only a plain colour value is applied. If the attribute is missing or resolves to a
        // non-colour type, the background is left unchanged.
        if (getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            setBackgroundColor(value.data);
        }
    }
}
