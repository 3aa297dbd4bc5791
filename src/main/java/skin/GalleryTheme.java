/*
 * Maps the toolbar colour to the theme's primaryColor and the tab text colour to
 * secondaryTextColor, both inherited fields.
 */
package skin;

import android.content.Context;

/**
 * Gallery screen colours: toolbar and tab strip.
 */
public class GalleryTheme extends CustomTheme {

    public GalleryTheme(Context context, int styleId) {
        super(context, styleId);
    }

    public int getToolbarColor() {
        return primaryColor;
    }

    /** Text colour of unselected tabs; the selected tab takes the accent colour. */
    public int getTabTextColor() {
        return secondaryTextColor;
    }
}
