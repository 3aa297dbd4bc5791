/*
 * Reads a style's palette attributes once into final fields and fills each missing attribute from
 * a related colour, so the getters later only read fields and never touch resources. The
 * ThemeColors methods map onto those fields: title and text share one colour, content uses the
 * secondary text colour, and dialogs use the surface colour. The screen density is kept so popup
 * backgrounds can be sized in pixels later. Subclasses read the protected fields directly.
 */
package theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.resources.R;

/**
 * A theme of the app: a style resource and the palette read from it once. The palette attributes
 * are those of the ThemePalette styleable; the screens and dialogs take their colours from here.
 */
public class Theme implements ThemeColors {

    /** Corner radius of popup backgrounds, in dp. */
    private static final float POPUP_CORNER_DP = 4f;

    private final int styleId;
    private final boolean dark;
    /**
     * Display density at construction time, used only to turn POPUP_CORNER_DP into pixels.
     */
    private final float density;
    /**
     * Protected so subclasses such as ThemeConfig can expose more of the palette without new
     * getters here.
     */
    protected final int primaryColor;
    protected final int statusColor;
    protected final int accentColor;
    protected final int secondaryColor;
    protected final int onAccentColor;
    protected final int backgroundColor;
    protected final int surfaceColor;
    protected final int textColor;
    protected final int secondaryTextColor;
    protected final int iconColor;
    protected final int navigationColor;
    protected final boolean navigationLight;

    /**
     * Reads the palette of the style styleId through a fresh Resources.Theme of context, so the
     * values do not depend on the theme the context itself wears.
     */
    public Theme(Context context, int styleId) {
        this.styleId = styleId;
        Resources resources = context.getResources();
        density = resources.getDisplayMetrics().density;
        // A new Resources.Theme holds no style, so applying this style with force set gives only
        // this style's values.
        Resources.Theme theme = resources.newTheme();
        theme.applyStyle(styleId, true);
        TypedArray a = theme.obtainStyledAttributes(R.styleable.ThemePalette);
        try {
            // isLightTheme defaults to true, so a style that omits it counts as light.
            dark = !a.getBoolean(R.styleable.ThemePalette_isLightTheme, true);
            // The colours fall back along a chain. A missing colorAccent takes the primary colour
            // and a missing colorSecondary takes the accent, so a style that sets only
            // colorPrimary uses it for all three. Primary itself falls back to 0, which is fully
            // transparent.
            primaryColor = a.getColor(R.styleable.ThemePalette_colorPrimary, 0);
            statusColor = a.getColor(R.styleable.ThemePalette_colorPrimaryDark, primaryColor);
            accentColor = a.getColor(R.styleable.ThemePalette_colorAccent, primaryColor);
            secondaryColor = a.getColor(R.styleable.ThemePalette_colorSecondary, accentColor);
            onAccentColor = a.getColor(R.styleable.ThemePalette_colorOnSecondary, 0xFFFFFFFF);
            // The defaults follow darkness. A dark style with no colorBackground gets opaque
            // black, and with no textColorPrimary it gets white text; a light style gets the
            // reverse.
            backgroundColor = a.getColor(R.styleable.ThemePalette_android_colorBackground, dark ? 0xFF000000 : 0xFFFFFFFF);
            surfaceColor = a.getColor(R.styleable.ThemePalette_colorSurface, backgroundColor);
            textColor = a.getColor(R.styleable.ThemePalette_android_textColorPrimary, dark ? 0xFFFFFFFF : 0xFF000000);
            secondaryTextColor = a.getColor(R.styleable.ThemePalette_android_textColorSecondary, textColor);
            // Icons fall back to the secondary text colour, which in turn falls back to the main
            // text colour.
            iconColor = a.getColor(R.styleable.ThemePalette_colorControlNormal, secondaryTextColor);
            navigationColor = a.getColor(R.styleable.ThemePalette_android_navigationBarColor, backgroundColor);
            // Light navigation bar icons default to on for light themes.
            navigationLight = a.getBoolean(R.styleable.ThemePalette_android_windowLightNavigationBar, !dark);
        } finally {
            // Recycled in finally, so the TypedArray is handed back on every exit, even when a
            // read throws.
            a.recycle();
        }
    }

    /** The style resource of this theme, for Activity.setTheme. */
    public int getStyleId() {
        return styleId;
    }

    public boolean isDark() {
        return dark;
    }

    /** Status bar colour. */
    public int getStatusColor() {
        return statusColor;
    }

    /** Toolbar and primary surfaces. */
    public int getPrimaryColor() {
        return primaryColor;
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }

    /**
     * The colour that marks the theme: the primary colour on light themes, the accent on dark
     * ones, whose primary colour is a plain dark grey.
     */
    public int getThemeColor() {
        // The choice follows the isLightTheme attribute, not the colours themselves.
        return dark ? accentColor : primaryColor;
    }

    /** Window background. */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Surface of dialogs and popups. */
    public int getDialogColor() {
        return surfaceColor;
    }

    @Override
    public int getDialogBackgroundColor() {
        // Delegates so that the ThemeColors view and direct callers of getDialogColor always get
        // the same value.
        return getDialogColor();
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public int getTitleColor() {
        // Same value as getTextColor, because titles have no separate palette entry.
        return textColor;
    }

    @Override
    public int getContentColor() {
        return secondaryTextColor;
    }

    /** Background of filled buttons. */
    public int getButtonColor() {
        // Same as the accent, so filled buttons match checked states; the text on them uses
        // colorOnSecondary, which is white by default.
        return accentColor;
    }

    /** Text on filled buttons. */
    public int getButtonTextColor() {
        return onAccentColor;
    }

    /** A new rounded background in the dialog colour for popup windows. */
    public Drawable getPopupBackground() {
        // Each call builds a new drawable, so a caller may change its bounds or alpha without
        // affecting other popups.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(surfaceColor);
        // Example: at density 2.75 the radius is 4 × 2.75 = 11 px.
        drawable.setCornerRadius(POPUP_CORNER_DP * density);
        return drawable;
    }
}
