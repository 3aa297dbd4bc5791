/*
 * Path helpers for downloaded resources: name and existence checks, the expected local paths of a
 * resource group's items, and folder listings.
 */
package app.file;

import android.text.TextUtils;

import com.prisario.photoeditor.entity.ResourceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download.DownloadHelper;
import app.download.ServerUrls;

/**
 * File helpers of the material shop and the editors' resource panels.
 */
public final class FileUtil {
    /** Resource groups of backgrounds, stored under {@link ServerUrls#backgroundUrl}. */
    public static final int TYPE_BACKGROUND = 0;
    /** Resource groups of stickers, stored under {@link ServerUrls#stickerUrl}. */
    public static final int TYPE_STICKER = 1;

    private FileUtil() {
    }

    /** True when the path names an existing file or folder; false for null or empty paths. */
    public static boolean exists(String path) {
        // isEmpty rules out both null and "" before a File is built.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The last segment of a path or URL, e.g. "a/b/frame_3.zip" gives "frame_3.zip", or
     * "frame_3" without the extension.
     */
    public static String getFileName(String path, boolean withExtension) {
        if (path == null) {
            return null;
        }
        String name = path;
        // The query is cut first, so "x/a.png?v=2" gives "a.png".
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        // With no '/', lastIndexOf gives -1 and the whole string is kept; a trailing '/' gives an
        // empty name.
        name = name.substring(name.lastIndexOf('/') + 1);
        if (!withExtension) {
            int dot = name.lastIndexOf('.');
            // Requiring dot > 0 keeps names that only start with a dot, such as ".nomedia", whole.
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }
        return name;
    }

    /**
     * The local paths of a downloaded resource group's files, in list order. A group is
     * downloaded into its own folder, one file per item named by the hash of its server URL
     * (see {@link app.download.BasePathResolver}).
     *
     * @param items     the group's {@link ResourceBean.GroupBean.DataListBean} items
     * @param groupName the group's name, which is also its folder name
     * @param type      {@link #TYPE_BACKGROUND} or {@link #TYPE_STICKER}
     */
    public static List<String> buildPathList(List<?> items, String groupName, int type) {
        // The folder is the type's base path with groupName appended directly; any type other than
        // TYPE_STICKER uses the background path.
        String groupDir = (type == TYPE_STICKER ? ServerUrls.stickerUrl : ServerUrls.backgroundUrl) + groupName;
        List<String> paths = new ArrayList<>();
        if (items == null) {
            return paths;
        }
        for (Object item : items) {
            // Every item must be a DataListBean, or the cast throws ClassCastException; the hash
            // is taken over the full URL, base included.
            String url = ServerUrls.baseUrl + ((ResourceBean.GroupBean.DataListBean) item).getUrl();
            paths.add(groupDir + "/" + DownloadHelper.normalizedHash(url));
        }
        return paths;
    }

    /**
     * The files in a folder (not the sub-folders themselves); with recursive, also the files of
     * all sub-folders. An unreadable or missing folder gives an empty list.
     */
    public static List<File> listFiles(File dir, boolean recursive) {
        List<File> result = new ArrayList<>();
        // listFiles returns null for a missing folder, a plain file or a read error; otherwise the
        // order of the entries is not guaranteed.
        File[] children = dir.listFiles();
        if (children == null) {
            return result;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (recursive) {
                    // Depth-first: a sub-folder's files are added at the point where that folder
                    // appears.
                    result.addAll(listFiles(child, true));
                }
            } else {
                result.add(child);
            }
        }
        return result;
    }
}
