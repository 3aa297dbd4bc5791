/*
 * Checks and requests all-files access. On API levels below 30 (Android 11) the check always
 * passes and the request does nothing. From 30 on, the request opens a settings page and the
 * caller re-checks in onActivityResult.
 */
package permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

/**
 * All-files access ("manage external storage", Android 11 and up): the check and the settings
 * page that grants it. Below Android 11 the legacy storage permissions cover everything, so the
 * check passes.
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * True when the app may manage all files (always below Android 11).
     */
    public static boolean hasAllFilesAccess() {
        // Short-circuits below 30, so isExternalStorageManager, which only exists from API 30, is
        // never called on older systems.
        return Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager();
    }

    /**
     * Opens the system page that grants all-files access to this app; the result comes back to
     * activity's onActivityResult with requestCode.
     */
    public static void requestManageStorage(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        // The package: URI opens this app's own toggle instead of the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            // On the fallback page the user must find the app in a list; the result still comes
            // back with the same requestCode.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Some devices only offer the general list of apps with all-files access.
            try {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode);
            } catch (ActivityNotFoundException ignored) {
                // No settings page at all: the caller's check keeps failing.
            }
        }
    }
}
