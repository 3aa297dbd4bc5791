/*
 * Decides from a target folder path alone whether a move into it must wait for the all-files
 * permission.
 */
package helper;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Which albums need the all-files permission before items can be moved into them.
 */
public class PrivacyUtil {

    private PrivacyUtil() {
    }

    /**
     * True when visible items are moved (checkVisible) into a folder that is hidden (a dot
     * folder or one holding .nomedia) or under Android/data or Android/obb, and the app lacks
     * all-files access on Android 11 and later.
     */
    public static boolean isPrivateAlbum(Context context, String albumPath, boolean checkVisible) {
        if (!checkVisible || albumPath == null || albumPath.isEmpty()) {
            return false;
        }
        // The && short-circuits, so isExternalStorageManager, an Android 11 call, is never reached
        // on older versions. With that access, no album counts as private.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            return false;
        }
        String lower = albumPath.toLowerCase();
        // The path is lowercased, so /Android/data and /android/data both match.
        if (lower.contains("/android/data") || lower.contains("/android/obb")) {
            return true;
        }
        // Checks the folder and every ancestor. /sdcard/.hide/trip matches on .hide, and any
        // ancestor holding a .nomedia file matches too.
        for (File f = new File(albumPath); f != null; f = f.getParentFile()) {
            if (f.getName().startsWith(".") || new File(f, ".nomedia").exists()) {
                return true;
            }
        }
        return false;
    }
}
