/*
 * A plain item with no tint and no dialog, built only through create because the constructor is
 * private.
 */
package menu;

/**
 * Menu item of the search screen's selection popup.
 */
public class PopupMenuItem extends MenuItem2 {

    private PopupMenuItem(int id) {
        super(id, false, false);
    }

    /** A plain item titled by the string resource id. */
    public static PopupMenuItem create(int id) {
        return new PopupMenuItem(id);
    }
}
