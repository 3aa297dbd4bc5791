/*
 * Turns source paths into private, trash, restore and export paths. Every private path comes from
 * newHiddenPath. It picks the hidden folder of the source's volume through hiddenDirFor, makes
 * sure that folder exists, and raises the time stamp until the name is free. getRestorePath later
 * splits such a name back into its type, extension and time. Volume roots come from
 * FileUtils.getStoragePaths: the first entry is taken as the primary storage and later entries as
 * removable volumes.
 */
package storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import common.FileUtils;

/**
 * Paths of the private (hidden) files. A private file lives in the hidden folder of the storage
 * volume that held it, named ijoy_hf_&lt;i|v&gt;_&lt;extension&gt;_&lt;time&gt; with no dot, so
 * neither the media scanner nor other gallery apps list it (the folder also holds a .nomedia
 * file). Restored files go to DCIM/Restore on the same volume as IMG_/VID_ plus the time.
 * Trashed gallery files wait in the .trash folder inside the hidden folder, under their own name.
 */
public class StorageUtils {

    /** Name of the hidden folder at the root of each storage volume. */
    public static final String HIDDEN_DIR_NAME = ".gallery_private";
    /** Prefix of every private file name. */
    public static final String HIDDEN_PREFIX = "ijoy_hf_";
    /** Folder under DCIM that restored files go to. */
    public static final String RESTORE_DIR_NAME = "Restore";

    /** Media type of images in the callers' encoding; every other value counts as video. */
    private static final int MEDIA_TYPE_IMAGE = 1;

    private StorageUtils() {
    }

    /** The hidden folder on the primary storage. */
    public static String getPrimaryHiddenDir(Context context) {
        return primaryRoot(context) + File.separator + HIDDEN_DIR_NAME;
    }

    /** The hidden folder on the first removable volume, or "" when there is none. */
    public static String getSecondaryHiddenDir(Context context) {
        List<String> roots = FileUtils.getStoragePaths(context);
        // Index 1 is the first entry after the primary root; a single root means there is no
        // removable volume.
        return roots.size() > 1 ? roots.get(1) + File.separator + HIDDEN_DIR_NAME : "";
    }

    /** DCIM/Restore on the volume of the given hidden folder. */
    public static String getRestoreDir(Context context, String hiddenDir) {
        String root = null;
        if (!TextUtils.isEmpty(hiddenDir)) {
            // The hidden folder sits at the volume root, so its parent is that root; an empty or
            // parentless folder falls back to the primary root.
            File parent = new File(hiddenDir).getParentFile();
            root = parent == null ? null : parent.getAbsolutePath();
        }
        if (root == null) {
            root = primaryRoot(context);
        }
        return root + File.separator + Environment.DIRECTORY_DCIM + File.separator + RESTORE_DIR_NAME;
    }

    /**
     * The private path a file moves to: in the hidden folder of its volume (created, with its
     * .nomedia file, when missing), stamped with the file's modification time. mediaType 1 is an
     * image, anything else a video.
     */
    public static String getPrivacyPath(Context context, String path, int mediaType) {
        // lastModified gives 0 for a missing file, so a missing file or an empty path is stamped
        // with the current time instead.
        long time = TextUtils.isEmpty(path) ? 0L : new File(path).lastModified();
        return newHiddenPath(context, path, mediaType, time > 0 ? time : System.currentTimeMillis());
    }

    /**
     * A private path for a new file made from a private one (an edited copy), stamped with the
     * current time, on the volume of the original path.
     */
    public static String getOutputPath(Context context, String originalPath, int mediaType) {
        return newHiddenPath(context, originalPath, mediaType, System.currentTimeMillis());
    }

    /**
     * Where a file goes when it is moved to the trash: the .trash folder in the hidden folder of
     * its volume, which the media scanner skips, named from its private name (IMG_/VID_ and the
     * stamped time, then the extension), or its own name when it does not have a private name.
     * A taken name gets " (1)", " (2)", ...
     */
    public static String getRestorePath(Context context, String path, int mediaType) {
        File hidden = new File(path);
        String hiddenDir = hiddenDirFor(context, path);
        ensureHiddenDir(hiddenDir);
        String dir = hiddenDir + File.separator + ".trash";
        String name = hidden.getName();
        // A private name such as ijoy_hf_v_mp4_12345 leaves v_mp4_12345 after the prefix, which
        // splits into v, mp4 and 12345.
        String[] parts = name.startsWith(HIDDEN_PREFIX) ? name.substring(HIDDEN_PREFIX.length()).split("_") : new String[0];
        String base;
        String extension;
        // Only three parts with a numeric last one count as a private name; any other name keeps
        // the file's own base name and extension.
        if (parts.length == 3 && isNumber(parts[2])) {
            // The type letter decides, and mediaType chooses only when the letter is neither i nor
            // v, so the example gives VID_ plus the formatted stamp and .mp4.
            boolean image = "i".equals(parts[0]) || (!"v".equals(parts[0]) && mediaType == MEDIA_TYPE_IMAGE);
            // The stamp is read as milliseconds and formatted in the device's default time zone.
            base = (image ? "IMG_" : "VID_") + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(Long.parseLong(parts[2])));
            extension = "." + parts[1];
        } else {
            base = FileUtils.getNameWithoutExtension(name);
            extension = FileUtils.getExtension(name, true);
        }
        return PathUtils.uniquePath(dir, base, extension);
    }

    /**
     * Where an exported private file goes: back to its original path, or next to it with
     * " (1)", ... when that is taken; DCIM/Restore of the primary storage when the original is
     * unknown.
     */
    public static String getExportPath(String path, String originalPath) {
        if (TextUtils.isEmpty(originalPath)) {
            // Unlike getRestoreDir, this uses Environment's external storage directory rather than
            // the first FileUtils root.
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + Environment.DIRECTORY_DCIM + File.separator + RESTORE_DIR_NAME;
            return PathUtils.uniquePath(dir, FileUtils.getNameWithoutExtension(path), FileUtils.getExtension(path, true));
        }
        File original = new File(originalPath);
        File parent = original.getParentFile();
        String dir = parent == null ? "" : parent.getAbsolutePath();
        // The original's own base name and extension are used, not the private file's, so path
        // matters only when the original is unknown.
        return PathUtils.uniquePath(dir, FileUtils.getNameWithoutExtension(originalPath), FileUtils.getExtension(originalPath, true));
    }

    private static String newHiddenPath(Context context, String sourcePath, int mediaType, long time) {
        String dir = hiddenDirFor(context, sourcePath);
        ensureHiddenDir(dir);
        // Underscores are removed because getRestorePath splits the name on underscores and needs
        // exactly three parts.
        String extension = FileUtils.getExtension(sourcePath, false).replace("_", "");
        if (extension.isEmpty()) {
            // A source with no extension gets jpg or mp4 by type, so the middle part of the name
            // is never empty.
            extension = mediaType == MEDIA_TYPE_IMAGE ? "jpg" : "mp4";
        }
        String prefix = HIDDEN_PREFIX + (mediaType == MEDIA_TYPE_IMAGE ? "i" : "v") + "_" + extension + "_";
        long stamp = time;
        File file = new File(dir, prefix + stamp);
        // A taken name moves the stamp up by one until a name is free: if ..._12345 is taken, the
        // file becomes ..._12346.
        while (file.exists()) {
            stamp++;
            file = new File(dir, prefix + stamp);
        }
        return file.getAbsolutePath();
    }

    /** The hidden folder of the volume that holds the path; the primary one by default. */
    private static String hiddenDirFor(Context context, String path) {
        List<String> roots = FileUtils.getStoragePaths(context);
        // Index 0, the primary root, is skipped because it is also the fallback. Matching the root
        // plus a separator stops /a/b from claiming /a/bc/x.
        for (int i = 1; i < roots.size(); i++) {
            String root = roots.get(i);
            if (path != null && path.startsWith(root + File.separator)) {
                return root + File.separator + HIDDEN_DIR_NAME;
            }
        }
        return getPrimaryHiddenDir(context);
    }

    private static void ensureHiddenDir(String dir) {
        File folder = new File(dir);
        // When the folder cannot be made, no .nomedia file is attempted, and the caller still gets
        // a path inside that folder.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        File noMedia = new File(folder, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                // The folder name already starts with a dot; the scanner skips it without this file.
            }
        }
    }

    private static String primaryRoot(Context context) {
        return FileUtils.getStoragePaths(context).get(0);
    }

    private static boolean isNumber(String text) {
        // Empty text is rejected, so a name that ends in an underscore is not read as a stamp.
        if (text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
