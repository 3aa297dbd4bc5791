/*
 * Decides whether the device runs that system by reading a system property through reflection,
 * then falls back to a case-insensitive check of the maker name.
 */
package common;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Detects Xiaomi's MIUI system, which has its own wallpaper and permission screens.
 */
public class MiuiUtil {

    private static final String KEY_MIUI_VERSION = "ro.miui.ui.version.name";

    private MiuiUtil() {
    }

    /** True when the system reports a MIUI version, or, failing that, a Xiaomi maker. */
    public static boolean isMiui() {
        String version = systemProperty(KEY_MIUI_VERSION);
        if (version != null && !version.isEmpty()) {
            return true;
        }
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static String systemProperty(String key) {
        try {
            // SystemProperties is a hidden platform class reached by reflection. Any failure, such
            // as a missing class or denied access, gives null, and isMiui then falls back to the
            // maker check.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
