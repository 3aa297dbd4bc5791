/*
 * Lazily builds and caches one light and one dark AppTheme. Both getters are synchronized on the
 * factory instance, so concurrent first calls build each theme only once, and every later call
 * returns that same object.
 */
package apptheme;

import android.content.Context;

import app.resources.R;
import common.AppContext;

/**
 * Builds the light and dark app themes from their styles, once each, with the application
 * context.
 */
public class AppThemeFactory {

    private AppTheme lightTheme;
    private AppTheme darkTheme;

    public synchronized AppTheme getLightTheme() {
        if (lightTheme == null) {
            lightTheme = new AppTheme(requireContext(), R.style.Theme_Gallery_Light);
        }
        return lightTheme;
    }

    public synchronized AppTheme getDarkTheme() {
        if (darkTheme == null) {
            darkTheme = new AppTheme(requireContext(), R.style.Theme_Gallery_Dark);
        }
        return darkTheme;
    }

    private static Context requireContext() {
        Context context = AppContext.getInstance().getContext();
        // Throwing here keeps a theme with a null context from being cached; the field stays null
        // after the throw, so a later call tries again.
        if (context == null) {
            throw new IllegalStateException("themes are built after the application is attached");
        }
        return context;
    }
}
