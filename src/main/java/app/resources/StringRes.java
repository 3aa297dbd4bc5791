package app.resources;

/**
 * String resource ids, each read from the generated R when the class loads.
 */
public abstract class StringRes {

    public static int adjust = R.string.adjust;
    public static int albumExists = R.string.album_exists;
    public static int blurTitle = R.string.blur_title;
    public static int collage_select_title = R.string.collage_select_title;
    public static int colorTitle = R.string.color_title;
    public static int copyTo = R.string.copy_to;
    public static int dataLoadFailed = R.string.data_load_failed;
    public static int delay_day = R.string.delay_day;
    public static int delay_days = R.string.delay_days;
    public static int delay_forever = R.string.delay_forever;
    public static int delay_off = R.string.delay_off;
    public static int delete_confirm_message = R.string.delete_confirm_message;
    public static int delete_confirm_title = R.string.delete_confirm_title;
    public static int detail_item_count_format = R.string.detail_item_count_format;
    public static int details_title = R.string.details_title;
    public static int filter = R.string.filter;
    public static int focal_length_format = R.string.focal_length_format;
    public static int image_not_supported = R.string.image_not_supported;
    public static int iso_format = R.string.iso_format;
    public static int max_selection_format = R.string.max_selection_format;
    public static int moveTo = R.string.move_to;
    public static int noNetwork = R.string.no_network;
    public static int number_format = R.string.number_format;
    public static int opacity = R.string.opacity;
    public static int photoCount = R.string.photo_count;
    public static int privacy_policy = R.string.privacy_policy;
    public static int resolution_format = R.string.resolution_format;
    public static int resourceTitle = R.string.resource_title;
    public static int searchHint = R.string.search_hint;
    public static int sectionAlbums = R.string.section_albums;
    public static int sectionImages = R.string.section_images;
    public static int selected_count_format = R.string.selected_count_format;
    public static int settings = R.string.settings;
    public static int size = R.string.size;
    public static int tab_albums = R.string.tab_albums;
    public static int tab_all_images = R.string.tab_all_images;
}
