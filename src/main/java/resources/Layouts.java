/*
 * Mirrors layout ids from the generated R: whole-screen layouts with the activity_ prefix, plus
 * item and bar layouts for group lists, albums, security questions, the select title bar and the
 * search toolbar. Like the other id holders, each field is assigned once when the class
 * initialises and is not final.
 */
package resources;

import app.resources.R;

/**
 * Layout resource ids, each read from the generated R when the class loads.
 */
public abstract class Layouts {

    public static int activity_move_to_privacy_album = R.layout.activity_move_to_privacy_album;
    public static int activity_old_video_play = R.layout.activity_old_video_play;
    public static int activity_recent_images = R.layout.activity_recent_images;
    public static int activity_scan_result = R.layout.activity_scan_result;
    public static int activity_scanning = R.layout.activity_scanning;
    public static int activity_security_setting = R.layout.activity_security_setting;
    public static int activity_select_list = R.layout.activity_select_list;
    public static int activity_select_pager = R.layout.activity_select_pager;
    public static int activity_set_cover = R.layout.activity_set_cover;
    public static int activity_set_password = R.layout.activity_set_password;
    public static int activity_set_security = R.layout.activity_set_security;
    public static int group_image_item = R.layout.group_image_item;
    public static int group_list_item = R.layout.group_list_item;
    public static int item_album = R.layout.item_album;
    public static int item_new_album = R.layout.item_new_album;
    public static int item_security_question = R.layout.item_security_question;
    public static int layout_select_title_bar = R.layout.layout_select_title_bar;
    public static int toolbar_search_layout = R.layout.toolbar_search_layout;
}
