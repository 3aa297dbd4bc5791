/*
 * Answers whether a package is installed, builds a market link from a package name and starts a
 * view activity for such a link.
 */
package common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Installed-app checks and the store page of an app.
 */
public class PackageUtil {

    private PackageUtil() {
    }

    /** True when the package is installed on the device. */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details; all that matters is whether
            // NameNotFoundException is thrown.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The store link of the app, opened by whichever market app is installed. */
    public static String getMarketUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    /** Opens the link in a market app; false when no app can open it. */
    public static boolean openMarket(Context context, String marketUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise the platform throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException becomes false; any other exception propagates to the
            // caller.
            return false;
        }
    }
}
