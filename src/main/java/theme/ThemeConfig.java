/*
 * Adds access to the navigation bar colour that Theme reads; nothing else differs from Theme.
 */
package theme;

import android.content.Context;

/**
 * A theme as seen by window code: whether it is dark, and the colour of its system bars.
 */
public class ThemeConfig extends Theme {

    public ThemeConfig(Context context, int styleId) {
        super(context, styleId);
    }

    /** Colour the navigation bar takes when a screen gives it back to the theme. */
    public int getColor() {
        // Falls back to the window background when the style sets no navigationBarColor.
        return navigationColor;
    }
}
