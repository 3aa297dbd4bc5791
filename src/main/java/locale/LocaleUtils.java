/*
 * Gives the locale the app's resources use, falling back to the JVM default when no app context is
 * attached or its locale list is empty.
 */
package locale;

import android.content.Context;

import java.util.Locale;

import common.AppContext;

/**
 * The locale the app's resources currently use.
 */
public class LocaleUtils {

    private LocaleUtils() {
    }

    /** The first locale of the app's configuration, or the JVM default before the app is up. */
    public static Locale getCurrentLocale() {
        Context context = AppContext.getInstance().getContext();
        if (context != null && !context.getResources().getConfiguration().getLocales().isEmpty()) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return Locale.getDefault();
    }
}
