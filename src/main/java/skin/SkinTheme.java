/*
 * Exposes the inherited navigationColor and navigationLight fields through getters, so callers
 * read navigation bar styling without touching the fields.
 */
package skin;

import android.content.Context;

import theme.ThemeConfig;

/**
 * Navigation bar side of a theme: its colour and whether it wants dark buttons.
 */
public class SkinTheme extends ThemeConfig {

    public SkinTheme(Context context, int styleId) {
        super(context, styleId);
    }

    public int getNavigationColor() {
        return navigationColor;
    }

    /** True when the navigation bar is light and needs dark buttons. */
    public boolean isNavigationLight() {
        return navigationLight;
    }
}
