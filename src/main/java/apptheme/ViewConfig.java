/*
 * Holds the theme-mode labels as a static reference to the ThemeStrings array; the private
 * constructor keeps the class from being instantiated.
 */
package apptheme;

import skin.ThemeStrings;

/**
 * Labels of the theme dialog.
 */
public final class ViewConfig {

    /** Names of theme modes 0 (follow system), 1 (light) and 2 (dark). */
    public static final int[] themeModeNames = ThemeStrings.NAMES;

    private ViewConfig() {
    }
}
