/*
 * Holds two int constants naming the display modes, which the stored view setting is compared
 * against.
 */
package common;

/**
 * The two ways the private album page can show its items (AppSettings.getPrivacyViewAs):
 * the default grouped grid, or the switched plain list.
 */
public final class ViewConfig {

    public static final int viewModeDefault = 0;
    public static final int viewModeSwitched = 1;

    private ViewConfig() {
    }
}
