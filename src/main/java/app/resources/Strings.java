/*
 * Maps field names to int resource ids that other code reads by field. Each field copies its value
 * once, when the class is initialized: most take R.string ids, and a group takes ResourceIds3 menu
 * ids. The fields are static but not final, so code may reassign them at run time. A copy from
 * ResourceIds3 does not follow later changes to that field.
 */
package app.resources;

/**
 * String resource ids, each read from the generated R when the class loads. The rows of the
 * shared image selection menu take the ids that BaseImageActivity.onMenuItemClick acts on.
 */
public abstract class Strings {

    /**
     * Takes ResourceIds3.menuDetail, not a string id, so anything matching on action_delete
     * compares against that menu id. The same holds for every ResourceIds3 assignment below.
     */
    public static int action_delete = ResourceIds3.menuDetail;
    /**
     * From here on, an R.string field equals the generated id of the string resource with the same
     * name.
     */
    public static int action_start_slideshow = R.string.action_start_slideshow;
    public static int album_item_count = R.string.album_item_count;
    public static int album_name_exists = R.string.album_name_exists;
    public static int album_name_hint = R.string.album_name_hint;
    public static int albums = R.string.albums;
    public static int answer_empty = R.string.answer_empty;
    public static int answer_wrong = R.string.answer_wrong;
    public static int batch_selected = R.string.batch_selected;
    public static int change_password = R.string.change_password;
    public static int check_duplicate = R.string.check_duplicate;
    public static int check_speed = R.string.check_speed;
    public static int check_speed_result = R.string.check_speed_result;
    public static int check_video_scanner = R.string.check_video_scanner;
    public static int congratulations = R.string.congratulations;
    public static int default_security_question = R.string.default_security_question;
    /**
     * These three take ResourceIds3 menu ids, each copied at class initialization, so a comparison
     * against edit_date, edit_path or edit_rename matches the value held then.
     */
    public static int edit_date = ResourceIds3.menuRenameCopy;
    public static int edit_path = ResourceIds3.menuCopyToAlbum;
    public static int edit_rename = ResourceIds3.menuMoveToAlbum;
    public static int empty_hint = R.string.empty_hint;
    public static int empty_no_media_message = R.string.empty_no_media_message;
    public static int forgot_password = R.string.forgot_password;
    public static int grid_column = R.string.grid_column;
    /**
     * Both date-edit fields take menu ids from ResourceIds3 rather than string ids, so passing
     * them where a string resource is expected resolves those menu ids instead.
     */
    public static int grid_date_edit = ResourceIds3.menuSettings;
    public static int group_date_edit = ResourceIds3.menuRename;
    /**
     * hide and hide_keep take two different ResourceIds3 ids, so code telling them apart compares
     * menu ids, not text.
     */
    public static int hide = ResourceIds3.menuAddFavorite;
    public static int hide_keep = ResourceIds3.menuRemoveFavorite;
    /**
     * Back to R.string ids for the fields below, until set_as_cover.
     */
    public static int image_cannot_move = R.string.image_cannot_move;
    public static int image_not_found = R.string.image_not_found;
    public static int image_privatized_format = R.string.image_privatized_format;
    public static int image_privatized_format_p = R.string.image_privatized_format_p;
    public static int image_select = R.string.image_select;
    public static int information = R.string.information;
    public static int item_moved = R.string.item_moved;
    public static int items_moved = R.string.items_moved;
    public static int keep_one_photo = R.string.keep_one_photo;
    public static int modify_security_question = R.string.modify_security_question;
    public static int move_failed = R.string.move_failed;
    public static int move_to_album = R.string.move_to_album;
    public static int new_album = R.string.new_album;
    public static int no_items_to_move = R.string.no_items_to_move;
    public static int password_changed = R.string.password_changed;
    public static int password_set = R.string.password_set;
    public static int photos = R.string.photos;
    public static int question_empty = R.string.question_empty;
    public static int quit_scan_confirm = R.string.quit_scan_confirm;
    public static int recently = R.string.recently;
    public static int reset_pattern = R.string.reset_pattern;
    public static int reset_pin = R.string.reset_pin;
    public static int save_failed = R.string.save_failed;
    public static int scan_detect_video = R.string.scan_detect_video;
    public static int scan_duplicate = R.string.scan_duplicate;
    public static int scan_duplicate_finish = R.string.scan_duplicate_finish;
    public static int scan_duplicate_finish_message = R.string.scan_duplicate_finish_message;
    public static int scan_finding_duplicate = R.string.scan_finding_duplicate;
    public static int scan_media_count = R.string.scan_media_count;
    public static int scan_result = R.string.scan_result;
    public static int scan_video = R.string.scan_video;
    public static int scan_video_finish = R.string.scan_video_finish;
    public static int scan_video_finish_message = R.string.scan_video_finish_message;
    public static int scan_where_duplicate = R.string.scan_where_duplicate;
    public static int search_album_hint = R.string.search_album_hint;
    public static int security_answer = R.string.security_answer;
    public static int security_answer_verify = R.string.security_answer_verify;
    public static int security_question_modified = R.string.security_question_modified;
    public static int security_question_set = R.string.security_question_set;
    public static int security_settings = R.string.security_settings;
    public static int select_max_count = R.string.select_max_count;
    public static int select_one = R.string.select_one;
    public static int selected_photo = R.string.selected_photo;
    public static int selection_album_add_privacy = R.string.selection_album_add_privacy;
    /**
     * set_as_cover takes a ResourceIds3 id while set_cover on the next line takes an R.string id,
     * so the two fields come from different sources even though their names are close.
     */
    public static int set_as_cover = ResourceIds3.menuSetWallpaper;
    /**
     * Plain R.string ids continue from here, through stop_quit_check_video.
     */
    public static int set_cover = R.string.set_cover;
    public static int set_password = R.string.set_password;
    public static int set_security_question = R.string.set_security_question;
    public static int similar_photo = R.string.similar_photo;
    public static int stop_quit = R.string.stop_quit;
    public static int stop_quit_check_duplicate = R.string.stop_quit_check_duplicate;
    public static int stop_quit_check_video = R.string.stop_quit_check_video;
    /**
     * unhide is the last ResourceIds3 copy; like the others, it holds the value that field had
     * when this class was initialized.
     */
    public static int unhide = ResourceIds3.menuCollage;
}
