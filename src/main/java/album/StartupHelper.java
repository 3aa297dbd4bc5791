/*
 * Supports the welcome screen's ordering: prepare attaches the application to AppContext before
 * loading begins, and runWhenReady defers the move to the main screen until the first media load
 * ends.
 */
package album;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.gallery.album2.MediaDataManager;
import common.AppContext;

/**
 * Startup work of the welcome screen: the data layer is prepared before the first load, and the
 * main screen opens only once that load has finished.
 */
public class StartupHelper {

    private StartupHelper() {
    }

    /** Makes sure the data layer can reach the application before loading starts. */
    public static void prepare(Context context) {
        Context app = context.getApplicationContext();
        // Nothing is attached when the application context is not an Application.
        if (app instanceof Application) {
            AppContext.getInstance().attach((Application) app);
        }
    }

    /**
     * Runs the action on the activity's UI thread after the first media load, unless the
     * activity was closed in between.
     */
    public static void runWhenReady(Activity activity, Runnable action) {
        // The action is posted to the UI thread whatever thread runWhenLoaded calls back on.
        MediaDataManager.getInstance().runWhenLoaded(() -> activity.runOnUiThread(() -> {
            // Checked when the action runs, so a welcome screen closed during the load does not
            // open the next screen.
            if (!activity.isFinishing()) {
                action.run();
            }
        }));
    }
}
