/*
 * Forces the night bits of the application's Resources to match a flag the app supplies.
 * setNightModeProvider installs the flag's source and applies it once. After that, onConfigChanged
 * must be called with each new configuration to apply it again. Without a provider nothing is
 * changed.
 */
package ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.function.BooleanSupplier;

import common.AppContext;

/**
 * Keeps the night flag of the application's resources on the app's own choice rather than the
 * system's: a provider says whether the app is in night mode, and each configuration change is
 * corrected to match it.
 */
public final class UiHelper {

    /**
     * Not volatile; applyNightMode copies it into a local, so one call uses a single provider
     * throughout.
     */
    private static BooleanSupplier nightModeProvider;

    private UiHelper() {
    }

    /** Sets the source of the app's night mode and applies it to the application at once. */
    public static void setNightModeProvider(BooleanSupplier provider) {
        nightModeProvider = provider;
        // Skipped when no application context is available yet; the next onConfigChanged applies
        // the mode instead.
        Context context = AppContext.getInstance().getContext();
        if (context != null) {
            applyNightMode(context);
        }
    }

    /** Called with the new configuration of the application; re-applies the app's night mode. */
    public static void onConfigChanged(Context context, Configuration newConfig) {
        // newConfig is only checked for null; the night bits are read back from the context's
        // resources.
        if (context != null && newConfig != null) {
            applyNightMode(context);
        }
    }

    private static void applyNightMode(Context context) {
        BooleanSupplier provider = nightModeProvider;
        if (provider == null) {
            return;
        }
        Resources resources = context.getResources();
        // Works on a copy, so the resources' own configuration changes only through
        // updateConfiguration.
        Configuration config = new Configuration(resources.getConfiguration());
        int night = provider.getAsBoolean() ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        // Updates only when the bits differ, which avoids a resource update on every change.
        // Example: with the provider true and uiMode 0x11, the bits 0x10 differ from 0x20, so
        // uiMode becomes (0x11 & ~0x30) | 0x20 = 0x21 and the type bits are kept.
        if ((config.uiMode & Configuration.UI_MODE_NIGHT_MASK) != night) {
            config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | night;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
