// Stand-in for the resources of the maker's gift-wall library: the gift icon placeholder,
// here a framework drawable.
package giftres;

/**
 * Drawable ids of the gift wall.
 */
public abstract class GiftDrawables {
    public static final int placeholder = android.R.drawable.ic_menu_gallery;
}
