/*
 * Storage and dialog helpers: clearing the editor's working folders under the current root,
 * locating the cached image list, measuring free space on external storage, and building or
 * styling alert dialogs, including a low-storage warning.
 */
package app.file;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.dialog.CommonDialog;
import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds3;
import common.FileUtils;
import common.AppContext;

import java.io.File;

public abstract class StorageUtil {

    /** Name of the JSON file that keeps the last loaded image list. */
    private static final String IMAGE_CACHE_FILE = "image_cache.json";

    /**
     * Deletes the Mosaic, Crop and Cutout folders under EditorPaths' current root; with the legacy
     * root these are .../PhotoEditor/Mosaic and so on.
     */
    public static void clearEditorCaches() {
        FileUtils.deleteFile(new File(EditorPaths.resolvePath("Mosaic")));
        FileUtils.deleteFile(new File(EditorPaths.resolvePath("Crop")));
        FileUtils.deleteFile(new File(EditorPaths.resolvePath("Cutout")));
    }

    /**
     * Full path of the cached image list (a JSON array of images) in the app's cache folder.
     */
    public static String getImageCachePath() {
        File dir = AppContext.getInstance().getContext().getCacheDir();
        return new File(dir, IMAGE_CACHE_FILE).getAbsolutePath();
    }

    /** Returns available storage bytes, or a negative error code. */
    public static long getAvailableStorageBytes() {
        long available;
        String state = Environment.getExternalStorageState();
        // Error codes: -2 while the media is being checked, -1 when not mounted (read-only counts
        // as not mounted), -3 when StatFs fails; a negative result is never a size.
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return -2L;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return -1L;
        }
        try {
            StatFs stat = new StatFs(EditorPaths.storageRootPath);
            // Blocks available to the app times block size, e.g. 1,000,000 blocks of 4096 bytes is
            // 4,096,000,000; the long getters keep large volumes from overflowing an int.
            available = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            return available;
        } catch (Exception e) {
            e.printStackTrace();
            return -3L;
        }
    }

    public static CommonDialog.Params createAlertBuilder(Context context) {
        // Both buttons share one text colour and the same background drawable object; title and
        // message colours are fixed ARGB ints.
        CommonDialog.Params builder = CommonDialog.Params.create(context);
        builder.background = ContextCompat.getDrawable(context, ResourceIds.dialog_background);
        builder.cancelable = true;
        int dimTextColor = context.getResources().getColor(ColorIds.dialog_button_color);
        builder.negativeTextColor = dimTextColor;
        builder.positiveTextColor = dimTextColor;
        builder.titleColor = -620756992;
        builder.messageColor = -1979711488;
        builder.positiveBackground = ContextCompat.getDrawable(context, ResourceIds.dialog_button_background);
        builder.negativeBackground = builder.positiveBackground;
        return builder;
    }

    public static void setMessageTextColor(AlertDialog dialog, Context context) {
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setTextColor(context.getResources().getColor(ColorIds.dialog_message_color));
    }

    public static void showStorageWarning(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder.setTitle(ResourceIds3.insufficient_storage)
                .setMessage(context.getString(ResourceIds3.insufficient_storage_warning, 25))
                .setPositiveButton(ResourceIds3.general_button_ok, null)
                .show();
        // Runs after show(), since the AlertDialog's message view only exists once the dialog has
        // been built.
        setMessageTextColor(dialog, context);
    }
}
