/*
 * Builds two locale-adapted date formats once, in the constructor, and reuses them for every call.
 * A listing therefore formats many items without building a formatter each time.
 */
package app.gallery.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Section titles of the timeline and search: a day or a month in the language of the context.
 * One instance serves one listing; it is not shared between threads.
 */
public class DateFormatter {

    private final SimpleDateFormat dayFormat;
    private final SimpleDateFormat monthFormat;

    public DateFormatter(Context context) {
        // Only the first locale counts. The locale is fixed at construction, so a later language
        // change needs a new instance.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // These are skeletons, not fixed patterns, so the platform reorders the fields for each
        // locale.
        dayFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, "yMMMdEEE"), locale);
        monthFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, "yMMMM"), locale);
    }

    /** The day of a time in milliseconds, e.g. "Tue, Mar 5, 2024". */
    public String formatDate(long timeMillis) {
        return dayFormat.format(new Date(timeMillis));
    }

    /** The month of a time in milliseconds, e.g. "March 2024". */
    public String formatMonth(long timeMillis) {
        return monthFormat.format(new Date(timeMillis));
    }
}
