/*
 * Lazily creates one Handler bound to the main looper. The volatile field and the second null
 * check inside the lock make racing threads get the same instance.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The one handler on the main thread, for posting work from background threads to the UI.
 */
public class MainHandler extends Handler {

    private static volatile MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }
}
