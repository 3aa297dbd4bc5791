/*
 * Text helpers used by the gallery: null-safe checks, integer parsing with a default,
 * locale-grouped counts, and finding the characters a file or album name may not hold.
 */
package app.gallery.util;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Text helpers: null-safe checks, lenient number parsing, counts in the user's number format and
 * the characters a file or album name may not hold.
 */
public class StringUtils {

    /** Characters that file systems refuse in a file or folder name. */
    private static final String ILLEGAL_NAME_CHARS = "\\/:*?\"<>|";

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** The text without leading and trailing white space; null stays null. */
    public static String trim(String text) {
        // Only the ends are trimmed: "  a b " becomes "a b".
        return text == null ? null : text.trim();
    }

    /** Parses a decimal int, ignoring surrounding spaces; defaultValue when it is not one. */
    public static int parseIntOrDefault(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Trimming lets " 42 " parse as 42. Text that does not fit an int, such as
            // "3000000000", or text like "4.5" throws NumberFormatException and falls to the
            // default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A count in the user's number format, with grouping ("12,345"). */
    public static String formatCount(long count) {
        // Uses the default locale at call time, so 12345 reads "12,345" in English and "12.345" in
        // German.
        return NumberFormat.getIntegerInstance().format(count);
    }

    /**
     * The characters of the text that a file name may not hold, each once and in order of first
     * appearance; "" when there are none.
     */
    public static String findIllegalChars(String text) {
        // Null or empty text returns at once with an empty result.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // LinkedHashSet drops repeats but keeps first-seen order: "a:b/c:" gives ":/".
        Set<Character> found = new LinkedHashSet<>();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Control characters such as tab or newline are reported as well, even though they are
            // not in the list.
            if (ILLEGAL_NAME_CHARS.indexOf(c) >= 0 || Character.isISOControl(c)) {
                found.add(c);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (Character c : found) {
            builder.append(c);
        }
        return builder.toString();
    }
}
