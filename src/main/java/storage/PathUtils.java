/*
 * Most methods here only work on path strings. uniquePath is the exception: it probes the file
 * system for the first free name, and getMovedPath and StorageUtils both build on it.
 */
package storage;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import common.FileUtils;

/**
 * Target paths of move, copy and rename, album keys and shortcut ids, all worked out from paths.
 */
public class PathUtils {

    private PathUtils() {
    }

    /**
     * Where the file goes when moved or copied into the folder: the same name inside it, with
     * " (1)", " (2)", ... added before the extension while that name is taken.
     */
    public static String getMovedPath(String path, String targetDir) {
        String dir = targetDir.endsWith(File.separator) ? targetDir.substring(0, targetDir.length() - 1) : targetDir;
        return uniquePath(dir, FileUtils.getNameWithoutExtension(path), FileUtils.getExtension(path, true));
    }

    /** The path after renaming: same folder and extension, the new base name. */
    public static String getRenamedPath(String path, String newName) {
        File parent = new File(path).getParentFile();
        // A path with no parent gives a dir of "", so the result starts with the separator.
        String dir = parent == null ? "" : parent.getAbsolutePath();
        return dir + File.separator + newName + FileUtils.getExtension(path, true);
    }

    /** The album's bucket id as the media store computes it: the hash of the lower-case path. */
    public static int getAlbumKey(String albumPath) {
        if (albumPath == null) {
            return 0;
        }
        // The length check leaves a lone separator as it is instead of emptying it. Lower-casing
        // with Locale.ROOT keeps the key the same in every device locale, so "/DCIM/" and "/dcim"
        // give the same key.
        String path = albumPath.endsWith(File.separator) && albumPath.length() > 1
                ? albumPath.substring(0, albumPath.length() - 1) : albumPath;
        return path.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * The home-screen shortcut id for the file: its path, which the shortcut opens and whose
     * file name labels it; null for an empty path.
     */
    public static String getShortcutId(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return path;
    }

    /** dir/base+ext, or dir/base (n)+ext with the first n whose file does not exist. */
    static String uniquePath(String dir, String base, String extension) {
        File file = new File(dir, base + extension);
        // Numbering starts at 1 and rises until a name is free: with photo.jpg and photo (1).jpg
        // taken, the result is photo (2).jpg.
        int n = 1;
        while (file.exists()) {
            file = new File(dir, base + " (" + n + ")" + extension);
            n++;
        }
        return file.getAbsolutePath();
    }
}
