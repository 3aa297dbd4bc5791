/*
 * Lists four wallpaper targets as rows of an OptionListDialog and forwards the tapped one to
 * Listener.
 */
package app.dialogs;

import android.content.Context;

import app.resources.R;

/**
 * Where a photo becomes the wallpaper: the home screen, the lock screen, both, or another app
 * through "Set as".
 */
public class SetWallpaperDialog extends OptionListDialog {

    /** Hears the chosen target. */
    public interface Listener {
        void onSetAs();

        void onHomeScreen();

        void onLockScreen();

        void onBoth();
    }

    /**
     * It is invoked without a null check, so it must be non-null.
     */
    private final Listener listener;

    public SetWallpaperDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getTitleId() {
        return R.string.dialogs_wallpaper_title;
    }

    @Override
    protected void addOptions() {
        // Rows appear in the order they are added (home, lock, both, then "Set as"), not in the
        // order the Listener methods are declared.
        addOption(R.string.dialogs_wallpaper_home, () -> {
            listener.onHomeScreen();
            // Every action returns true, so any tap closes the dialog after the callback.
            return true;
        });
        addOption(R.string.dialogs_wallpaper_lock, () -> {
            listener.onLockScreen();
            return true;
        });
        addOption(R.string.dialogs_wallpaper_both, () -> {
            listener.onBoth();
            return true;
        });
        addOption(R.string.dialogs_set_as, () -> {
            listener.onSetAs();
            return true;
        });
    }
}
