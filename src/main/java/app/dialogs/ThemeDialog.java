/*
 * Lets the user choose a light, dark or system-following theme mode and applies it on confirm. The
 * mode is read from AppSettings when the dialog is constructed. Tapping an item only changes
 * selectedMode and redraws the checks, and cancel discards it. Confirm saves a changed mode, tells
 * the listener the mode's display name and switches ThemeManager to the matching theme.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;

import com.prisario.gallery.module.theme.view.ColorImageView;

import apptheme.AppTheme;
import apptheme.AppThemeFactory;
import apptheme.ViewConfig;

import app.gallery.util.AppSettings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import theme.ThemeManager;

public class ThemeDialog extends BaseDialog implements View.OnClickListener {
    private final ThemeListener listener;
    private ColorImageView autoView;
    private ColorImageView lightView;
    private ColorImageView darkView;
    /**
     * Mode stored when the dialog was constructed; confirm compares against it, so an unchanged
     * choice writes nothing and does not reapply the theme.
     */
    private int initialMode;
    /**
     * 0 follows the system, 1 is light and 2 is dark; the value also indexes
     * ViewConfig.themeModeNames.
     */
    private int selectedMode;

    public ThemeDialog(Context context, ThemeListener listener) {
        super(context);
        this.listener = listener;
        initialMode = selectedMode = AppSettings.getInstance().getThemeMode();
    }

    /**
     * Any mode outside 0 to 2 leaves all three checks cleared.
     */
    private void refreshSelection() {
        clearSelection();
        switch (selectedMode) {
            case 0:
                autoView.setSelected(true);
                return;
            case 1:
                lightView.setSelected(true);
                return;
            case 2:
                darkView.setSelected(true);
                return;
            default:
                return;
        }
    }

    private void clearSelection() {
        lightView.setSelected(false);
        darkView.setSelected(false);
        autoView.setSelected(false);
    }

    @Override
    protected View createView() {
        View layout = LayoutInflater.from(context).inflate(LayoutRes.dialogThemeMode, null);
        layout.findViewById(ViewIds.themeLightItem).setOnClickListener(this);
        layout.findViewById(ViewIds.themeDarkItem).setOnClickListener(this);
        layout.findViewById(ViewIds.themeSystemItem).setOnClickListener(this);
        layout.findViewById(ViewIds.dialogConfirm).setOnClickListener(this);
        layout.findViewById(ViewIds.dialogCancel).setOnClickListener(this);
        lightView = (ColorImageView) layout.findViewById(ViewIds.themeLightCheck);
        darkView = (ColorImageView) layout.findViewById(ViewIds.themeDarkCheck);
        autoView = (ColorImageView) layout.findViewById(ViewIds.themeSystemCheck);
        refreshSelection();
        return layout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.themeLightItem) {
            selectedMode = 1;
        } else {
            if (v.getId() == ViewIds.themeDarkItem) {
                selectedMode = 2;
            } else if (v.getId() == ViewIds.themeSystemItem) {
                selectedMode = 0;
            } else {
                if (v.getId() == ViewIds.dialogConfirm) {
                    if (initialMode != selectedMode) {
                        AppSettings.getInstance().setThemeMode(selectedMode);
                        if (listener != null) {
                            // The listener is optional; it gets the localized name looked up with
                            // the mode as index.
                            listener.onThemeChanged(context.getString(ViewConfig.themeModeNames[selectedMode]));
                        }
                        AppThemeFactory factory = (AppThemeFactory) ThemeManager.getInstance().getThemeFactory();
                        AppTheme theme;
                        // For mode 0 the night-mode bits of uiMode, taken with mask 48, decide the
                        // theme. Only the value 32 picks the dark theme, so an undefined night
                        // mode also gets the light one.
                        if (selectedMode == 0) {
                            // Follow the system night mode
                            if ((context.getResources().getConfiguration().uiMode & 48) != 32) {
                                theme = factory.getLightTheme();
                            } else {
                                theme = factory.getDarkTheme();
                            }
                        } else if (selectedMode == 2) {
                            theme = factory.getDarkTheme();
                        } else {
                            theme = factory.getLightTheme();
                        }
                        ThemeManager.getInstance().setTheme(theme);
                    }
                } else if (v.getId() == ViewIds.dialogCancel) {
                    dismiss();
                    return;
                } else {
                    return;
                }
                // Reached after confirm whether or not the mode changed, so confirm always closes
                // the dialog.
                dismiss();
                return;
            }
        }
        // Only the three mode items reach this redraw; confirm and cancel return above.
        refreshSelection();
    }

    public interface ThemeListener {
        void onThemeChanged(String name);
    }
}
