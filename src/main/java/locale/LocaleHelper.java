/*
 * Keeps each activity in step with the app's language setting. wrap gives the base context English
 * resources, and init records the choice an activity was created with. update puts English back
 * after configuration changes, resume recreates an activity whose recorded choice no longer
 * matches, and release drops the record. Every read of the setting goes through useEnglish, which
 * falls back to the system language when the settings cannot be read.
 */
package locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import app.gallery.util.AppSettings;

/**
 * Applies the app's language choice (English, or the system language) to each activity: the base
 * context is wrapped with the chosen locale, and an activity created under the other choice is
 * recreated when it comes back to the front.
 */
public class LocaleHelper {

    /** The language choice (true: English) each living activity was created with. */
    private static final Map<Activity, Boolean> created = new WeakHashMap<>();

    private LocaleHelper() {
    }

    /** Returns a context whose resources use the chosen language. */
    public static Context wrap(Context base) {
        if (base == null || !useEnglish()) {
            return base;
        }
        // Works on a copy so the base context's own configuration is not changed; with the English
        // setting off, the base is returned as is.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        return base.createConfigurationContext(configuration);
    }

    /** Records the language choice the activity is created with. */
    public static void init(Activity activity, Bundle savedInstanceState) {
        // The map is not thread-safe, so every access holds its lock; its weak keys let a
        // destroyed activity drop out even without release.
        synchronized (created) {
            created.put(activity, useEnglish());
        }
    }

    /**
     * Keeps the chosen language after a system configuration change, which would otherwise bring
     * back the system language.
     */
    public static void update(Activity activity, Configuration configuration) {
        if (configuration != null && useEnglish()) {
            configuration.setLocale(Locale.ENGLISH);
            activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }
    }

    /** Recreates the activity when the language choice changed while it was in the background. */
    public static void resume(Activity activity) {
        Boolean english;
        synchronized (created) {
            english = created.get(activity);
        }
        // An activity that was never passed to init has no record and is never recreated here.
        if (english != null && english != useEnglish()) {
            synchronized (created) {
                // The current choice is recorded first, so a later resume of this same instance
                // sees a match and does not recreate again.
                created.put(activity, useEnglish());
            }
            activity.recreate();
        }
    }

    /** Forgets the activity. */
    public static void release(Activity activity) {
        synchronized (created) {
            created.remove(activity);
        }
    }

    private static boolean useEnglish() {
        try {
            return AppSettings.getInstance().isUseEnglish();
        } catch (RuntimeException e) {
            // Settings not readable yet (no application context): keep the system language.
            return false;
        }
    }
}
