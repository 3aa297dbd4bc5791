package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the installed market app.
 */
public class MarketUtils {

    private MarketUtils() {
    }

    /** The market link of the package. */
    public static Uri marketUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }

    /** Opens the link; false when no installed app can open it. */
    public static boolean openUri(Activity activity, Uri uri) {
        try {
            // Started from an Activity, so no new-task flag is needed. Only a missing handler is
            // caught; other exceptions reach the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
