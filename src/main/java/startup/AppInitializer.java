/*
 * Holds one static call that turns on AppCompat vector support for the whole process; initAll has
 * to run before any layout that uses vector resources is inflated.
 */
package startup;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Process-wide settings of the UI libraries, made once before the first screen.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    /** Lets AppCompat inflate vector drawables from resources everywhere (menus, compound drawables). */
    public static void initAll() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
