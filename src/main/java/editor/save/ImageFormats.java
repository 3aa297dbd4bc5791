/*
 * Maps the path of a picture to the extension its edit is saved with, and always returns one of
 * the formats entries; a null path gives jpg.
 */
package editor.save;

import java.util.Locale;

/**
 * File formats the editors write. Indexes 0 and 1 are JPEG (no alpha), index 2 is PNG.
 */
public final class ImageFormats {
    public static final String[] formats = {"jpg", "jpeg", "png"};

    private ImageFormats() {
    }

    /**
     * The format to save an edit of the picture at path in: its own extension when it is one of
     * the formats, PNG for other formats that may hold alpha (webp, gif), else JPEG.
     */
    public static String getFormat(String path) {
        if (path == null) {
            return formats[0];
        }
        int dot = path.lastIndexOf('.');
        // The text after the last dot is lower-cased with Locale.US, so the match does not depend
        // on the device language. Example: /a/IMG.WEBP gives webp and therefore png, and a path
        // without a dot gives an empty extension and therefore jpg.
        String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
        for (String format : formats) {
            if (format.equals(ext)) {
                return format;
            }
        }
        if (ext.equals("webp") || ext.equals("gif")) {
            return formats[2];
        }
        return formats[0];
    }
}
