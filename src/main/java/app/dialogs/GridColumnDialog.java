/*
 * Lets the user choose how many columns a grid uses: for albums when mode is 0 and for images
 * otherwise. The dialog reads the current count from Config, tracks the tapped choice in
 * selectedValue, and on OK writes a changed count to Config and AppSettings and posts an event on
 * the EventBus so listening screens can lay out again. Cancel, or a touch outside, closes without
 * changes.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseDialog;

import event.EventBus;
import event.ColumnsChangeEvent;
import event.GridColumnsEvent;

import app.gallery.util.Config;
import app.gallery.util.AppSettings;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import theme.ThemeManager;

public class GridColumnDialog extends BaseDialog implements View.OnClickListener {
    /**
     * 0 selects the album column count and any other value the image column count; it is fixed for
     * the dialog's lifetime.
     */
    private final int mode;
    private ImageView option2;
    private ImageView option3;
    private ImageView option4;
    private ImageView option5;
    /**
     * Column count from 2 to 5 that is currently checked; it starts from Config in onCreateView.
     */
    private int selectedValue;

    public GridColumnDialog(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    /**
     * Only counts 2 to 5 have a check view, so a value from Config outside that range shows no
     * option as selected.
     */
    private void updateSelection() {
        this.option2.setSelected(false);
        this.option3.setSelected(false);
        this.option4.setSelected(false);
        this.option5.setSelected(false);
        switch (this.selectedValue) {
            case 2: {
                this.option2.setSelected(true);
                break;
            }
            case 3: {
                this.option3.setSelected(true);
                break;
            }
            case 4: {
                this.option4.setSelected(true);
                break;
            }
            case 5: {
                this.option5.setSelected(true);
                break;
            }
        }
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // Builds the dialog background from the current theme's background color instead of using
        // the base dialog's default.
        return TextTabPanel.createDialogBackground(ThemeManager.getInstance().getCurrentTheme().getBackgroundColor());
    }

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(this.context).inflate(LayoutRes.dialog_grid_columns, null);
        // Album mode offers only 2 to 4 columns, so the 5-column row is hidden; its listener is
        // still set below, but a view that is gone receives no taps.
        if (this.mode == 0) {
            this.selectedValue = Config.albumColumns;
            view.findViewById(ResourceIds2.columns_5_layout).setVisibility(android.view.View.GONE);
        } else {
            this.selectedValue = Config.imageColumns;
        }
        view.findViewById(ResourceIds2.columns_2_layout).setOnClickListener(this);
        view.findViewById(ResourceIds2.columns_3_layout).setOnClickListener(this);
        view.findViewById(ResourceIds2.columns_4_layout).setOnClickListener(this);
        view.findViewById(ResourceIds2.columns_5_layout).setOnClickListener(this);
        view.findViewById(ResourceIds2.dialog_ok).setOnClickListener(this);
        view.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        this.option2 = (ImageView) view.findViewById(ResourceIds2.columns_2_check);
        this.option3 = (ImageView) view.findViewById(ResourceIds2.columns_3_check);
        this.option4 = (ImageView) view.findViewById(ResourceIds2.columns_4_check);
        this.option5 = (ImageView) view.findViewById(ResourceIds2.columns_5_check);
        ((TextView) view.findViewById(ResourceIds2.columns_2_text))
                .setText(this.context.getString(ResourceIds3.column_count, new Object[] {String.valueOf(2)}));
        ((TextView) view.findViewById(ResourceIds2.columns_3_text))
                .setText(this.context.getString(ResourceIds3.column_count, new Object[] {String.valueOf(3)}));
        ((TextView) view.findViewById(ResourceIds2.columns_4_text))
                .setText(this.context.getString(ResourceIds3.column_count, new Object[] {String.valueOf(4)}));
        ((TextView) view.findViewById(ResourceIds2.columns_5_text))
                .setText(this.context.getString(ResourceIds3.column_count, new Object[] {String.valueOf(5)}));
        // Runs after the four check views are assigned, since updateSelection uses each of them.
        this.updateSelection();
        return view;
    }

    @Override
    protected boolean isCancelOnTouchOutside() {
        return true;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.columns_2_layout) {
            this.selectedValue = 2;
            this.updateSelection();
        } else if (id == ResourceIds2.columns_3_layout) {
            this.selectedValue = 3;
            this.updateSelection();
        } else if (id == ResourceIds2.columns_4_layout) {
            this.selectedValue = 4;
            this.updateSelection();
        } else if (id == ResourceIds2.columns_5_layout) {
            this.selectedValue = 5;
            this.updateSelection();
        } else if (id == ResourceIds2.dialog_ok) {
            // Saves and posts only when the count actually changed, so OK with an unchanged count
            // just closes. Example: in image mode with Config.imageColumns at 3, tapping the
            // 4-column row and then OK stores 4 and posts GridColumnsEvent.
            if (this.mode == 0) {
                if (this.selectedValue != Config.albumColumns) {
                    // Config is updated before the event is posted, so listeners that read Config
                    // when the event arrives see the new count.
                    Config.albumColumns = this.selectedValue;
                    AppSettings.getInstance().setAlbumColumnCount(this.selectedValue);
                    EventBus.getInstance().post(new ColumnsChangeEvent());
                }
            } else if (this.selectedValue != Config.imageColumns) {
                // The photo pages lay out by imageColumns.
                Config.imageColumns = this.selectedValue;
                AppSettings.getInstance().setImageColumnCount(this.selectedValue);
                EventBus.getInstance().post(new GridColumnsEvent());
            }
            this.dismiss();
        } else if (id == ResourceIds2.dialog_cancel) {
            this.dismiss();
        }
    }
}
