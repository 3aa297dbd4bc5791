/*
 * Lets a listener receive a theme change at three levels through a chain of default methods. Each
 * level casts the object to the next type and calls the next method, so an implementer overrides
 * only the level it needs and the rest still runs.
 */
package theme;

import skin.SkinPackage;

/**
 * Receives theme changes from {@link ThemeManager}. A change arrives as
 * {@link #onSkinChanged(SkinResource)}; unless a screen handles that view of it, the defaults pass
 * it on to {@link #onSkinChanged(SkinPackage)} and then to {@link #onThemeChanged(Theme)}, so each
 * level runs once per change.
 */
public interface EditorListener {

    void onThemeChanged(Theme theme);

    /** The change as a whole skin; screens with tab strips take their colours from it. */
    default void onSkinChanged(SkinResource skin) {
        // The object passed in must also be a SkinPackage for this cast; ThemeManager passes its
        // current theme here.
        onSkinChanged((SkinPackage) skin);
    }

    /** The change as a skin package; selection screens tint their checks from it. */
    default void onSkinChanged(SkinPackage skin) {
        // Likewise, the object must also be a Theme for this cast.
        onThemeChanged((Theme) skin);
    }
}
