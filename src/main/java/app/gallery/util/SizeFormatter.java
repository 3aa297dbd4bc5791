/*
 * Formats video lengths and item dates and times for labels, keeping two DateFormat objects in
 * static fields. formatDate and formatTime call init under the class lock, and init builds the
 * formats from the user's settings through the app context, or from the default locale when there
 * is no context. reset clears both fields so that the next label rebuilds them lazily, while
 * refresh rebuilds them at once. formatSize returns the time of day, not a size.
 */
package app.gallery.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

import app.format.TimeFormatter;
import common.AppContext;

/**
 * Labels of the media lists and preview: video lengths, and the date and time of an item in the
 * user's date format and 12/24-hour setting. The date formats are cached; {@link #reset()} drops
 * them when the configuration (language) changes and {@link #refresh()} rebuilds them at once.
 */
public class SizeFormatter {

    /**
     * Shared by every caller. DateFormat keeps internal state while formatting, so each use and
     * each rebuild goes through the synchronized methods.
     */
    private static DateFormat dateFormat;
    private static DateFormat timeFormat;

    private SizeFormatter() {
    }

    /** Builds the date formats if they are not there yet. */
    public static synchronized void init() {
        // build always sets both fields together, and reset always clears both, so a null in
        // either one means the formats have to be built.
        if (dateFormat == null || timeFormat == null) {
            build();
        }
    }

    /** Drops the cached formats; the next label builds them again for the current settings. */
    public static synchronized void reset() {
        dateFormat = null;
        timeFormat = null;
    }

    /** Rebuilds the formats now, after a setting that affects them changed. */
    public static synchronized void refresh() {
        build();
    }

    /** A video length in milliseconds, as m:ss or h:mm:ss. */
    public static String format(long durationMillis) {
        return TimeFormatter.formatTime(durationMillis);
    }

    /** The date part of a time in milliseconds. */
    public static synchronized String formatDate(long timeMillis) {
        // init and the format call run under the same lock, so a reset on another thread cannot
        // null dateFormat between the check and its use.
        init();
        return dateFormat.format(new Date(timeMillis));
    }

    /** The time-of-day part of a time in milliseconds. */
    public static synchronized String formatTime(long timeMillis) {
        init();
        return timeFormat.format(new Date(timeMillis));
    }

    /** The second label under the date, the time of day, as {@link #formatTime(long)}. */
    public static String formatSize(long timeMillis) {
        // Delegates to formatTime: 3 PM in a 24-hour setting gives the same text as formatTime,
        // not a file size.
        return formatTime(timeMillis);
    }

    private static void build() {
        Context context = AppContext.getInstance().getContext();
        // Without a context the fallback uses the JVM default locale with MEDIUM and SHORT styles,
        // so the user's 12/24-hour choice is not applied.
        if (context != null) {
            dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
            timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        } else {
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        }
    }
}
