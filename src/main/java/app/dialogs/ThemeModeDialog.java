/*
 * Lets the user choose between two date view types, Config.dateViewTypeFirst and
 * Config.dateViewTypeSecond, shown on a theme-colored background. The pending choice is loaded
 * from Config.dateViewType when the content view is built and is changed by the two item taps,
 * which redraw the check marks. If the choice has changed, the positive button stores it in Config
 * and AppSettings, posts DateViewEvent, updates the grid columns and posts GridColumnsEvent. An
 * unchanged choice and the negative button only close the dialog.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.base.BaseDialog;

import app.events.AppEventBus;
import event.DateViewEvent;
import event.GridColumnsEvent;

import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import theme.ThemeManager;

public class ThemeModeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Pending date view type. It is set in createContentView, not in the constructor.
     */
    private int selectedMode;
    private ImageView firstOption;
    private ImageView secondOption;

    public ThemeModeDialog(Context context) {
        super(context);
    }

    private void updateSelection() {
        // Each check is selected only when the pending mode equals its type, so a value that
        // matches neither leaves both unselected.
        firstOption.setSelected(selectedMode == Config.dateViewTypeFirst);
        secondOption.setSelected(selectedMode == Config.dateViewTypeSecond);
    }

    @Override
    protected boolean useCustomBackground() {
        return true;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return DialogHelper.createBackground(ThemeManager.getInstance().getTheme().getDialogColor());
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(LayoutRes.dialog_theme_mode, null);
        view.findViewById(ViewIds.theme_mode_first_item).setOnClickListener(this);
        view.findViewById(ViewIds.theme_mode_second_item).setOnClickListener(this);
        view.findViewById(ViewIds.dialog_button_positive).setOnClickListener(this);
        view.findViewById(ViewIds.dialog_button_negative).setOnClickListener(this);
        firstOption = (ImageView) view.findViewById(ViewIds.theme_mode_first_check);
        secondOption = (ImageView) view.findViewById(ViewIds.theme_mode_second_check);
        selectedMode = Config.dateViewType;
        updateSelection();
        return view;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ViewIds.theme_mode_first_item) {
            selectedMode = Config.dateViewTypeFirst;
        } else if (viewId == ViewIds.theme_mode_second_item) {
            selectedMode = Config.dateViewTypeSecond;
        } else if (viewId == ViewIds.dialog_button_positive) {
            if (selectedMode != Config.dateViewType) {
                Config.dateViewType = selectedMode;
                AppSettings.getInstance().setDateViewType(Config.dateViewType);
                AppEventBus.getInstance().post(new DateViewEvent());

                // The first type restores the saved column count and sets auto columns to 0; any
                // other type sets both the column count and auto columns to 5.
                if (selectedMode == Config.dateViewTypeFirst) {
                    Config.imageColumns = AppSettings.getInstance().getImageColumn();
                    AppSettings.getInstance().setImageAutoColumn(0);
                } else {
                    Config.imageColumns = 5;
                    AppSettings.getInstance().setImageAutoColumn(5);
                }
                // Posted after Config.imageColumns is set, so handlers read the new count.
                AppEventBus.getInstance().post(new GridColumnsEvent());
            }
            dismiss();
            return;
        } else if (viewId == ViewIds.dialog_button_negative) {
            dismiss();
            return;
        } else {
            return;
        }
        updateSelection();
    }
}
