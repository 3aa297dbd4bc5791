/*
 * Static helpers grouped around paths. Name parsing starts from getFileName, which the extension,
 * display-name and MIME checks build on, and deleting goes through the recursive deleteFile.
 * Storage paths start from the context kept by AppContext. The album checks reduce to two tests: a
 * video MIME type for badges, and a walk up the folder tree for hidden folders. Most methods
 * answer empty input with a fixed result instead of throwing.
 */
package common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.file.EditorPaths;

/**
 * File-system helpers: names and extensions, deleting, the storage volumes and their sizes, and
 * the checks the album lists use for their icons.
 */
public class FileUtils {

    /**
     * Used to cut an app folder such as /storage/sdcard1/Android/data/pkg/files back to its volume
     * root.
     */
    private static final String ANDROID_DATA = File.separator + "Android" + File.separator + "data";
    private static final String NO_MEDIA = ".nomedia";
    /** Video extensions known even where the MIME table lacks them. */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "m4v", "3gp", "3g2", "mkv", "webm", "avi", "mov", "wmv", "flv", "ts", "mpg", "mpeg");

    private FileUtils() {
    }

    /** Free and total bytes of one storage volume. */
    public static class StorageInfo {
        /** Total bytes of the volume. */
        public long size;
        /** Bytes still free for the app. */
        public long available;
    }

    /** Root folder of the editor's files (online config caches, downloads), ending with a separator. */
    public static String getRootPath() {
        // withSeparator lets callers append a file name directly, whichever form rootPath has.
        return withSeparator(EditorPaths.rootPath);
    }

    /** The app's own folder on shared storage (no permission needed), ending with a separator. */
    public static String getAppStoragePath() {
        Context context = AppContext.getInstance().getContext();
        // Falls back in order: the app's external files folder, then its internal files folder,
        // then the shared storage root when no context is attached yet.
        File dir = context == null ? null : context.getExternalFilesDir(null);
        if (dir == null && context != null) {
            dir = context.getFilesDir();
        }
        if (dir == null) {
            return withSeparator(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return withSeparator(dir.getAbsolutePath());
    }

    /**
     * Roots of the mounted storage volumes: the primary one first, then removable ones (SD cards,
     * USB drives) found through the app's external files folders.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        // The primary volume is always first, even without a context.
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (context == null) {
            return paths;
        }
        // One folder per volume; an entry can be null for a volume not currently available, hence
        // the skip below.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return paths;
        }
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf(ANDROID_DATA);
            // An index of 0 or -1 leaves no prefix before /Android/data, so no root can be cut;
            // /storage/sdcard1/Android/data/pkg/files gives /storage/sdcard1.
            if (index <= 0) {
                continue;
            }
            String root = path.substring(0, index);
            // The primary volume's folder yields the root already added, so contains skips it and
            // each root appears once.
            if (!paths.contains(root) && new File(root).exists()) {
                paths.add(root);
            }
        }
        return paths;
    }

    /** Same list as {@link #getStoragePaths(Context)}. */
    public static List<String> getStorages(Context context) {
        return getStoragePaths(context);
    }

    /** Size and free space of the volume holding the path; zeros when it cannot be read. */
    public static StorageInfo getStorageInfo(String path) {
        StorageInfo info = new StorageInfo();
        try {
            StatFs stat = new StatFs(path);
            // Block count times block size: 1,000,000 blocks of 4096 bytes give 4,096,000,000
            // bytes; available counts only blocks usable by apps.
            info.size = stat.getBlockCountLong() * stat.getBlockSizeLong();
            info.available = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            info.size = 0;
            info.available = 0;
        }
        return info;
    }

    /** Total memory (RAM) of the device in bytes. */
    public static long getTotalMemory(Context context) {
        // Returns 0 when no context or service is available, so callers must read 0 as unknown.
        if (context == null) {
            return 0L;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0L;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Creates the file and its missing parent folders. With deleteOld an existing file is removed
     * first, so the new one starts empty.
     */
    public static boolean createFile(String path, boolean deleteOld) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // An existing file without deleteOld counts as success and keeps its content.
        if (file.exists()) {
            if (!deleteOld) {
                return true;
            }
            // deleteFile also removes a folder at that path together with everything in it.
            deleteFile(file);
        }
        File parent = file.getParentFile();
        // Fails only when missing parent folders cannot be made.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            // createNewFile gives false if the file appeared in the meantime, and an IOException,
            // such as one from missing permission, also gives false.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        return deleteFile(file);
    }

    /**
     * Deletes the file at path. A folder is deleted with its content when recursive is true, and
     * only when empty otherwise. A missing file counts as deleted.
     */
    public static boolean delete(String path, boolean recursive) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        // File.delete fails on a non-empty folder, which is what keeps the non-recursive case
        // limited to empty folders.
        return recursive ? deleteFile(file) : file.delete();
    }

    /** Deletes a file, or a folder with everything in it; true when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // listFiles gives null when the folder cannot be read; the children are then skipped
            // and the final delete reports the outcome.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored; any child left behind makes the folder's own
                    // delete fail below.
                    deleteFile(child);
                }
            }
        }
        // Also succeeds when the file vanished between the checks and the delete.
        return file.delete() || !file.exists();
    }

    /** The last path segment, extension included; "" for an empty path. */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // A trailing separator is dropped so a folder path gives the folder's name: /a/b/ gives b.
        String trimmed = path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
        int index = trimmed.lastIndexOf(File.separatorChar);
        return index < 0 ? trimmed : trimmed.substring(index + 1);
    }

    /** The file name of the path without its extension. */
    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that only start with a dot whole: .nomedia stays .nomedia, while
        // photo.jpg gives photo.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** A name as shown to the user: the file name without its extension. */
    public static String getDisplayName(String name) {
        return getNameWithoutExtension(name);
    }

    /**
     * The extension of the file name, with its leading dot when withDot is true ("a.jpg" gives
     * ".jpg" or "jpg"); "" when the name has none.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // A leading dot (.nomedia) or a trailing one (file.) gives no extension, so both return an
        // empty string.
        if (dot <= 0 || dot == name.length() - 1) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /**
     * The absolute, normalized form of the path (symbolic links resolved when canonical is true);
     * null for an empty path or one that cannot be resolved.
     */
    public static String getSafePath(String path, boolean canonical) {
        // A path holding a NUL character is refused before any File is made.
        if (TextUtils.isEmpty(path) || path.indexOf('\0') >= 0) {
            return null;
        }
        File file = new File(path);
        if (!canonical) {
            return file.getAbsolutePath();
        }
        try {
            // Resolves . and .. segments and symbolic links and can throw IOException, which gives
            // null.
            return file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    /** True when the extension's MIME type is a video type. */
    public static boolean isVideoFile(String path) {
        String mime = getMimeType(path);
        return mime != null && mime.startsWith("video/");
    }

    /** True for a path that gets the video badge in the album lists: a video file. */
    public static boolean isBadgePath(String path) {
        return isVideoFile(path);
    }

    /**
     * True when the path lies in a hidden folder: a folder whose name starts with a dot, or one
     * holding a .nomedia file. The media scanner skips such folders, so the albums are private.
     */
    public static boolean isHiddenFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // For a file the walk starts at its parent, so the file's own name is not tested.
        File dir = file.isDirectory() ? file : file.getParentFile();
        while (dir != null) {
            String name = dir.getName();
            // The length and .. checks keep the segments . and .. from counting as hidden names.
            if (name.startsWith(".") && name.length() > 1 && !"..".equals(name)) {
                return true;
            }
            // Looks for .nomedia in every folder up to the root, one disk check per level.
            if (new File(dir, NO_MEDIA).exists()) {
                return true;
            }
            dir = dir.getParentFile();
        }
        return false;
    }

    /** Same check as {@link #isHiddenFile(String)}. */
    public static boolean isPrivateFolder(String path) {
        return isHiddenFile(path);
    }

    /** Same check as {@link #isHiddenFile(String)}. */
    public static boolean isLockedPath(String path) {
        return isHiddenFile(path);
    }

    /** Same check as {@link #isHiddenFile(String)}. */
    public static boolean isLocked(Context context, String path) {
        return isHiddenFile(path);
    }

    /** Same check as {@link #isHiddenFile(String)}. */
    public static boolean isSpecialFolder(String path) {
        return isHiddenFile(path);
    }

    private static String getMimeType(String path) {
        // Lowercased so MP4 and mp4 look up alike.
        String extension = getExtension(path, false).toLowerCase(Locale.ROOT);
        if (extension.isEmpty()) {
            return null;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null) {
            mime = URLConnection.guessContentTypeFromName("a." + extension);
        }
        if (mime == null && VIDEO_EXTENSIONS.contains(extension)) {
            // Example: an mkv type missing from both tables gives video/mkv, enough for the
            // startsWith check in isVideoFile.
            mime = "video/" + extension;
        }
        return mime;
    }

    private static String withSeparator(String path) {
        // Appends a separator only when missing: /data gives /data/, and /data/ stays as it is.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
