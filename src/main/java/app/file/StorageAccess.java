/*
 * Chooses between the app's private storage and shared external storage by looking at the
 * platform's scoped-storage mode and the write permission.
 */
package app.file;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

/**
 * Decides whether the editor keeps its working files in the app's own storage instead of a shared
 * folder on external storage.
 */
public abstract class StorageAccess {

    /**
     * True when the shared storage can't be written directly: scoped storage is in force (API 29
     * and later without legacy external storage) or the storage write permission is not granted.
     */
    public static boolean useAppStorage(Context context) {
        // isExternalStorageLegacy exists only from API 29, so the version test must come first.
        // Legacy mode on 29 and later falls through to the permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }
}
