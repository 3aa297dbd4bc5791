/*
 * Connects ThemeManager to tint listeners. The manager subscribes itself as an EditorListener
 * while it has at least one listener. On each theme change it casts the theme to TintInfo and
 * passes it to every listener in registration order. Listeners get no tint when they register;
 * they call getTintInfo for the current one.
 */
package tint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import theme.EditorListener;
import theme.Theme;
import theme.ThemeManager;

/**
 * Hands the current theme's tint to views that tint their icons, and again to each of them
 * whenever the theme changes.
 */
public class TintManager implements EditorListener {

    private static final TintManager instance = new TintManager();

    private final List<TintListener> listeners = new CopyOnWriteArrayList<>();

    private TintManager() {
    }

    public static TintManager getInstance() {
        return instance;
    }

    /** The tint of the current theme. */
    public TintInfo getTintInfo() {
        // The current theme must also implement TintInfo for this cast.
        return (TintInfo) ThemeManager.getInstance().getTheme();
    }

    /**
     * Adds a listener for later tint changes; the first one makes this manager follow the
     * theme.
     */
    public void register(TintListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // Called for every new listener; ThemeManager ignores the repeats, so the manager is
        // subscribed only once.
        ThemeManager.getInstance().register(this);
    }

    /** Removes a listener; with none left the manager stops following the theme. */
    public void unregister(TintListener listener) {
        listeners.remove(listener);
        // Unsubscribing once the list is empty stops theme changes from reaching this singleton
        // while no view listens.
        if (listeners.isEmpty()) {
            ThemeManager.getInstance().unregister(this);
        }
    }

    /**
     * Reached through EditorListener's default onSkinChanged chain, and runs on whichever thread
     * set the theme.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        TintInfo tintInfo = (TintInfo) theme;
        for (TintListener listener : listeners) {
            listener.applyTint(tintInfo);
        }
    }
}
