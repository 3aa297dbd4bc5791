/*
 * Adds the colour of toolbar action icons to the skin settings it inherits.
 */
package theme;

import skin.SkinConfig;

/**
 * The full skin of the app, including the colour of toolbar action icons.
 */
public interface AppSkin extends SkinConfig {

    int getIconColor();
}
