/*
 * A narrow view of a skin that exposes only its primary and text colours.
 */
package skin;

/**
 * The current skin as toolbar code sees it: icons are tinted in its primary or text colour.
 */
public interface Skin {

    int getPrimaryColor();

    int getTextColor();
}
