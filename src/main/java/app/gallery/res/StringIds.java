/*
 * Gathers string resource ids into public, non-final static fields that other code reads by name.
 * The first four are numeric literals fixed in this class, while the rest take their values from
 * R.string in app.resources, so only those follow changes to that resource table.
 */
package app.gallery.res;

import app.resources.R;

public abstract class StringIds {

    public static int appNameString = 0x7f110131;

    /**
     * None of these fields is final, so any code can reassign them at runtime; the R.string values
     * are copied once when this class initializes.
     */
    public static int cancelString = 0x7f110499;
    public static int okString = 0x7f11049d;

    public static int deleteString = 0x7f110501;
    public static int collect_success = R.string.collect_success;
    public static int copy_album_success = R.string.copy_album_success;
    public static int delete_failed = R.string.delete_failed;
    public static int edit_image_not_supported = R.string.edit_image_not_supported;
    public static int file_exist = R.string.file_exist;
    public static int move_album_success = R.string.move_album_success;
    public static int move_private_failed = R.string.move_private_failed;
    public static int move_private_success = R.string.move_private_success;
    public static int not_enough_storage = R.string.not_enough_storage;
    public static int nothing_to_do = R.string.nothing_to_do;
    public static int open_with = R.string.open_with;
    public static int operation_failed = R.string.operation_failed;
    public static int privacy_ban_share = R.string.privacy_ban_share;
    public static int private_export_desc = R.string.private_export_desc;
    public static int remove_collect_success = R.string.remove_collect_success;
    public static int select_max_count = R.string.select_max_count;
    public static int set_as = R.string.set_as;
    public static int share = R.string.share;
    public static int success_removed = R.string.success_removed;
    public static int success_renamed = R.string.success_renamed;
}
