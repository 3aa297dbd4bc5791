/*
 * Formats a millisecond timestamp with a date pattern, in the default locale and time zone.
 */
package common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time in milliseconds with a date pattern.
 */
public class TimeUtils {

    /** Pattern used when none is given. */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    /** Formats the time with the pattern, or with {@link #DEFAULT_PATTERN} when it is null. */
    public static String format(long timeMillis, String pattern) {
        // A new formatter is built on every call, so threads never share a SimpleDateFormat, which
        // is not thread-safe. For example, 0 with the default pattern in UTC gives "1970-01-01
        // 00:00:00".
        SimpleDateFormat format = new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.getDefault());
        return format.format(new Date(timeMillis));
    }
}
