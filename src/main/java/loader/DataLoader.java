/*
 * Eagerly created singleton that runs the gallery data start-up at most once: the first init with
 * a non-null context attaches the application and starts the media load.
 */
package loader;

import android.app.Application;
import android.content.Context;

import app.gallery.album2.MediaDataManager;
import common.AppContext;

/**
 * Starts the gallery data layer for the photo editor: attaches the application context and
 * begins the first media load when none ran yet.
 */
public class DataLoader {

    private static final DataLoader instance = new DataLoader();

    private boolean initialized;

    private DataLoader() {
    }

    public static DataLoader getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        // A null context leaves the flag unset, so a later call with a real context can still do
        // the start-up.
        if (initialized || context == null) {
            return;
        }
        initialized = true;
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            AppContext.getInstance().attach((Application) app);
        }
        MediaDataManager.getInstance().loadData();
    }
}
