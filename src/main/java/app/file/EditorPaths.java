/*
 * Holds the editor's storage locations: a fixed external-storage root, a mutable working root that
 * initRootPath chooses, and helpers that build paths from it. Paths from resolvePath sit under
 * whichever root was last set.
 */
package app.file;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import common.AppContext;
import common.FileUtils;

import java.io.File;

public abstract class EditorPaths {

    /**
     * Starts as the bare external-storage root and is replaced by initRootPath; every resolvePath
     * result depends on its current value.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String storageRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String assetPrefix = "file:///android_asset/";

    public static File getEditorCacheDir() {
        return AppContext.getInstance().getContext().getExternalFilesDir("EditorCache");
    }

    /**
     * Joins by plain concatenation with no separator added, so a separator comes only from the
     * root's own trailing slash; with the legacy root ".../PhotoEditor/", "Crop" becomes
     * ".../PhotoEditor/Crop".
     */
    public static String resolvePath(String relative) {
        return rootPath.concat(relative);
    }

    /**
     * Checks in order: app storage wins and clears the legacy flag; an already cleared flag keeps
     * app storage; otherwise the PhotoEditor folder is used below API 30 or while legacy external
     * storage still applies, and on any other device app storage is used and the flag is cleared
     * so later calls stop at the second check.
     */
    public static void initRootPath(Context context) {
        if (StorageAccess.useAppStorage(context)) {
            rootPath = FileUtils.getAppStoragePath();
            SettingsPrefs.getInstance().setExternalStorageLegacy(false);
            return;
        }
        if (!SettingsPrefs.getInstance().isExternalStorageLegacy()) {
            rootPath = FileUtils.getAppStoragePath();
            return;
        }
        if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageLegacy()) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PhotoEditor/";
            return;
        }
        rootPath = FileUtils.getAppStoragePath();
        SettingsPrefs.getInstance().setExternalStorageLegacy(false);
    }
}
