/*
 * Decides how a media file is treated, first from its name and, where the name is not enough, from
 * its first bytes read by readHeader. Files in the private set use a name scheme after
 * StorageUtils.HIDDEN_PREFIX whose first part gives the kind, so their real extension is not used.
 * Only the animation test is cached, keyed by path, until clearCache. The rest covers album
 * folders (bucket ids, names, new-album paths, and a writability check that may create the folder)
 * and hands files to MediaStore or to the hidden-file scan.
 */
package app.gallery.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.resources.R;
import common.ToastUtil;
import hiddenfile.HiddenFileScanner;
import common.AppContext;
import imageset.ImageSetManager;
import storage.StorageUtils;

/**
 * Media kind checks (video, GIF, animated, editable) worked out from file names and file headers,
 * album folder helpers and MediaStore scans.
 */
public class MediaUtils {

    /**
     * Compared against extensionOf, so entries must be lower case and without a dot.
     */
    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "m4v", "3gp", "3g2", "mkv", "webm", "avi", "mov", "wmv", "flv", "ts", "mpg", "mpeg", "rmvb", "asf"));
    /** Image formats the decoder and the editor read. */
    private static final Set<String> DECODABLE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "webp", "bmp", "gif", "heic", "heif"));
    /** Sides above this many pixels, or a side ratio above 3, are shown in the zoomable view. */
    private static final int LARGE_SIDE = 4096;

    /** Header checks already made, by path; cleared with {@link #clearCache()}. */
    private static final Map<String, Boolean> animatedCache = new HashMap<>();

    private MediaUtils() {
    }

    /** The extension in lower case without the dot; "" when there is none. */
    private static String extensionOf(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Uses the last dot of the file name only, so "clip.MP4" gives "mp4" and "a.tar.gz" gives
        // "gz". A dot in a folder name is ignored because getName drops the folders.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** Video by file extension; private files carry their kind in the name (ijoy_hf_v_...). */
    public static boolean isVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String name = new File(path).getName();
        // For private names the letter after the prefix decides alone: v_ is a video and anything
        // else is not, whatever the extension.
        if (name.startsWith(StorageUtils.HIDDEN_PREFIX)) {
            return name.startsWith(StorageUtils.HIDDEN_PREFIX + "v_");
        }
        return VIDEO_EXTENSIONS.contains(extensionOf(path));
    }

    public static boolean isVideo(ImageEntity image) {
        // Either the entity's own flag or the path test is enough; null gives false.
        return image != null && (image.isVideo() || isVideo(image.getPath()));
    }

    /** GIF by extension (also the extension kept in a private name) or by the file header. */
    public static boolean isGif(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String name = new File(path).getName();
        // The cheap name checks run first; only after they fail is the file opened.
        if ("gif".equals(extensionOf(path)) || name.startsWith(StorageUtils.HIDDEN_PREFIX + "i_gif_")) {
            return true;
        }
        byte[] head = readHeader(path, 6);
        // readHeader returns null below 3 bytes, so this 3-byte slice is always in range.
        return head != null && new String(head, 0, 3).equals("GIF");
    }

    public static boolean isGif(ImageEntity image) {
        // A video entity never counts as a GIF, even with a .gif path.
        return image != null && image.isImage() && isGif(image.getPath());
    }

    /**
     * True for files that play as an animation: GIFs and animated WebP (the VP8X header with
     * its animation flag). Results are cached by path.
     */
    public static boolean isAnimatedPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The lock is held only for the map lookup and the store, not during the file read, so
        // lookups are not held up by disk I/O. Two threads missing on the same path may both read
        // it, and both store the same answer.
        synchronized (animatedCache) {
            Boolean cached = animatedCache.get(path);
            if (cached != null) {
                return cached;
            }
        }
        boolean animated;
        byte[] head = readHeader(path, 21);
        if (head == null) {
            // For a missing file, an unreadable file or one under 3 bytes, this falls back to the
            // extension, so a .gif counts as animated and a WebP does not.
            animated = "gif".equals(extensionOf(path));
        } else if (new String(head, 0, 3).equals("GIF")) {
            animated = true;
        } else {
            // WebP layout: bytes 0-3 are RIFF, 8-11 are WEBP, 12-15 are VP8X, and byte 20 holds
            // the flags. The length test is needed because files under 21 bytes come back as a
            // shorter array, and head[20] would throw.
            animated = head.length >= 21 && new String(head, 0, 4).equals("RIFF") && new String(head, 8, 4).equals("WEBP")
                    && new String(head, 12, 4).equals("VP8X") && (head[20] & 0x02) != 0;
        }
        synchronized (animatedCache) {
            // Answers for missing files are cached too, so a file that appears later keeps the
            // cached answer until clearCache.
            animatedCache.put(path, animated);
        }
        return animated;
    }

    public static boolean isAnimated(ImageEntity image) {
        // isGif catches GIFs by name or header; an animated WebP passes only through
        // isAnimatedPath.
        return image != null && image.isImage() && (isGif(image) || isAnimatedPath(image.getPath()));
    }

    /** Forgets the header checks, so files that changed are looked at again. */
    public static void clearCache() {
        synchronized (animatedCache) {
            animatedCache.clear();
        }
    }

    /** Grid cells show their tag (GIF) for animated images. */
    public static boolean shouldShowInfo(ImageEntity image) {
        // This method and the three below all return isAnimated(image), so a change to the tag
        // rule has to be made in all four.
        return isAnimated(image);
    }

    public static boolean isInfoVisible(ImageEntity image) {
        return isAnimated(image);
    }

    public static boolean needsInfoBadge(ImageEntity image) {
        return isAnimated(image);
    }

    public static boolean hasBadge(ImageEntity image) {
        return isAnimated(image);
    }

    /** Very large or very long images open in the zoomable photo view. */
    public static boolean usePhotoView(ImageEntity image) {
        if (image == null || !image.isImage()) {
            return false;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        if (w <= 0 || h <= 0) {
            return false;
        }
        int longSide = Math.max(w, h);
        int shortSide = Math.min(w, h);
        // Example: 3000x1000 gives 3000 > 3000, which is false, while 3001x1000 and 5000x4000 are
        // true. Unknown sizes (0 or negative) were already turned away above.
        return longSide > LARGE_SIDE || longSide > shortSide * 3;
    }

    /** True when the file is present and not empty. */
    public static boolean isAvailable(ImageEntity image) {
        if (image == null || TextUtils.isEmpty(image.getPath())) {
            return false;
        }
        File file = new File(image.getPath());
        // A folder or a zero-length file counts as not available.
        return file.isFile() && file.length() > 0;
    }

    /**
     * True when the file cannot be opened as a still image: missing, empty, or of a format the
     * decoder does not read (videos included).
     */
    public static boolean isUnsupported(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return true;
        }
        String name = file.getName();
        if (name.startsWith(StorageUtils.HIDDEN_PREFIX)) {
            String[] parts = name.substring(StorageUtils.HIDDEN_PREFIX.length()).split("_");
            // After the prefix, the first part must be i and the second a decodable extension. So
            // i_jpg_... passes, while v_mp4_... and i_xyz_... do not, and a name with no
            // underscore fails the length test.
            return parts.length < 2 || !"i".equals(parts[0]) || !DECODABLE_EXTENSIONS.contains(parts[1].toLowerCase(Locale.ROOT));
        }
        // Videos land here too, since VIDEO_EXTENSIONS and DECODABLE_EXTENSIONS share no entry.
        return !DECODABLE_EXTENSIONS.contains(extensionOf(path));
    }

    public static boolean isUnsupported(ImageEntity image) {
        return image == null || isUnsupported(image.getPath());
    }

    /** Still images of a readable format can be edited; GIFs and videos cannot. */
    public static boolean canEditImage(ImageEntity image) {
        // GIFs are excluded explicitly, even though gif is a decodable extension.
        return image != null && image.isImage() && !isGif(image) && !isUnsupported(image);
    }

    /** True for a file kept in the private hidden folder. */
    public static boolean isPrivacyImage(ImageEntity image) {
        if (image == null || TextUtils.isEmpty(image.getPath())) {
            return false;
        }
        File file = new File(image.getPath());
        File parent = file.getParentFile();
        // Either test is enough: the prefixed name in any folder, or any file inside a folder
        // named HIDDEN_DIR_NAME.
        return file.getName().startsWith(StorageUtils.HIDDEN_PREFIX)
                || (parent != null && StorageUtils.HIDDEN_DIR_NAME.equals(parent.getName()));
    }

    /** The album (bucket) id of a file: the hash of its lower-cased folder path. */
    public static int getBucketId(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File parent = new File(path).getParentFile();
        // Paths that differ only in case share an id. An empty path and a path with no parent both
        // give 0.
        return parent == null ? 0 : parent.getAbsolutePath().toLowerCase().hashCode();
    }

    /** The album name of an album path: its last folder name. */
    public static String getBucketName(String albumPath) {
        return getFileName(albumPath);
    }

    /** The last name of the path, without trailing separators. */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String p = path.trim();
        // Strips trailing separators but never the last character, so "/a/Trip//" becomes
        // "/a/Trip" and gives "Trip", while "/" is kept.
        while (p.length() > 1 && p.endsWith(File.separator)) {
            p = p.substring(0, p.length() - 1);
        }
        return new File(p).getName();
    }

    /** The folder of a new album of that name under Pictures on the primary storage. */
    public static File getAlbumDir(String name) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A null or blank name resolves to the Pictures folder itself.
        return new File(pictures, name == null ? "" : name.trim());
    }

    /** The path offered for a new album: Pictures/"New album N" with the first N not taken. */
    public static String getDefaultAlbumPath(Context context) {
        String base = context.getString(R.string.new_album);
        // Tries numbers 1 to 999 in order and returns the first folder that does not exist; if 1
        // and 2 exist, number 3 is returned. The folder is not created here.
        for (int i = 1; i < 1000; i++) {
            File dir = getAlbumDir(base + " " + i);
            if (!dir.exists()) {
                return dir.getAbsolutePath();
            }
        }
        // When all 999 are taken, the current time in milliseconds is used as the number, without
        // an existence check.
        return getAlbumDir(base + " " + System.currentTimeMillis()).getAbsolutePath();
    }

    /** The album typed into the create-album box is a path; this is the one offered first. */
    public static String getDefaultAlbumName(Context context) {
        return getDefaultAlbumPath(context);
    }

    /**
     * True when files can be put into the album folder (created when missing); otherwise the
     * user is told and false returned. An album that already holds every item refuses too.
     */
    public static boolean checkAlbumWritable(Context context, List<ImageEntity> images, String albumPath) {
        if (TextUtils.isEmpty(albumPath)) {
            ToastUtil.show(context, R.string.data2_album_not_writable);
            return false;
        }
        File dir = new File(albumPath);
        // mkdirs runs only when the folder is missing, so calling this check may leave a new empty
        // folder behind. A plain file at that path fails isDirectory.
        if ((!dir.exists() && !dir.mkdirs()) || !dir.isDirectory() || !dir.canWrite()) {
            ToastUtil.show(context, R.string.data2_album_not_writable);
            return false;
        }
        // A null or empty list skips the already-in-album test. Paths are compared ignoring case,
        // and one item from elsewhere lets the whole batch through: with two of three items
        // already inside, the result is still true.
        if (images != null && !images.isEmpty()) {
            String folder = dir.getAbsolutePath();
            boolean allInside = true;
            for (ImageEntity image : images) {
                File parent = new File(image.getPath()).getParentFile();
                if (parent == null || !parent.getAbsolutePath().equalsIgnoreCase(folder)) {
                    allInside = false;
                    break;
                }
            }
            if (allInside) {
                ToastUtil.show(context, R.string.data2_already_in_album);
                return false;
            }
        }
        return true;
    }

    /** Asks MediaStore to index the file (a new, moved or changed file). */
    public static void scanFile(String path) {
        Context context = AppContext.getInstance().getContext();
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        // MediaScannerConnection.scanFile runs asynchronously with no callback here, so the index
        // may lag behind the return. Without a context or a path, nothing happens.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Takes into the private set the hidden files that have no row (for example after the app
     * data was cleared); returns how many were added.
     */
    public static int scanMedia() {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return 0;
        }
        // HiddenFileScanner lists the files and ImageSetManager.processItems decides which are
        // new. Without a context nothing is scanned and 0 is returned.
        return ImageSetManager.getInstance().processItems(new HiddenFileScanner(context).listHiddenImages());
    }

    /** The first bytes of the file, or null when it cannot be read. */
    private static byte[] readHeader(String path, int length) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] buffer = new byte[length];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // A single read may return fewer bytes than asked for, so reading continues until the
            // length is filled or the stream ends.
            while (read < length) {
                int n = in.read(buffer, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Under 3 bytes counts as unreadable, which guarantees that callers can slice the
            // first three bytes.
            if (read < 3) {
                return null;
            }
            // A shorter file gives a trimmed array, so callers that need a fixed offset must check
            // the length.
            return read == length ? buffer : Arrays.copyOf(buffer, read);
        } catch (IOException e) {
            // To callers, read errors look the same as a missing file.
            return null;
        }
    }
}
