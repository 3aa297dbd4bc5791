/*
 * Maps the colour fields inherited from GalleryTheme onto the skin and tint interfaces. The text
 * colour tints toolbar icons, the icon colour is the normal state, and the accent colour serves
 * both selection and the indicator.
 */
package apptheme;

import android.content.Context;

import skin.GalleryTheme;
import theme.AppSkin;
import theme.ThemeTintInfo;

/**
 * A complete app theme, as the theme factory builds it. Besides the theme colours it serves as
 * the app's skin (selection and tab colours) and as the tint of themed icons.
 */
public class AppTheme extends GalleryTheme implements AppSkin, ThemeTintInfo {

    public AppTheme(Context context, int styleId) {
        super(context, styleId);
    }

    @Override
    public boolean isLightTheme() {
        // Lightness is derived only as the inverse of isDark, so the two answers can never
        // disagree.
        return !isDark();
    }

    /** Toolbar action icons are drawn in the text colour. */
    @Override
    public int getIconColor() {
        return textColor;
    }

    @Override
    public int getNormalColor() {
        return iconColor;
    }

    @Override
    public int getSelectedColor() {
        return accentColor;
    }

    @Override
    public int getIndicatorColor() {
        return accentColor;
    }
}
