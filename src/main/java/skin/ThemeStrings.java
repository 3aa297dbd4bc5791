/*
 * Indexed by theme mode, 0 system, 1 light, 2 dark, the same values ThemeDefinition.getTheme
 * checks.
 */
package skin;

import app.resources.R;

/**
 * Names of the theme choices, in the order of the theme mode: follow system, light, dark.
 */
public final class ThemeStrings {

    public static final int[] NAMES = {
            R.string.theme_mode_system,
            R.string.theme_mode_light,
            R.string.theme_mode_dark
    };

    private ThemeStrings() {
    }
}
