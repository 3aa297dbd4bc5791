package app.resources;

/**
 * Dimension resource ids, each read from the generated R when the class loads.
 */
public abstract class DimenRes {

    public static int bottomBarHeight = R.dimen.bottom_bar_height;
    public static int dialog_corner_radius = R.dimen.dialog_corner_radius;
    public static int editor_entry_width = R.dimen.editor_entry_width;
    public static int groupHeaderHeight = R.dimen.group_header_height;
    public static int panel_height = R.dimen.panel_height;
    public static int search_view_height = R.dimen.search_view_height;
    public static int sectionHeaderHeight = R.dimen.section_header_height;
}
