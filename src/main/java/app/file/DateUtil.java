/*
 * Supplies the date pattern used to name newly created files.
 */
package app.file;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats used to name the files the app creates.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * Format of a new photo's file name, e.g. "IMG_20240131_142501". A new instance each call,
     * since SimpleDateFormat is not thread safe.
     */
    public static SimpleDateFormat getFileNameFormat() {
        // The quoted IMG_ is literal text, and Locale.US keeps the digits ASCII whatever the
        // device language.
        return new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss", Locale.US);
    }
}
