/*
 * Holds the current AppTheme for the whole process, together with its listeners. The theme is
 * chosen lazily from the definition, the saved mode and the system night flag. setCurrentTheme
 * swaps it under the instance lock and then notifies the listeners outside the lock on the calling
 * thread, so a listener may call back into the manager. Lazy setup through getTheme sets a theme
 * without notifying anyone.
 */
package theme;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.gallery.util.AppSettings;
import apptheme.AppTheme;
import apptheme.AppThemeFactory;
import skin.ThemeDefinition;

/**
 * Keeps the app's current theme and tells the registered listeners when it changes. The themes
 * come from the registered {@link ThemeDefinition}; the saved theme mode picks one of them
 * (0 follows the system night flag, 1 light, 2 dark).
 */
public class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();

    /**
     * Copy-on-write, so a listener may unregister during a notification without disturbing the
     * loop.
     */
    private final List<EditorListener> listeners = new CopyOnWriteArrayList<>();
    private ThemeDefinition definition;
    /**
     * Null until first requested or set; guarded by this.
     */
    private AppTheme theme;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    public void register(EditorListener listener) {
        // Duplicates are ignored, so a listener registered twice still hears each change once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(EditorListener listener) {
        listeners.remove(listener);
    }

    /**
     * Installs the app's themes. With applyNow the theme of the saved mode becomes current at
     * once; otherwise a theme already in use is kept.
     */
    public void register(ThemeDefinition definition, boolean applyNow) {
        boolean apply;
        synchronized (this) {
            this.definition = definition;
            // The first registration always applies a theme, even without applyNow, because none
            // is in use yet.
            apply = applyNow || theme == null;
        }
        if (apply) {
            // Called after leaving the lock; setCurrentTheme notifies the listeners only if the
            // chosen theme is a different instance.
            setCurrentTheme(themeForSettings());
        }
    }

    /** The registered definition; a default one is installed on first use. */
    public synchronized ThemeDefinition getDefinition() {
        if (definition == null) {
            // Created lazily under the lock, so callers that arrive at the same time on first use
            // share one default.
            definition = new ThemeDefinition();
        }
        return definition;
    }

    /** The factory of the light and dark themes, which is the registered definition. */
    public AppThemeFactory getThemeFactory() {
        return getDefinition();
    }

    /**
     * The theme the user's settings choose: the saved mode, and for mode 0 the system night flag
     * of the application.
     */
    public Theme getCustomTheme() {
        // Unlike getTheme, this ignores the current theme and evaluates the settings again on
        // every call.
        return themeForSettings();
    }

    /** The theme in use; before any theme is set, the one the settings choose. */
    public synchronized Theme getTheme() {
        if (theme == null) {
            // Stored without notifying listeners, because none of them has seen an earlier theme.
            theme = themeForSettings();
        }
        return theme;
    }

    public Theme getCurrentTheme() {
        return getTheme();
    }

    /** Applies a theme the user picked. */
    public void setTheme(AppTheme theme) {
        setCurrentTheme(theme);
    }

    /**
     * Makes theme current and, when it differs from the one in use, tells every listener.
     */
    public void setCurrentTheme(AppTheme theme) {
        synchronized (this) {
            // The comparison is by identity, so an equal but distinct theme object still counts as
            // a change; null is ignored.
            if (theme == null || theme == this.theme) {
                return;
            }
            this.theme = theme;
        }
        // Runs outside the lock on the caller's thread; each listener receives the theme as a
        // SkinResource, and its default methods pass it down to onThemeChanged.
        for (EditorListener listener : listeners) {
            listener.onSkinChanged((SkinResource) theme);
        }
    }

    private AppTheme themeForSettings() {
        // The night flag is read on every call, so mode 0 follows the system's setting at that
        // moment.
        return getDefinition().getTheme(AppSettings.getInstance().getThemeMode(), isSystemNight());
    }

    /** The night flag of the system configuration, which app-level overrides do not touch. */
    private static boolean isSystemNight() {
        // Example: uiMode 0x21 keeps 0x20 under the night mask, which is UI_MODE_NIGHT_YES, so the
        // result is true; 0x11 keeps 0x10, so it is false.
        int uiMode = Resources.getSystem().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
