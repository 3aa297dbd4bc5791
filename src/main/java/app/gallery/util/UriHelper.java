/*
 * Builds uris for gallery files in a fixed order of preference. getShareUri sends private files
 * straight to the provider. It builds a content uri from a known media id, and otherwise calls
 * getMediaUri. getMediaUri looks the exact path up in the images table and then the videos table.
 * When neither table holds the path, it falls back to getProviderUri, which in turn falls back to
 * a plain file uri when the provider refuses the path.
 */
package app.gallery.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

/**
 * Turns gallery file paths into uris that other apps can open: MediaStore content uris for media
 * the system knows, and FileProvider uris for everything else (private album files, files the
 * media scanner has not seen yet).
 */
public final class UriHelper {

    private UriHelper() {
    }

    /** The FileProvider authority declared in the manifest. */
    public static String getAuthority(Context context) {
        // Built from the package name, so it must match the provider authority declared in the
        // manifest, or getUriForFile throws.
        return context.getPackageName() + ".authorities.fileprovider";
    }

    /** True for a plain file path (not a uri) whose file exists. */
    public static boolean isValidPath(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return false;
        }
        return new File(path).exists();
    }

    /** A FileProvider uri for the file; a file uri when the provider does not cover its folder. */
    public static Uri getProviderUri(Context context, String path) {
        File file = new File(path);
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths, which is what sends such files to the file-uri branch.
            return FileProvider.getUriForFile(context, getAuthority(context), file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    /**
     * The MediaStore content uri of the file, looked up by its path in the images and then the
     * videos table; the provider uri when MediaStore does not hold it.
     */
    public static Uri getMediaUri(Context context, String path) {
        Uri uri = queryMediaUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
        if (uri == null) {
            // Runs only when the images table had no row for the path, so a path that is found
            // there never reaches the video query.
            uri = queryMediaUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
        }
        return uri != null ? uri : getProviderUri(context, path);
    }

    /**
     * The uri to hand to a share target: private files only through the provider; other media
     * through MediaStore, by its known id when it has one.
     */
    public static Uri getShareUri(Context context, ImageEntity entity) {
        if (entity.isPrivate()) {
            return getProviderUri(context, entity.getPath());
        }
        if (entity.getMediaId() > 0) {
            // Anything that is not an image is looked up in the video table.
            Uri table = entity.isImage() ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            return ContentUris.withAppendedId(table, entity.getMediaId());
        }
        return getMediaUri(context, entity.getPath());
    }

    private static Uri queryMediaUri(Context context, Uri table, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Matches the DATA column exactly against the path and asks only for the row id. The
        // try-with-resources closes the cursor on every path out.
        try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            // A null cursor or no rows falls through to null. When several rows match, the first
            // one is used.
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(table, cursor.getLong(0));
            }
        } catch (Exception e) {
            // No media provider or no permission: the caller falls back to the provider uri.
        }
        return null;
    }
}
