/*
 * Reports whether the default locale lays text out right to left. It uses the platform's
 * locale-to-direction mapping, not any view's current direction setting.
 */
package common;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Layout direction of the current language.
 */
public class RtlUtil {

    private RtlUtil() {
    }

    /** True when the default locale is written right to left (Arabic, Hebrew, ...). */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
