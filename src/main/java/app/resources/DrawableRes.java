package app.resources;

/**
 * Drawable resource ids, each read from the generated R when the class loads.
 */
public abstract class DrawableRes {

    public static int bg_next_disabled = R.drawable.bg_next_disabled;
    public static int bg_next_enabled = R.drawable.bg_next_enabled;
    public static int closeIcon = R.drawable.close_icon;
    public static int ic_edit_action = R.drawable.ic_edit_action;
    public static int searchClose = R.drawable.search_close;
}
