// Stand-in for the maker's com.lb.library.AndroidUtil (closed library, no registry serves it):
// a small working replacement written from the app's calls.
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Activity helpers: start a screen, end a screen, and the one-time library setup.
 */
public final class AndroidUtil {

    private static Context appContext;

    private AndroidUtil() {
    }

    /**
     * Keeps the application context, used to start screens from non-activity contexts. key is
     * the app's key for the maker's online services, which this stand-in does not have.
     */
    public static void initialize(Context context, int key) {
        appContext = context.getApplicationContext();
    }

    /**
     * Starts the activity class; a null or non-activity context starts it in a new task from the
     * application context.
     */
    public static void start(Context context, Class<? extends Activity> activityClass) {
        Context from = context != null ? context : appContext;
        Intent intent = new Intent(from, activityClass);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    /**
     * Finishes the activity unless it is already finishing.
     */
    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
