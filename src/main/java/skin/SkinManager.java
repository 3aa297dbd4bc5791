/*
 * An eagerly created singleton that keeps no state. Both getters fetch ThemeManager's current
 * theme on every call and cast it to SkinResource, which throws if that theme is not one.
 */
package skin;

import theme.SkinResource;
import theme.ThemeManager;

/**
 * The app's skin, which is its current theme seen through the skin interfaces.
 */
public class SkinManager {

    private static final SkinManager instance = new SkinManager();

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return instance;
    }

    /** The current skin, as a screen receives it in onSkinChanged. */
    public SkinResource getSkin() {
        return (SkinResource) ThemeManager.getInstance().getTheme();
    }

    public Skin getCurrentSkin() {
        return getSkin();
    }
}
