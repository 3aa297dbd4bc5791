/*
 * Turns millisecond counts into text: spans become clock-style strings by integer division into
 * hours, minutes and seconds, and instants go through SimpleDateFormat in the default locale. All
 * methods are static and no state is kept.
 */
package app.format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats play positions and durations ("4:05", "1:02:03") and dates with a pattern.
 */
public class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * A time span in milliseconds as m:ss, or h:mm:ss from one hour on; negative spans count as
     * zero.
     */
    public static String formatTime(long millis) {
        // Integer division drops the remainder, so 59,999 ms gives 59 s and shows as 0:59, while
        // 3,723,000 ms gives 1 h, 2 min and 3 s and shows as 1:02:03.
        long totalSeconds = Math.max(0L, millis) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** A media duration in milliseconds, formatted like {@link #formatTime(long)}. */
    public static String formatDuration(long millis) {
        return formatTime(millis);
    }

    /** A point in time in milliseconds with the given date pattern. */
    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
