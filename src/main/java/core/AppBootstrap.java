/*
 * Performs process-wide setup exactly once: it attaches the application to AppContext and installs
 * a default uncaught-exception handler that logs and then hands off to the handler installed
 * before it.
 */
package core;

import android.app.Application;

import common.AppLog;
import common.AppContext;

/**
 * First setup of the process, run at the very start of Application.onCreate: the app context is
 * attached, and uncaught errors are logged before the previous handler ends the process.
 */
public class AppBootstrap {

    private static final AppBootstrap instance = new AppBootstrap();

    private boolean initialized;

    private AppBootstrap() {
    }

    public static AppBootstrap getInstance() {
        return instance;
    }

    /** Runs once per process; later calls do nothing. */
    public synchronized void init(Application app) {
        // The flag is checked and set under the instance lock, so concurrent callers cannot both
        // run the setup.
        if (initialized) {
            return;
        }
        initialized = true;
        AppContext.getInstance().attach(app);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            // The error is logged before the previous handler runs; if no handler was installed
            // before, only the logging happens.
            AppLog.e("AppBootstrap", error);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
