/*
 * Gives the relative folder, built from the platform's standard pictures directory name, under
 * which new albums are created.
 */
package util;

import android.os.Environment;

import java.io.File;

/**
 * Where new albums are made on a storage volume.
 */
public class PathUtil {

    private PathUtil() {
    }

    /** The folder, under a volume root, that holds new albums: "/Pictures". */
    public static String getAlbumSubPath() {
        return File.separator + Environment.DIRECTORY_PICTURES;
    }
}
