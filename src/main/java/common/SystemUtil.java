/*
 * Answers two device questions: whether the API level has a system dark theme, and whether any
 * activity handles the security settings action.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * System feature checks.
 */
public class SystemUtil {

    private SystemUtil() {
    }

    /** True from Android 10 on, where the system has a dark theme. */
    public static boolean isDarkModeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * True when the device has no security settings screen, so the general settings screen must
     * be opened instead.
     */
    public static boolean useGeneralSettings() {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            // Without an attached app context the check cannot run, so the general settings screen
            // is assumed.
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        // resolveActivity returns null when no installed activity handles the action.
        return intent.resolveActivity(context.getPackageManager()) == null;
    }
}
