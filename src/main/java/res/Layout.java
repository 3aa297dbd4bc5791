/*
 * Mirrors layout ids from the generated R. item_select_header and item_select_image point at the
 * differently named gallery_select_header and gallery_select_image layouts.
 */
package res;

import app.resources.R;

/**
 * Layout resource ids, each read from the generated R when the class loads.
 */
public abstract class Layout {

    public static int item_cover_header = R.layout.item_cover_header;
    public static int item_cover_image = R.layout.item_cover_image;
    public static int item_pick_group = R.layout.item_pick_group;
    public static int item_preview_page = R.layout.item_preview_page;
    public static int item_select_header = R.layout.gallery_select_header;
    public static int item_select_image = R.layout.gallery_select_image;
}
