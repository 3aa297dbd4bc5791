/*
 * Mirrors view ids from the generated R into static int fields, grouped by prefix: group rows,
 * grid item parts, preview page parts, the recycler view and section header parts. Each field is
 * assigned once when the class initialises. The fields are not final, so they are not compile-time
 * constants and cannot serve as switch case labels; code comparing against them needs if
 * statements.
 */
package res;

import app.resources.R;

/**
 * View ids, each read from the generated R when the class loads.
 */
public abstract class Id {

    public static int group_count = R.id.group_count;
    public static int group_name = R.id.group_name;
    public static int group_private_icon = R.id.group_private_icon;
    public static int group_thumbnail = R.id.group_thumbnail;
    public static int item_anim_tag = R.id.item_anim_tag;
    public static int item_check = R.id.item_check;
    public static int item_check_area = R.id.item_check_area;
    public static int item_check_bg = R.id.item_check_bg;
    public static int item_duration = R.id.item_duration;
    public static int item_image = R.id.item_image;
    public static int item_video_icon = R.id.item_video_icon;
    public static int item_video_info = R.id.item_video_info;
    public static int preview_error = R.id.preview_error;
    public static int preview_photo = R.id.preview_photo;
    public static int preview_play = R.id.preview_play;
    public static int preview_scale_image = R.id.preview_scale_image;
    public static int recycler_view = R.id.recycler_view;
    public static int section_check = R.id.section_check;
    public static int section_check_bg = R.id.section_check_bg;
    public static int section_title = R.id.section_title;
}
