/*
 * Only a static helper; the private constructor keeps the class from being instantiated.
 */
package app.util;

import android.text.TextUtils;

/**
 * Matches a material group's name against the name a download reports.
 */
public class NameUtil {

    private NameUtil() {
    }

    /**
     * True when both names are given and equal, ignoring case and surrounding spaces; a missing
     * name matches nothing.
     */
    public static boolean isSame(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return false;
        }
        // Example: " Summer " and "summer" match, while null and null do not.
        return a.trim().equalsIgnoreCase(b.trim());
    }
}
