/*
 * Mirrors view ids from the generated R into plain static fields: toolbar actions, album rows,
 * empty and loading views, lock and security setting rows, security question inputs, menu items,
 * and video views. Each field is copied once when the class initialises and afterwards reads like
 * any static int. The fields are not final, so they are not compile-time constants, and code
 * cannot use them as switch case labels.
 */
package resources;

import app.resources.R;

/**
 * View ids, each read from the generated R when the class loads.
 */
public abstract class Ids {

    public static int action_back = R.id.action_back;
    public static int action_cancel = R.id.action_cancel;
    public static int action_close = R.id.action_close;
    public static int action_column = R.id.action_column;
    public static int action_select_all = R.id.action_select_all;
    public static int action_sort = R.id.action_sort;
    public static int album_count = R.id.album_count;
    public static int album_name = R.id.album_name;
    public static int album_thumb = R.id.album_thumb;
    public static int anim_checking = R.id.anim_checking;
    public static int answer_edit = R.id.answer_edit;
    public static int answer_hint = R.id.answer_hint;
    public static int back_button = R.id.back_button;
    public static int change_password_item = R.id.change_password_item;
    public static int confirm = R.id.confirm;
    public static int confirm_button = R.id.confirm_button;
    public static int count = R.id.count;
    public static int empty_content = R.id.empty_content;
    public static int empty_view = R.id.empty_view;
    public static int fingerprint_check = R.id.fingerprint_check;
    public static int fingerprint_item = R.id.fingerprint_item;
    public static int img_empty = R.id.img_empty;
    public static int loading_layout = R.id.loading_layout;
    /**
     * Each lock option (always, off, on exit, pattern, pin) comes as a pair of ids: the item id
     * and the check id of the same option.
     */
    public static int lock_always_check = R.id.lock_always_check;
    public static int lock_always_item = R.id.lock_always_item;
    public static int lock_off_check = R.id.lock_off_check;
    public static int lock_off_item = R.id.lock_off_item;
    public static int lock_on_exit_check = R.id.lock_on_exit_check;
    public static int lock_on_exit_item = R.id.lock_on_exit_item;
    public static int lock_pattern_check = R.id.lock_pattern_check;
    public static int lock_pattern_item = R.id.lock_pattern_item;
    public static int lock_pin_check = R.id.lock_pin_check;
    public static int lock_pin_item = R.id.lock_pin_item;
    public static int lock_view = R.id.lock_view;
    /**
     * Menu item ids; since they are not final, comparisons against them have to use if statements
     * rather than switch cases.
     */
    public static int menu_camera = R.id.menu_camera;
    public static int menu_more = R.id.menu_more;
    public static int menu_search = R.id.menu_search;
    public static int menu_skip = R.id.menu_skip;
    public static int question_dropdown = R.id.question_dropdown;
    public static int question_edit = R.id.question_edit;
    public static int question_hint = R.id.question_hint;
    /**
     * Holds the same value as res.Id.recycler_view, since both read R.id.recycler_view.
     */
    public static int recycler_view = R.id.recycler_view;
    public static int refresh_layout = R.id.refresh_layout;
    public static int search_edit = R.id.search_edit;
    public static int security_question_item = R.id.security_question_item;
    public static int security_question_text = R.id.security_question_text;
    public static int select_all = R.id.select_all;
    public static int select_layout = R.id.select_layout;
    public static int sliding_select_layout = R.id.sliding_select_layout;
    public static int subtitle = R.id.subtitle;
    public static int tab_strip = R.id.tab_strip;
    public static int title = R.id.title;
    public static int toolbar = R.id.toolbar;
    public static int toolbar_back = R.id.toolbar_back;
    public static int toolbar_flipper = R.id.toolbar_flipper;
    public static int toolbar_layout = R.id.toolbar_layout;
    public static int toolbar_title = R.id.toolbar_title;
    public static int tv_none_data = R.id.tv_none_data;
    public static int uninstall_protection_check = R.id.uninstall_protection_check;
    public static int video_layout = R.id.video_layout;
    public static int video_overlay = R.id.video_overlay;
    public static int video_title = R.id.video_title;
    public static int view_pager = R.id.view_pager;
    public static int view_radar = R.id.view_radar;
}
