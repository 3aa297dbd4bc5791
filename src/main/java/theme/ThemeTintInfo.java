/*
 * Exposes a theme's primary and accent colours as the tint that TintManager hands to listeners.
 */
package theme;

import tint.TintInfo;

/**
 * Tint colours taken from a theme: the normal tint and the tint of checked controls.
 */
public interface ThemeTintInfo extends TintInfo {

    int getPrimaryColor();

    int getAccentColor();
}
