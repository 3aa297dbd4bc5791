/*
 * Decides cheaply, without holding pixels, whether a picked path points to an image the editors
 * can open.
 */
package app.file;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Checks that a picked file can be used by the editors: it exists, is not empty and decodes as
 * an image.
 */
public final class FileValidator {

    private FileValidator() {
    }

    /**
     * Reads only the image bounds, so large pictures are checked without decoding them.
     */
    public static boolean isValid(Context context, String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Directories and empty files fail before any decoding is attempted.
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Bounds-only decoding returns no bitmap but fills outWidth and outHeight; an undecodable
        // file leaves them at 0 or -1.
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
