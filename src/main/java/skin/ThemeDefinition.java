/*
 * Day and night are aliases for the factory's light and dark themes, and getTheme chooses between
 * them by mode, falling back to the night flag. For example, mode 0 with nightMode true returns
 * the dark theme, while mode 2 returns dark even when nightMode is false.
 */
package skin;

import apptheme.AppTheme;
import apptheme.AppThemeFactory;

/**
 * The app's themes by time of day: the light theme by day, the dark one at night. The theme
 * mode of the settings picks between them.
 */
public class ThemeDefinition extends AppThemeFactory {

    public AppTheme getDayTheme() {
        return getLightTheme();
    }

    public AppTheme getNightTheme() {
        return getDarkTheme();
    }

    /**
     * The theme for a theme mode: 1 light, 2 dark, anything else follows nightMode, the system
     * night flag.
     */
    public AppTheme getTheme(int themeMode, boolean nightMode) {
        if (themeMode == 1) {
            return getDayTheme();
        }
        if (themeMode == 2) {
            return getNightTheme();
        }
        return nightMode ? getNightTheme() : getDayTheme();
    }
}
