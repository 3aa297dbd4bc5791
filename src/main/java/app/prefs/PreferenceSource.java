package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import common.AppContext;

/**
 * Names one SharedPreferences file and opens it on first use from the application context.
 */
public class PreferenceSource {

    public static final String DEFAULT_NAME = "gallery_preferences";

    private final String name;
    private SharedPreferences preferences;
    /** The context the file was opened from; a new application (a new test run) reopens it. */
    private Context openedFrom;

    public PreferenceSource() {
        this(DEFAULT_NAME);
    }

    public PreferenceSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Opens the file lazily, so stores can be created before the application is attached.
     */
    public synchronized SharedPreferences getPreferences() {
        Context context = AppContext.getInstance().getContext();
        if (preferences == null || (context != null && context != openedFrom)) {
            if (context == null) {
                throw new IllegalStateException("Preferences '" + name + "' used before the application was attached");
            }
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            openedFrom = context;
        }
        return preferences;
    }
}
