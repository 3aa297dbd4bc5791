/*
 * Base of one file operation inside a MediaTask, plus the shared helpers subclasses use. run wraps
 * the subclass's execute, turns any exception into a failure and keeps the outcome in success.
 * moveFile renames when it can and otherwise copies and then deletes. The MediaStore helpers act
 * on the external Files table by matching the DATA column. syncs and keepsTime turn null options
 * into "off".
 */
package operation;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import options.TaskOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One file of a MediaTask. The entity's path is the source and its target path, set in
 * TaskListener.prepareEntry or before the task, the destination; subclasses do the file work
 * and keep MediaStore in step through the ContentResolver when the task has options.
 */
public abstract class TaskEntry {
    protected final ImageEntity entity;
    /**
     * Written only by run, so it reads false until the entry has run.
     */
    private boolean success;

    protected TaskEntry(ImageEntity entity) {
        this.entity = entity;
    }

    /**
     * The ImageEntity this entry works on.
     */
    public Object getData() {
        return entity;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Runs the operation once and remembers its outcome; any exception counts as a failure.
     */
    final boolean run(Context context, TaskOptions options) {
        try {
            success = execute(context, options);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Does the file operation; true when the file ended where it should be.
     */
    protected abstract boolean execute(Context context, TaskOptions options) throws IOException;

    /**
     * Moves src to dst, by rename when both are on one volume, else by copy then delete. An
     * existing dst is never overwritten; moving a file onto itself succeeds at once.
     */
    static boolean moveFile(File src, File dst, boolean keepTime) throws IOException {
        if (!src.isFile()) {
            return false;
        }
        // Canonical paths make a/./x.jpg and a/x.jpg count as one file, so a move onto itself
        // neither fails nor deletes anything.
        if (src.getCanonicalPath().equals(dst.getCanonicalPath())) {
            return true;
        }
        // Checked before any work so an existing file at the destination is left untouched and the
        // move reports failure.
        if (dst.exists()) {
            return false;
        }
        makeParent(dst);
        // Read before renameTo, since the source path no longer exists once the rename succeeds.
        long modified = src.lastModified();
        // renameTo fails across volumes, for example from internal storage to an SD card, and the
        // copy path then takes over.
        if (src.renameTo(dst)) {
            if (keepTime) {
                dst.setLastModified(modified);
            }
            return true;
        }
        if (!copyFile(src, dst, keepTime)) {
            return false;
        }
        if (!src.delete()) {
            // The source could not go, so the copy is taken back to avoid a duplicate.
            dst.delete();
            return false;
        }
        return true;
    }

    /**
     * Copies src to dst byte for byte; a partly written dst is removed on failure.
     */
    static boolean copyFile(File src, File dst, boolean keepTime) throws IOException {
        if (!src.isFile() || dst.exists()) {
            return false;
        }
        makeParent(dst);
        boolean done = false;
        // Both streams are closed before the finally block runs, so the partial file is no longer
        // held open when it is deleted.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            // A 64 KiB buffer; the last read may fill only part of it, which is why write uses the
            // count that was read.
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            done = true;
        } finally {
            if (!done) {
                dst.delete();
            }
        }
        if (keepTime) {
            dst.setLastModified(src.lastModified());
        }
        // Compares sizes as the final check: a copy of 1000 bytes that ended at 998 returns false.
        return dst.length() == src.length();
    }

    private static void makeParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, the later rename
            // fails or opening the output stream throws.
            parent.mkdirs();
        }
    }

    static boolean syncs(TaskOptions options) {
        // Null options mean no MediaStore work at all.
        return options != null && options.isSyncMediaStore();
    }

    static boolean keepsTime(TaskOptions options) {
        return options != null && options.isKeepModifiedTime();
    }

    private static Uri filesUri() {
        // The "external" volume's Files table holds rows for all media types, so one table serves
        // images, videos and other files.
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * Deletes the MediaStore row of path; returns the number of rows removed.
     */
    static int deleteMediaRow(Context context, String path) {
        try {
            // Matches on the exact DATA string, so a path spelled differently from the stored one
            // removes nothing and returns 0.
            return context.getContentResolver().delete(filesUri(),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Points the MediaStore row of oldPath at newPath, keeping its id; returns the rows changed.
     */
    static int updateMediaRow(Context context, String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newPath);
        // The display name is the last path part: a new path ending in /b.jpg gives "b.jpg".
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(newPath).getName());
        try {
            return context.getContentResolver().update(filesUri(), values,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{oldPath});
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Asks the system scanner to index path, which inserts or refreshes its MediaStore row.
     */
    static void scanPath(Context context, String path) {
        if (!TextUtils.isEmpty(path) && !isHiddenLocation(new File(path))) {
            // Passing null MIME types and a null callback means the scan runs in the background
            // and its outcome is never reported.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    /**
     * True inside a dot folder or a folder holding ".nomedia", where private and trashed files
     * live; those are never handed to the system scanner.
     */
    static boolean isHiddenLocation(File file) {
        // Starts at the parent, so a file whose own name begins with a dot is not hidden by that.
        // Each step up to the root costs one exists() call.
        for (File dir = file.getParentFile(); dir != null; dir = dir.getParentFile()) {
            if (dir.getName().startsWith(".") || new File(dir, ".nomedia").exists()) {
                return true;
            }
        }
        return false;
    }
}
