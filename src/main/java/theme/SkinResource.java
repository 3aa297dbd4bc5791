package theme;

import skin.Skin;

/**
 * A skin handed to a screen as a whole, as {@link skin.SkinManager#getSkin()} returns it and
 * {@link EditorListener#onSkinChanged(SkinResource)} receives it.
 */
public interface SkinResource extends Skin {

    /** Whether the skin is light, so that dark icons and text go on it. */
    boolean isLightTheme();
}
