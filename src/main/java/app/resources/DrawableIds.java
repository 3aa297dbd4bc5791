package app.resources;

/**
 * Drawable resource ids, each read from the generated R when the class loads.
 */
public abstract class DrawableIds {

    public static int addPhotoIcon = R.drawable.add_photo_icon;
    public static int brush_selected = R.drawable.brush_selected;
    public static int frame_black_tree = R.drawable.frame_black_tree;
    public static int frame_classic_black = R.drawable.frame_classic_black;
    public static int frame_gray = R.drawable.frame_gray;
    public static int frame_instant_film = R.drawable.frame_instant_film;
    public static int frame_isolate_black = R.drawable.frame_isolate_black;
    public static int frame_lace_white = R.drawable.frame_lace_white;
    public static int frame_scratch_white = R.drawable.frame_scratch_white;
    public static int frame_simple_black = R.drawable.frame_simple_black;
    public static int frame_vintage_yellow = R.drawable.frame_vintage_yellow;
    public static int ic_adjust = R.drawable.ic_adjust;
    public static int ic_border = R.drawable.ic_border;
    public static int ic_crop = R.drawable.ic_crop;
    public static int ic_done = R.drawable.ic_done;
    public static int ic_draw = R.drawable.ic_draw;
    public static int ic_edit = R.drawable.ic_edit;
    public static int ic_filter = R.drawable.ic_filter;
    public static int ic_flip_horizontal = R.drawable.ic_flip_horizontal;
    public static int ic_flip_vertical = R.drawable.ic_flip_vertical;
    public static int ic_replace = R.drawable.ic_replace;
    public static int ic_rotate = R.drawable.ic_rotate;
    public static int ic_shadow = R.drawable.ic_shadow;
    public static int optionCloseIcon = R.drawable.option_close_icon;
}
