/*
 * Exposes two inherited theme fields through getters. getNavColor returns the same navigationColor
 * as the inherited getNavigationColor.
 */
package skin;

import android.content.Context;

/**
 * Theme colours used outside the views: image placeholders and selection tints.
 */
public class CustomTheme extends SkinTheme {

    public CustomTheme(Context context, int styleId) {
        super(context, styleId);
    }

    /** Second brand colour, used for selected states. */
    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getNavColor() {
        return navigationColor;
    }
}
