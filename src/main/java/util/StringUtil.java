/*
 * Wraps the platform's text comparison, so callers compare char sequences without checking for
 * null.
 */
package util;

import android.text.TextUtils;

/**
 * Null-safe string comparison.
 */
public class StringUtil {

    private StringUtil() {
    }

    /** True when both are null or hold the same characters. */
    public static boolean isEqual(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }
}
