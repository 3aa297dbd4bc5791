/*
 * Stores and reads the user's subtitle folder through a named preference store, computing a
 * default when none is saved.
 */
package app.gallery.util;

import android.os.Environment;

import app.prefs.PreferenceStore;

import java.io.File;

/**
 * Folders the user chose for files the app saves.
 */
public final class UserPrefs {
    private static final String SUBTITLE_FOLDER = "subtitle_folder";
    private static final PreferenceStore STORE = new PreferenceStore("user_prefs");

    private UserPrefs() {
    }

    /** Where downloaded subtitles go; Movies/Subtitles on shared storage unless changed. */
    public static String getSubtitleFolder() {
        // The default of null marks "never set". A saved value is returned as stored, without
        // checking that the folder exists.
        String folder = STORE.getString(SUBTITLE_FOLDER, null);
        if (folder == null) {
            // The default is recomputed on every call and never saved, so it follows the device's
            // public Movies folder.
            File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            folder = new File(movies, "Subtitles").getAbsolutePath();
        }
        return folder;
    }

    public static void setSubtitleFolder(String folder) {
        STORE.putString(SUBTITLE_FOLDER, folder);
    }
}
