/*
 * Static wrappers around ShortcutManagerCompat that catch any exception, print it and return false
 * or an empty list instead. pinShortcut() checks isSupported() first, so an unsupported launcher
 * never gets a pin request.
 */
package feature;

import android.content.Context;
import android.content.IntentSender;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Home-screen shortcut features of the launcher: whether pinning is offered, pinning, updating
 * and listing the app's shortcuts. Failures are reported as false or an empty list.
 */
public final class FeatureUtil {

    private FeatureUtil() {
    }

    /**
     * Whether the launcher lets the app pin shortcuts to the home screen.
     */
    public static boolean isSupported(Context context) {
        // Any exception, including one from the launcher's side, counts as not supported.
        try {
            return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks the launcher to pin shortcut; callback (may be null) is sent once it is pinned.
     * False when pinning is not supported or the request was refused.
     */
    public static boolean pinShortcut(Context context, ShortcutInfoCompat shortcut, IntentSender callback) {
        // Checked first, so an unsupported launcher gets no request and the result is false.
        if (!isSupported(context)) {
            return false;
        }
        try {
            // True only means the launcher took the request; the user may still decline, and the
            // callback is what signals a completed pin.
            return ShortcutManagerCompat.requestPinShortcut(context, shortcut, callback);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces the label, icon and intent of already published shortcuts with the same ids.
     */
    public static boolean updateShortcuts(Context context, List<ShortcutInfoCompat> shortcuts) {
        try {
            // False when the update is refused or throws; the list is passed on as given.
            return ShortcutManagerCompat.updateShortcuts(context, shortcuts);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The app's shortcuts of the given kinds ({@link ShortcutManagerCompat#FLAG_MATCH_PINNED}
     * and the other match flags).
     */
    public static List<ShortcutInfoCompat> getShortcuts(Context context, int matchFlags) {
        try {
            return ShortcutManagerCompat.getShortcuts(context, matchFlags);
        } catch (Exception e) {
            e.printStackTrace();
            // A fresh empty list on failure, so callers can always iterate the result.
            return new ArrayList<>();
        }
    }
}
